/*
 * Chains the platform date picker into a 24-hour time picker, both starting from the given date.
 * One Calendar carries the picked day into the time step, and the listener hears from it only once
 * both are set; cancelling either dialog sends nothing.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.create.popup

import android.app.DatePickerDialog
import android.content.Context
import java.util.Calendar
import java.util.Date
import android.app.TimePickerDialog as SystemTimePickerDialog

/** Picks a day, then a time of day, starting from the given date; the chosen moment goes to the listener. */
class TimePickerDialog(private val context: Context, private val listener: OnTimeSelectedListener) {

    interface OnTimeSelectedListener {
        fun onTimeSelected(date: Date)
    }

    fun show(date: Date) {
        val calendar = Calendar.getInstance().apply { time = date }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            SystemTimePickerDialog(context, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                listener.onTimeSelected(calendar.time)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
