/*
 * Shows schedule items as a vertical list with nested scrolling turned off, each row showing
 * times, title and teacher name. Taps on a row or its state button go to the click and openLive
 * callbacks, and setData passes each new list to the adapter.
 */
package com.minonix.app.ui.main.appointment

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.schedule.model.CourseItem.ScheduleItem
import app.tree.SimpleAdapter
import com.minonix.app.R

class ScheduleListView(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {
    private val adapter = SimpleAdapter<ScheduleItem>().addItemType(ScheduleItem::class.java, R.layout.main_appointment_fragment_schedule_list_item) { item ->
        findViewById<TextView>(R.id.tv_startTime).apply{
            // The time string is expected as start-end, so "09:00-10:30" gives "09:00" here and
            // "10:30结束" below.
            text = item.time.split("-")[0]
        }
        findViewById<TextView>(R.id.tv_endTime).apply{
            text = item.time.split("-")[1] + "结束"
        }
        findViewById<TextView>(R.id.tv_title).apply{
            text = item.title
        }
        findViewById<TextView>(R.id.tv_teacherName).apply{
            text = item.teacherName
        }

        findViewById<TextView>(R.id.btn_state).apply{
            setOnClickListener {
                // The property is read when the tap happens, so assigning openLive after rows are
                // bound still takes effect.
                openLive(item)
            }
        }

        setOnClickListener {
            click(item)
        }
    }

    init {
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        setAdapter(this.adapter)
    }
    var openLive: (ScheduleItem) -> Unit = { }
    var click: (ScheduleItem) -> Unit = { }
    fun setData(list: List<ScheduleItem>) {
        adapter.submitList(list)
    }
}
