/*
 * Books a free lesson slot through AppointmentActivity and confirms it in the course plan the
 * server returns. Setup logs 13800000001 in through AccountApi and saves the token in UserSession,
 * so the screen's calls carry it. The test waits for the week of dates and checks that applying
 * without a time is refused. It then selects days until one has slots, picks the first slot and
 * confirms. Finally it polls fetchCoursePlans until that start time is listed and waits for the
 * success dialog.
 */
package com.minonix.app.ui.appointment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.appointment.date.AppointmentTimeFragment
import app.common.UserSession
import app.common.api.data
import app.course.CourseServiceClient
import com.minonix.app.R
import com.minonix.app.ui.main.appointment.SelectDateView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppointmentActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            // Each round also moves the fake clock on by 50 ms, so delayed main-thread tasks run
            // too, not only those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * A RecyclerView creates no children until it is laid out, and without this getChildAt would
     * return null. The width is fixed at 1080 and the height is at most 4000.
     */
    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
    }

    @Test
    fun aChosenFreeSlotIsBookedAndShowsInTheCoursePlan() {
        val activity = Robolectric.buildActivity(AppointmentActivity::class.java).setup().get()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<AppointmentTimeFragment>().first().requireView()
        val dates = page.findViewById<SelectDateView>(R.id.selectDateView)
        val times = page.findViewById<RecyclerView>(R.id.timeListView)
        // The date strip shows seven dates.
        waitFor { dates.data.size == 7 }

        page.findViewById<TextView>(R.id.btn_apply).performClick()
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast())

        // the first day (from tomorrow on) that has a free slot
        val day = dates.data.drop(1).first { dates.selectItem = it; times.adapter!!.itemCount > 0 }
        // Laid out after the day is chosen, so the rows present are that day's slots.
        layout(times)
        val start = times.getChildAt(0).findViewById<TextView>(R.id.tv_time).text.toString()
        times.getChildAt(0).performClick()
        page.findViewById<TextView>(R.id.btn_apply).performClick()
        // The first apply click opens a confirm dialog, and that dialog's own btn_apply sends the
        // booking.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_apply).performClick()

        // The day's plan is matched through formatDate, and the slot through a schedule whose time
        // begins with the tile's text. first throws when no plan has that date, which ends the
        // wait with an error instead of running another round.
        val booked = { runBlocking { CourseServiceClient.fetchCoursePlans().data() }
            .first { it.date == day.formatDate() }.schedules.any { it.time.startsWith(start) } }
        waitFor(booked)
        assertTrue("$day $start not booked", booked())
        // the user has a level test, so the dialog tells of success, not of the test
        waitFor { ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_successful) != null }
        // Until the result dialog opens, the latest dialog may still be the confirm one, which is
        // why the wait above looks for ll_successful.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_successful).visibility)
    }
}
