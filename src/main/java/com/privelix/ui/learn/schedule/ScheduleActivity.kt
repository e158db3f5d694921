/*
 * Shows one month of courses as a calendar with a list for the selected day. onCreate wires the
 * buttons and views and then loads the current month. Each load goes through updateMonthInfo,
 * which sets the year and month fields, fetches that month's course table and fills the calendar.
 * The previous and next buttons step from those fields. Tapping a day shows its counts and items
 * in the list, and tapping an item opens its course detail.
 */
package com.privelix.ui.learn.schedule

import android.os.Bundle
import app.common.api.data
import com.privelix.R
import com.privelix.api.learn.CourseTableApi
import app.ui.base.BaseActivity
import com.privelix.ui.common.calendar.CalendarUtils
import com.minonix.app.ui.main.learn.course.detail.CourseDetailActivity
import kotlinx.android.synthetic.main.learn_schedule_activity.*
import java.util.Calendar

class ScheduleActivity : BaseActivity() {

    private var year = 0
    private var month = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.learn_schedule_activity)
        btn_last.setOnClickListener { updateMonthInfo(year, month - 1) }
        btn_next.setOnClickListener { updateMonthInfo(year, month + 1) }
        scheduleListView.click = {
            CourseDetailActivity.start(this, it.id)
        }
        // A null day shows zero counts and clears the list.
        calendarView.click = {
            tv_total.text = (it?.total ?: 0).toString()
            tv_finish.text = (it?.finish ?: 0).toString()
            val list = it?.items ?: arrayListOf()
            scheduleListView.setData(list)
        }

        val calendar = Calendar.getInstance()
        // Calendar.MONTH counts from zero, so adding one gives the 1 to 12 month that
        // updateMonthInfo expects.
        updateMonthInfo(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1)
    }

    private fun updateMonthInfo(targetYear: Int, targetMonth: Int) = networkStateView.launch(this) {
        // Out-of-range months wrap by only one year: month 0 becomes December of the previous year
        // and 13 becomes January of the next. Any other out-of-range value also collapses to 12 or
        // 1.
        when {
            targetMonth <= 0 -> {
                year = targetYear - 1
                month = 12
            }
            targetMonth > 12 -> {
                year = targetYear + 1
                month = 1
            }
            else -> {
                year = targetYear
                month = targetMonth
            }
        }
        // The month is zero-padded, so month 3 gives a key ending in "-03".
        val yearMonth = String.format("%d-%02d", year, month)
        val tables = CourseTableApi.getCourseTable(yearMonth).data()
        val weekDayDates = CalendarUtils.getDays(year, month)
        tv_yearMonth.text = "${year}年${month}月"
        calendarView.setData(weekDayDates, tables)
    }
}
