/*
 * Checks that the test results screen shows a level test that the test itself completes through
 * the API before launching the screen. Setup matches the other screen tests: a stub backend on a
 * free port, the app.backend property pointing at it, and a saved login token. Every question on
 * the page is answered with its own answer, so the paper scores 100. The screen is then expected
 * to show that score and to pass the record id on to the report screen.
 */
package com.minonix.app.ui.home.test

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.course.api.CourseApiService
import com.minonix.app.R
import com.privelix.ui.home.test.TestReportActivity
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

@RunWith(RobolectricTestRunner::class)
class TestResultsActivityTest {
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
     * Up to 200 rounds of 50 ms virtual looper time plus a 25 ms real sleep, returning early once
     * done is true.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun showsTheScoreOfTheSubmittedLevelTestAndOpensItsReport() {
        // This runs synchronously before the activity exists, so the screen's first load already
        // sees the submitted record.
        val recordId = runBlocking {
            val page = CourseApiService.practice(4, null, 0, null).data()
            // Passing it.answer as the chosen answer makes every question correct, which is why
            // the next line expects a score of 100.
            page.list.forEach { CourseApiService.submitOneQuestion(page.testRecordId, it.id, it.answer, it.answer, null, 4, null).data() }
            assertEquals(100, CourseApiService.submitTestPage(page.testRecordId).data().score)
            page.testRecordId
        }
        val activity = Robolectric.buildActivity(TestResultsActivity::class.java).setup().get()
        val state = activity.findViewById<TextView>(R.id.class_state)
        // The status text arrives from the backend after setup, so the test waits until it is
        // filled.
        waitFor { state.text.isNotEmpty() }
        assertEquals("评估已完成：100 分，等级 E8", state.text.toString())
        assertEquals("等级测试", activity.findViewById<TextView>(R.id.tv_text).text.toString())

        activity.findViewById<LinearLayout>(R.id.btn_test_results).performClick()
        // The started activity is read without waiting, so the click must start the report screen
        // synchronously.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TestReportActivity::class.java.name, started.component?.className)
        assertEquals(recordId, started.getIntExtra(TestReportActivity.extraTestRecordId, 0))
    }
}
