/*
 * Checks the practice history of unit 1. Through the API, the test first starts a practice,
 * answers one question and hands it in, keeping the new record's id. It then opens the history
 * screen, waits until more than one item is loaded, and lays the list out so its rows can be read.
 * It checks the unit title, each row's score line, the refusal toast for continuing a handed-in
 * practice, and that the report button opens PracticeResultActivity with the new record id.
 */
package com.minonix.app.elnolix.ui.learn.practicehistory

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.api.response.data
import app.common.UserSession
import app.common.api.data
import app.test.api.TestApi2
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
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration
import com.minonix.app.elnolix.ui.practice.PracticeResultActivity

@RunWith(RobolectricTestRunner::class)
class LearnPracticeHistoryActivityTest {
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
     * Polls up to 200 rounds of 50 ms looper time and 25 ms real sleep, returning as soon as done
     * is true. On timeout it returns quietly, and the next assertion reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    private fun rows(list: RecyclerView): List<View> {
        // measure(0, 0) passes unspecified specs, then layout gives a 1080×1920 box. Without a
        // layout pass the RecyclerView may have no attached children to read.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun listsTheHandedInPracticeOfTheFirstUnitWithItsScoreAndOpensItsReport() {
        // One practice of unit 1 is handed in before the screen opens, so the history holds a
        // record whose id the report intent must carry.
        val recordId = runBlocking {
            val info = TestApi2.startTest(1, 0, 1).data()
            TestApi2.submitQuestion(info.testId, 1, "A", 0).data()
            TestApi2.submitTest(info.testId, 1, 1).data()
            info.testId
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), LearnPracticeHistoryActivity::class.java).putExtra("intent_id", "1")
        val activity = Robolectric.buildActivity(LearnPracticeHistoryActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.learnPracticeHistoryRecycleView)
        // More than one item means the new record sits alongside at least one other.
        waitFor { list.adapter!!.itemCount > 1 }
        assertEquals("第一单元 假名", activity.findViewById<TextView>(R.id.tv_unit).text.toString())
        val shown = rows(list)
        // Row 0 has 3 of 4 right. Row 1, with 1 of 4, is expected to be the record handed in
        // above, since its report must open recordId.
        assertEquals(listOf("共4题，答对3题", "共4题，答对1题"), shown.map { it.findViewById<TextView>(R.id.wrong).text.toString() })
        val row = shown[1]
        assertEquals("第一单元测试", row.findViewById<TextView>(R.id.tv_name).text.toString())

        // Continuing an already handed-in practice gives a toast instead of starting an activity.
        row.findViewById<View>(R.id.ll_jixu).performClick()
        assertEquals("题目已经提交了", ShadowToast.getTextOfLatestToast())
        row.findViewById<View>(R.id.ll_baogao).performClick()
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below still
        // returns it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PracticeResultActivity::class.java.name, started.component?.className)
        assertEquals(recordId, started.getIntExtra("intent_testRecordId", 0))
    }
}
