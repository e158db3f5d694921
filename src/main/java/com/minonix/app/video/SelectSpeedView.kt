/*
 * Shows a vertical list of Speed values as centred white text rows. setData replaces the backing
 * list and refreshes the adapter; tapping a row passes its Speed to onClickItem, which does
 * nothing until assigned, and then hides the whole list.
 */
package com.minonix.app.video

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dimen.dp2px
import common.lib.core.module.player.Speed

class SelectSpeedView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private val speedList = ArrayList<Speed>()
    var onClickItem: (speed: Speed) -> Unit = {}

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = speedList.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val tv = TextView(context).apply {
                    setPadding(
                        context.dp2px(16f),
                        context.dp2px(8f),
                        context.dp2px(16f),
                        context.dp2px(8f)
                    )
                    textSize = 14f
                    setTextColor(Color.WHITE)
                    gravity = Gravity.CENTER
                }
                return SpeedViewHolder(tv)
            }
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).apply {
                    text = speedList[position].speed().toString()
                    setOnClickListener {
                        // Uses the position captured when this row was bound, so the reported
                        // Speed is whatever sat at that index then.
                        onClickItem(speedList[position])
                        // Hide the whole speed list once a speed is picked
                        this@SelectSpeedView.visibility = View.GONE
                    }
                }
            }
        }
    }

    fun setData(speedList: List<Speed>) {
        // Clearing first makes setData a replacement rather than an append; an empty list leaves
        // no rows.
        this.speedList.clear()
        this.speedList.addAll(speedList)
        // The list is changed in place, so the adapter must be told to rebind all rows.
        adapter?.notifyDataSetChanged()
    }
}
