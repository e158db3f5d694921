/*
 * Shows a month as a seven-column grid of day cells and reports the picked day's course data
 * through the click callback. setData pairs each MonthInfo with the first CourseTableBean whose
 * day matches and hands the list to a SimpleAdapter. The cell binder, the click handler and
 * setData all read and write selectItem. Selecting a day updates it and invokes click with that
 * day's bean, which may be null.
 */
package com.minonix.app.ui.learn.schedule

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.privelix.api.learn.bean.CourseTableBean
import app.tree.SimpleAdapter
import com.privelix.ui.common.calendar.CalendarUtils.MonthInfo
import com.minonix.app.R
import kotlinx.android.synthetic.main.learn_schedule_activity_calendar_view.view.*

class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    // Lazy, so the adapter is built when init first reads it, after inflate has created
    // recyclerView.
    private val adapter by lazy {
        createAdapter()
    }

    init {
        inflate(context, R.layout.learn_schedule_activity_calendar_view, this)
        recyclerView.isNestedScrollingEnabled = false
        // Seven columns, one per weekday.
        recyclerView.layoutManager = GridLayoutManager(context, 7, GridLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    private var selectItem: DayItem? = null

    // Matches by year, month and day rather than by instance, so a selection survives setData
    // building new DayItems. Returns false when nothing is selected.
    private fun isSelect(it: DayItem): Boolean {
        return (selectItem ?: return false).monthInfo.year == it.monthInfo.year &&
                selectItem!!.monthInfo.month == it.monthInfo.month &&
                selectItem!!.monthInfo.day == it.monthInfo.day
    }

    // Defaults to a no-op so setSelectItem can always invoke it.
    var click: (CourseTableBean?) -> Unit = EmptyClickListener

    private fun setSelectItem(it: DayItem?) {
        selectItem = it
        click(it?.courseTableBean)
    }

    fun setData(dayList: List<MonthInfo>, data: List<CourseTableBean>) {
        // Beans match on day number alone, so a bean with day 5 attaches to every cell whose day
        // is 5.
        val dayItems = dayList.map { day ->
            DayItem(
                monthInfo = day,
                courseTableBean = data.firstOrNull { it.day == day.day }
            )
        }
        // Select today by default when nothing is selected yet
        if (selectItem == null) {
            // Runs only on the first load, or until a day is chosen, so later reloads keep the
            // user's pick.
            dayItems.firstOrNull { it.monthInfo.isToday }?.let { setSelectItem(it) }
        }
        adapter.submitList(dayItems)
    }

    class DayItem(val monthInfo: MonthInfo, val courseTableBean: CourseTableBean?)

    private fun createAdapter(): SimpleAdapter<DayItem> =
        SimpleAdapter<DayItem>().also { adapter ->
            adapter.addItemType(DayItem::class.java, R.layout.learn_schedule_activity_calendar_view_item) { item ->
                val itemView = this
                if (item.monthInfo.isCurrentMonth) {
                    itemView.findViewById<TextView>(R.id.tv_day).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_day).text = if (item.monthInfo.isToday) "今" else item.monthInfo.day.toString()
                    itemView.findViewById<TextView>(R.id.tv_day).setTextColor(
                        (if (isSelect(item)) 0xFFFFFFFF else 0xFF333333).toInt()
                    )
                    itemView.findViewById<View>(R.id.v_select).visibility = if (isSelect(item)) View.VISIBLE else View.INVISIBLE
                    itemView.findViewById<View>(R.id.v_flag).visibility = if (item.courseTableBean != null) View.VISIBLE else View.INVISIBLE
                } else {
                    // INVISIBLE rather than GONE, so cells outside the month keep their grid slot.
                    itemView.findViewById<TextView>(R.id.tv_day).visibility = View.INVISIBLE
                    itemView.findViewById<View>(R.id.v_select).visibility = View.INVISIBLE
                    itemView.findViewById<View>(R.id.v_flag).visibility = View.INVISIBLE
                }

                itemView.setOnClickListener {
                    if (item.monthInfo.isCurrentMonth) {
                        setSelectItem(item)
                        // Full rebind clears the old highlight and draws the new one.
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

    private object EmptyClickListener : (CourseTableBean?) -> Unit {
        override fun invoke(p1: CourseTableBean?) {
        }
    }
}
