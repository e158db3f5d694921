/*
 * Drives the grade-test sign-up screen end to end under Robolectric, against a local stub backend.
 * Setup starts the backend on a free port, points the app at it through the app.backend system
 * property and saves a token from a real login call. The property must be set before login,
 * because the login request already goes to the backend. The test checks the profile fields filled
 * in from the backend, the guard for a missing training time and the time-picker dialog. It then
 * checks that submitting opens the level test and stores the edited name on the backend.
 */
package com.minonix.app.ui.home.test

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.core.lib.data.api.MealRepository
import com.minonix.app.R
import com.privelix.ui.home.test.EnglishTestActivity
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
class GradeTestEntranceActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        // Port 0 lets the backend bind any free port, and url() then reports the address that was
        // actually chosen.
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Polls up to 200 rounds. Each round advances the main looper by 50 ms of virtual time and
     * then sleeps 25 ms of real time, so replies from background threads can be posted and
     * handled. It returns as soon as done holds; otherwise it ends silently and leaves the next
     * assertion to report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun signsUpWithTheChosenTimeAndOpensTheLevelTest() {
        val activity = Robolectric.buildActivity(GradeTestEntranceActivity::class.java).setup().get()
        val name = activity.findViewById<EditText>(R.id.tv_name)
        // The name field is filled asynchronously from the backend reply, so the assertions wait
        // until it is nonempty.
        waitFor { name.text.isNotEmpty() }
        assertEquals("王小明", name.text.toString())
        assertEquals("高中", activity.findViewById<TextView>(R.id.tv_grade).text.toString())

        // Tapping confirm before any time is chosen must only raise the toast and must not submit.
        activity.findViewById<TextView>(R.id.tv_yes).performClick()
        assertEquals("请先选择培训时间", ShadowToast.getTextOfLatestToast())

        activity.findViewById<android.view.View>(R.id.ll_time_select).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.grade_list_recyclerView)
        // The dialog's list is measured and laid out by hand; without a layout pass the
        // RecyclerView creates no child rows and childCount stays zero.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // single fails if no row, or more than one row, carries that label.
        val evening = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_name).text == "工作日晚上" }
        evening.performClick()
        assertEquals("工作日晚上", activity.findViewById<TextView>(R.id.tv_time).text.toString())

        // Editing the name before submitting lets the last assertion prove that the edited value
        // reached the backend, not the value that was filled in.
        name.setText("王小红")
        activity.findViewById<TextView>(R.id.tv_yes).performClick()
        // Submission is asynchronous, so the wait needs both the finish and the start of the next
        // screen; peek leaves the intent queued for nextStartedActivity on the next line.
        waitFor { activity.isFinishing && shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EnglishTestActivity::class.java.name, started.component?.className)
        // The default of 0 makes a missing extra fail against the expected 5.
        assertEquals(5, started.getIntExtra(EnglishTestActivity.EXTRA_TEST_LEVEL, 0))
        assertTrue(activity.isFinishing)
        // Reads the grade info back directly through the API, so persistence is checked
        // independently of the screen.
        assertEquals("王小红", runBlocking { MealRepository.gradeInfo().data() }.studentName)
    }
}
