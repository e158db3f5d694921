/*
 * Builds a real submitted level test on the local BackendServer, then opens the report screen on
 * its record id. It checks the score line, the count of areas to improve, the button text, the row
 * count and the student line. Setup starts the server and stores a login token. The report loads
 * in the background, so waitFor polls until the content text arrives.
 */
package com.privelix.ui.home.test

import android.content.Intent
import android.os.Looper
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TestReportActivityTest {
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
     * Up to 200 rounds of 50 ms main-looper time, each followed by the check and a 25 ms sleep; it
     * gives up silently and lets the next assertion report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun showsTheReportOfTheSubmittedLevelTest() {
        val recordId = runBlocking {
            // The fetched page carries the testRecordId that every submitted answer and the final
            // page submit must share.
            val page = CourseApiService.practice(4, null, 0, null).data()
            // 1, 2 and 3 right (25 each), 5 wrong
            page.list.forEach { CourseApiService.submitOneQuestion(page.testRecordId, it.id, if (it.id == 3) "sa" else if (it.id == 1) "A" else if (it.id == 2) "B" else "C", it.answer, null, 4, null).data() }
            // The page is submitted only after all of its answers, so the report sees the full
            // set.
            CourseApiService.submitTestPage(page.testRecordId).data()
            page.testRecordId
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), TestReportActivity::class.java).putExtra(TestReportActivity.extraTestRecordId, recordId)
        val activity = Robolectric.buildActivity(TestReportActivity::class.java, intent).setup().get()
        val content = activity.findViewById<TextView>(R.id.tv_content)
        waitFor { content.text.isNotEmpty() }
        // 75 points and 3/4 follow from three right answers at 25 each; the single wrong answer is
        // expected to yield the one area to improve on the next line.
        assertEquals("得分 75 分，答对 3/4 题", content.text.toString())
        assertEquals("你有以下 1 个方面待提高", activity.findViewById<TextView>(R.id.Increase_the_number).text.toString())
        assertEquals("查看回放", activity.findViewById<TextView>(R.id.btn_apply).text.toString())
        // One row per question is expected, four in all.
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.test_report_recyclerView).adapter!!.itemCount)
        assertEquals("王小明，目前你的英语水平处于 E7 阶段", activity.findViewById<TextView>(R.id.tv_studebt_name).text.toString())
    }
}
