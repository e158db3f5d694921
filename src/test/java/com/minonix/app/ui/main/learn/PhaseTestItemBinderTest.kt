/*
 * Checks that a formative test which was started, answered and handed in before the list opens
 * shows up in PhaseTestListActivity with a retry button and a result button, and that clicking the
 * result button toasts the score. Each test first starts a BackendServer and points the
 * app.backend system property at its url. It then stores a login token, so the activity's requests
 * reach the stub as a logged-in user. The server is stopped after each test.
 */
package com.minonix.app.ui.main.learn

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.course.api.CourseApiService
import com.minonix.app.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhaseTestItemBinderTest {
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
     * Each round advances the paused main looper by 50 ms and then sleeps 25 ms of real time, so
     * background work can post its results back. It returns as soon as done() holds. After 200
     * rounds it gives up without error and leaves the failure to the assertions.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun aHandedInSelfTestOffersARetryAndShowsItsScore() {
        runBlocking {
            // The server state is seeded before the activity exists, so the list loads an already
            // handed-in test instead of racing the submission.
            val page = CourseApiService.startFormativeTest(3).data()
            CourseApiService.submitOneQuestion(page.testRecordId, 5, "A", "", null, 7, null).data()
            CourseApiService.submitFormativeTest(page.testRecordId, 1).data()
        }
        val activity = Robolectric.buildActivity(PhaseTestListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // More than one item is needed because the row under test sits at index 1.
        waitFor { list.adapter!!.itemCount > 1 }
        // RecyclerView creates no child views until it is measured and laid out, so without this
        // getChildAt(1) would return null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(1)
        assertEquals("1", row.findViewById<TextView>(R.id.tv_seq).text.toString())
        assertEquals("阶段自测（假名）", row.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.btn_1).visibility)
        val result = row.findViewById<TextView>(R.id.btn_2)
        assertEquals("测试结果", result.text.toString())
        result.performClick()
        assertEquals("得分 50", ShadowToast.getTextOfLatestToast())
    }
}
