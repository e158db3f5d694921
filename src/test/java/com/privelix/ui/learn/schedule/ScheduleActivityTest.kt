/*
 * Checks the monthly schedule screen against a local BackendServer. The test asks the server for
 * course plans and takes the first day with booked classes. It moves the calendar to that day's
 * month and taps that day's cell. The total count and the schedule list must then match the number
 * of schedules in the plan.
 */
package com.privelix.ui.learn.schedule

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.course.CourseServiceClient
import com.privelix.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ScheduleActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Up to 200 rounds of 50 ms looper time, each followed by the check and a 25 ms sleep; on
     * timeout the next assertion reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun aDayOfTheMonthListsItsBookedClasses() {
        // the first coming day with booked classes (the seeded one, two days from now)
        val plan = runBlocking { CourseServiceClient.fetchCoursePlans().data() }.first { it.schedules.isNotEmpty() }
        val day = LocalDate.parse(plan.date)
        val activity = Robolectric.buildActivity(ScheduleActivity::class.java).setup().get()
        val month = activity.findViewById<TextView>(R.id.tv_yearMonth)
        waitFor { month.text.isNotEmpty() }
        // Only one next click is made, so the booked day must fall in this month or the next; a
        // later month would leave the title wait to time out and the clicks to miss.
        if (day.monthValue != LocalDate.now().monthValue) {
            activity.findViewById<TextView>(R.id.btn_next).performClick()
        }
        // The title has no zero padding, since monthValue is an Int: month 3 shows as 3月, not 03月.
        waitFor { month.text.toString() == "${day.year}年${day.monthValue}月" }

        // The day grid is looked up inside calendarView, so a list elsewhere with the same id
        // can't be picked by mistake.
        val cells = activity.findViewById<View>(R.id.calendarView).findViewById<RecyclerView>(R.id.recyclerView)
        cells.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        cells.layout(0, 0, 1080, cells.measuredHeight)
        // Today's cell shows 今 instead of its number, so the label to match depends on whether the
        // booked day is today.
        val label = if (day == LocalDate.now()) "今" else day.dayOfMonth.toString()
        (0 until cells.childCount).map { cells.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_day).run { visibility == View.VISIBLE && text == label } }
            .performClick()

        // The total is compared as text with the schedule count, so two schedules must show "2".
        assertEquals(plan.schedules.size.toString(), activity.findViewById<TextView>(R.id.tv_total).text.toString())
        assertEquals(plan.schedules.size, activity.findViewById<RecyclerView>(R.id.scheduleListView).adapter!!.itemCount)
    }
}
