/*
 * Shows a month of days as a seven-column grid and keeps one selected day. setData wraps each
 * MonthInfo in a DayItem, selects today if nothing is selected, and fills the adapter the
 * constructor attached. A tap stores the selection, reports its date through click and rebinds
 * every cell.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.clock.popup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.minonix.app.R
import app.tree.SimpleAdapter
import com.minonix.app.ui.circle.clock.calendar.CalendarData.MonthInfo

class CalendarView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        inflate(context, R.layout.clock_theme_calendar_view, this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            setNestedScrollingEnabled(false)
            // Seven columns put one week per row, so 35 items fill five rows and index 8 lands in
            // row 1, column 1.
            layoutManager = GridLayoutManager(context, 7, RecyclerView.VERTICAL, false)
            // Reading adapter here creates the lazy SimpleAdapter, so later setData calls fill the
            // instance the grid shows.
            adapter = this@CalendarView.adapter
        }
    }

    var click: ((year: Int, month: Int, day: Int) -> Unit)? = null

    private var selectItem: DayItem? = null

    /**
     * Matches by year, month and day rather than by object, so a selection still highlights after
     * setData builds new DayItem objects for the same date.
     */
    private fun isSelect(item: DayItem): Boolean {
        val day = selectItem ?: return false
        if (day.monthInfo.year() != item.monthInfo.year()) {
            return false
        }
        if (day.monthInfo.month() != item.monthInfo.month()) {
            return false
        }
        if (day.monthInfo.day() != item.monthInfo.day()) {
            return false
        }
        return true
    }

    private val adapter:SimpleAdapter<DayItem> by lazy {
        SimpleAdapter<DayItem>().also { simpleAdapter ->
            simpleAdapter.bindLayout(R.layout.clock_theme_calendar_view_item) {
                val item = it

                // Days outside the month stay as invisible placeholders so weekday columns keep
                // their alignment.
                if (item.monthInfo.isInMonth()) {
                    findViewById<TextView>(R.id.tv_day).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_day).text = if (item.monthInfo.isToday()) {
                        "今"
                    } else {
                        item.monthInfo.day().toString()
                    }
                    val select = isSelect(item)
                    findViewById<TextView>(R.id.tv_day).setTextColor(if(select) 0xFFFFFFFF.toInt() else 0xFF333333.toInt())
                    findViewById<View>(R.id.v_select).visibility = if(select) View.VISIBLE else View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_day).visibility = View.INVISIBLE
                    findViewById<View>(R.id.v_select).visibility = View.INVISIBLE
                }

                // Refreshing rebinds all cells, clearing the previous highlight and drawing the
                // new one.
                setOnClickListener {
                    selectItem = item
                    click?.invoke(item.monthInfo.year(), item.monthInfo.month(), item.monthInfo.day())
                    simpleAdapter.refresh()
                }
            }
        }
    }

    fun setData(dayList: List<MonthInfo>) {
        val data = dayList.map {
            DayItem(it)
        }

        // Select today by default when nothing is selected yet
        if (selectItem == null) {
            // If no day reports isToday, the selection stays null.
            val selectDay = data.find {
                it.monthInfo.isToday()
            }
            if (selectDay != null) {
                selectItem = selectDay
            }
        }

        adapter.setItems(data)
    }

    class DayItem(val monthInfo: MonthInfo)
}
