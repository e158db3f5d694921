/*
 * Shows time slots in a four-column grid through a hand-written adapter. setData stores both the
 * slot list and the selected list and redraws everything, and each tap is passed unchanged to the
 * callback set by setClick. The view never changes the selection itself, so the caller calls
 * setData again to move the highlight.
 */
package com.minonix.app.ui.appointment.time

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.schedule.model.TimeSlot
import com.minonix.app.R

/**
 * Free time slots of one day; items found in the selected list are highlighted.
 */
class TimeListView(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private var items: List<TimeSlot.Item> = emptyList()
    /**
     * Membership is tested with contains, so it relies on TimeSlot.Item's equals.
     */
    private var selected: List<TimeSlot.Item> = emptyList()
    private var click: (TimeSlot.Item) -> Unit = {}

    init {
        isNestedScrollingEnabled = false
        layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        adapter = object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                object : ViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.appointment_activity_time_fragment_time_item, parent, false)
                ) {}

            override fun getItemCount(): Int = items.size

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = items[position]
                val select = selected.contains(item)
                val tv = holder.itemView.findViewById<TextView>(R.id.tv_time)
                // Only the part before the first "-" is shown: "09:00-09:30" becomes "09:00", and
                // a time with no "-" is shown whole.
                tv.text = item.time.split("-")[0]
                tv.setTextColor(if (select) 0xFFFFFFFF.toInt() else 0xFF333333.toInt())
                tv.backgroundTintList =
                    ColorStateList.valueOf(if (select) 0xFF1AA6B7.toInt() else 0xFFF5F5F5.toInt())
                holder.itemView.setOnClickListener { click(item) }
            }
        }
    }

    fun setData(list: List<TimeSlot.Item>, selectList: List<TimeSlot.Item>) {
        items = list
        selected = selectList
        // Every row is rebound because either list may have changed.
        adapter?.notifyDataSetChanged()
    }

    fun setClick(click: (TimeSlot.Item) -> Unit) {
        this.click = click
    }
}
