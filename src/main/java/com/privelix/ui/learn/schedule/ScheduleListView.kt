/*
 * Shows course-table entries as a vertical list, with one item layout for each entry. Taps go to
 * the click callback, and setData replaces the contents.
 */
package com.privelix.ui.learn.schedule

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tree.SimpleAdapter
import com.privelix.R
import com.privelix.api.learn.bean.CourseTableBean

class ScheduleListView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private val adapter = SimpleAdapter<CourseTableBean.Table>()
            .addItemType(CourseTableBean.Table::class.java, R.layout.learn_schedule_activity_list_item) { item ->
                findViewById<TextView>(R.id.tv_time).run {
                    // Shows only the text before the first "-", or the whole string if there is
                    // none.
                    text = item.time.split("-").firstOrNull() ?: ""
                }
                findViewById<TextView>(R.id.tv_name).text = item.name
                // Unconfirmed entries show a placeholder instead of the teacher name.
                findViewById<TextView>(R.id.tv_teacherName).text = if (item.isConfirmed) item.teacherName else "未确认"
                // The state label is visible only when state equals 3.
                findViewById<TextView>(R.id.tv_state).visibility = if (item.state == 3) View.VISIBLE else View.GONE
                setOnClickListener {
                    // Reads click when the tap happens, so a later reassignment still applies.
                    click(item)
                }
            }

    var click: (CourseTableBean.Table) -> Unit = {}

    init {
        // Stops the list from scrolling on its own inside a scrolling parent.
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        setAdapter(adapter)
    }

    fun setData(list: List<CourseTableBean.Table>) {
        adapter.submitList(list)
    }
}
