/*
 * Builds the seven days of the current week, each with its two-digit day of month and its short
 * weekday name in the Chinese locale.
 */
package app.ui.main.bookclass

import app.schedule.model.AppointmentDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object WeekDayHelper {
    fun weekDays(): List<AppointmentDate> {
        val calendar = Calendar.getInstance()
        val weekOfYear = calendar.firstDayOfWeek
        val appointmentDates = ArrayList<AppointmentDate>()
        for (i in 0..6) {
            // Values start one past the locale's first day of the week; with Sunday first (1),
            // they run from 2 to 8.
            calendar.set(Calendar.DAY_OF_WEEK, weekOfYear + i + 1)
            val ymd = AppointmentDate()
            val day = SimpleDateFormat("dd")
            ymd.day = day.format(calendar.time)
            val weekName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.CHINA)
            ymd.weekName = weekName
            appointmentDates.add(ymd)
        }
        return appointmentDates
    }
}
