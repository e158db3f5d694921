package com.privelix.ui.common.calendar

import java.util.Calendar

object CalendarUtils {

    class MonthInfo(
        val year: Int,
        val month: Int,
        val day: Int,
        val isToday: Boolean,
        val isCurrentMonth: Boolean
    )

    /**
     * The days shown for a month (1..12) in whole weeks from Sunday to Saturday, including the
     * trailing days of the month before and the leading days of the month after.
     */
    fun getDays(year: Int, month: Int): List<MonthInfo> {
        val today = Calendar.getInstance()
        val calendar = Calendar.getInstance().apply {
            clear()
            set(year, month - 1, 1)
        }
        calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK))
        val days = ArrayList<MonthInfo>()
        do {
            for (i in 0 until 7) {
                val y = calendar.get(Calendar.YEAR)
                val m = calendar.get(Calendar.MONTH) + 1
                val d = calendar.get(Calendar.DAY_OF_MONTH)
                val isToday = y == today.get(Calendar.YEAR) &&
                        calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
                days.add(MonthInfo(y, m, d, isToday, y == year && m == month))
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
        } while (calendar.get(Calendar.MONTH) + 1 == month)
        return days
    }
}
