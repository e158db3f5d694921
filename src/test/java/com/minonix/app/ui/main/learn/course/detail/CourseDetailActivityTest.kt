/*
 * Opens CourseDetailActivity for course 2, which the stub backend reports as booked. It checks the
 * state, name and teacher, then cancels through the confirm dialog. After the cancel it requires
 * the state to change, the cancel button to disappear and the shown time to stay the same. It also
 * asks the server again to confirm that the booking is gone there, not just on screen. A fresh
 * BackendServer and login back every test.
 */
package com.minonix.app.ui.main.learn.course.detail

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.course.api.CourseApiService
import com.minonix.app.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CourseDetailActivityTest {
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
     * Polls up to 200 rounds. Each round advances the main looper 50 ms, checks done(), then
     * sleeps 25 ms. It returns silently on timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun aBookedClassIsCancelledThroughTheConfirmDialog() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java).putExtra("intent_courseId", 2)
        val activity = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        val state = activity.findViewById<TextView>(R.id.tv_state)
        waitFor { state.text.isNotEmpty() }
        assertEquals("已预约", state.text.toString())
        assertEquals("第一单元 假名 第2课", activity.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("Lily老师", activity.findViewById<TextView>(R.id.tv_teacherName).text.toString())

        // The time is captured before cancelling so it can be compared afterwards, since
        // cancelling must not alter it.
        val time = activity.findViewById<TextView>(R.id.tv_time).text.toString()
        activity.findViewById<View>(R.id.btn_cancelAppointment).performClick()
        // getLatestDialog returns the most recently shown dialog, which is the confirmation opened
        // by the click above.
        val dialog = ShadowDialog.getLatestDialog()
        // The message must mention the remaining count of 5, taken from the stub's data for this
        // account.
        assertTrue(dialog.findViewById<TextView>(R.id.tv_msg).text.contains("您还剩5次"))
        dialog.findViewById<View>(R.id.btn_yes).performClick()
        waitFor { state.text.toString() == "已取消" }

        assertEquals("已取消", state.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_cancelAppointment).visibility)
        assertEquals(time, activity.findViewById<TextView>(R.id.tv_time).text.toString())
        // A second query to the server after the cancel must return an empty list, which proves
        // the cancel reached the backend.
        assertTrue(runBlocking { CourseApiService.getMyCourse(2).data() }.isEmpty())
    }
}
