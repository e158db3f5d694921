/*
 * Shows a vertical list of playback speeds, one centred white text row each. setData copies the
 * given speeds into the view's own list and redraws every row. Tapping a row passes its Speed to
 * onClickItem and then hides this whole view. The caller must make it visible again to reuse it.
 */
package com.renvatec.sdk.video.player.video

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvatec.sdk.common.util.DisplayUtil
import com.renvatec.sdk.video.player.Speed

class SelectSpeedView constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /**
     * Holds its own copy, so changes to the caller's list take effect only on the next setData.
     */
    private val speedList = ArrayList<Speed>()

    /**
     * With the default no-op, a tap only hides the view.
     */
    var onClickItem: (Speed) -> Unit = {}

    init {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        adapter = object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val textView = TextView(context)
                // 16dp left and right and 8dp top and bottom, converted to pixels for the screen
                // density.
                textView.setPadding(DisplayUtil.dpToPx(context, 16), DisplayUtil.dpToPx(context, 8),
                        DisplayUtil.dpToPx(context, 16), DisplayUtil.dpToPx(context, 8))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                textView.setTextColor(Color.WHITE)
                textView.gravity = Gravity.CENTER
                return object : ViewHolder(textView) {}
            }

            override fun getItemCount(): Int {
                return speedList.size
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val textView = holder.itemView as TextView
                // The row's label is simply value.toString(), with no formatting or suffix.
                textView.text = speedList[position].value.toString()
                textView.setOnClickListener {
                    // The position is captured when the row is bound. notifyDataSetChanged in
                    // setData rebinds the rows, so the index matches the current list.
                    onClickItem(speedList[position])
                    // This is the SelectSpeedView's visibility, not the row's, because the lambda
                    // has no receiver.
                    visibility = View.GONE
                }
            }
        }
    }

    fun setData(speedList: List<Speed>) {
        // Clearing first means setData replaces the list instead of appending to it.
        this.speedList.clear()
        this.speedList.addAll(speedList)
        this.adapter?.notifyDataSetChanged()
    }
}
