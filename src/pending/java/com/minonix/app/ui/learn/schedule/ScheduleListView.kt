/*
 * Shows a vertical list of course schedules with nested scrolling turned off. Each row is bound by
 * a SimpleAdapter, and setData hands the adapter a new list. Row clicks go to the replaceable
 * click handler, which defaults to the no-op handler.
 */
package com.minonix.app.ui.learn.schedule

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.exam.model.Course
import app.tree.SimpleAdapter
import com.minonix.app.R

class ScheduleListView(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    var click: (Course.Schedule) -> Unit = NoOpItemClick

    private val adapter = SimpleAdapter<Course.Schedule>().bind(R.layout.learn_schedule_activity_list_item) { v, s ->
        v.findViewById<TextView>(R.id.tv_time).text = s.time.split("-").firstOrNull() ?: ""
        v.findViewById<TextView>(R.id.tv_name).text = s.name
        // A teacherId of "0" shows the unconfirmed label instead of a name.
        v.findViewById<TextView>(R.id.tv_teacherName).text = when (s.teacherId) {
            "0" -> "未确认"
            else -> s.teacherName
        }
        // The state view is visible only for state 3.
        v.findViewById<TextView>(R.id.tv_state).isVisible = when (s.state) {
            3 -> true
            else -> false
        }

        // 状态为 1 的课程不响应点击
        v.setOnClickListener { if (s.status != 1) click(s) }
    }

    init {
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        setAdapter(adapter)
    }

    fun setData(list: List<Course.Schedule>) {
        adapter.submit(list)
    }
}
