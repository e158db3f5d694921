/*
 * Opens TeacherDetailActivity with the first teacher from ScheduleApi. It checks the header, the
 * date strip of its AppointmentTimeFragment and the TeacherInfoFragment page. The header is read
 * right after setup with no idling, while the dates load through the BackendServer and are polled
 * for.
 */
package com.minonix.app.ui.appointment.teacher.detail

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.appointment.ScheduleApi
import app.appointment.date.AppointmentTimeFragment
import app.appointment.teacher.info.TeacherInfoFragment
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.ui.main.appointment.SelectDateView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TeacherDetailActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun showsTheTeacherAndTheirFreeDays() {
        // Fetched straight from the server, so the extra holds a teacher the server knows.
        val teacher = runBlocking { ScheduleApi.getTeacherList().data() }.first()
        val intent = Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity::class.java)
            .putExtra("intent_teacherBean", teacher)
        val activity = Robolectric.buildActivity(TeacherDetailActivity::class.java, intent).setup().get()
        // No looper work has run yet, so the name and score must come from the teacher passed in
        // the extra.
        assertEquals("Lily老师", activity.findViewById<TextView>(R.id.tv_teacherName).text.toString())
        assertEquals("96", activity.findViewById<TextView>(R.id.tv_score).text.toString())

        val times = activity.supportFragmentManager.fragments.filterIsInstance<AppointmentTimeFragment>().first().requireView()
        val dates = times.findViewById<SelectDateView>(R.id.selectDateView)
        // Runs up to 200 rounds of 50 ms fake clock and 25 ms real sleep and stops at the first
        // non-empty data. The next line checks that the data is a full week of seven.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (dates.data.isNotEmpty()) break
            Thread.sleep(25)
        }
        assertEquals(7, dates.data.size)
        times.findViewById<TextView>(R.id.btn_apply).performClick()
        // With no slot chosen, apply only shows a toast.
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast())
        // The info page is a second fragment of the same activity, found by type like the time
        // page.
        val info = activity.supportFragmentManager.fragments.filterIsInstance<TeacherInfoFragment>().first().requireView()
        assertEquals("日语教学 6 年", info.findViewById<TextView>(R.id.tv_experience).text.toString())
    }
}
