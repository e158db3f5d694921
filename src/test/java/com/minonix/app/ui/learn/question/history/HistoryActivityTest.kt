/*
 * Checks that the history screen lists a unit's test records, including one handed in by the test
 * itself, and that tapping a row opens its result. The practice is started and submitted through
 * CourseApiService before the activity is built, so the first load includes it. Rows are read
 * after a forced layout. Clicking the third row is expected to start ResultActivity with the
 * record id and question type in its extras.
 */
package com.minonix.app.ui.learn.question.history

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.course.api.CourseApiService
import com.minonix.app.R
import com.minonix.app.ui.learn.question.QuestionActivity
import com.minonix.app.ui.learn.question.result.ResultActivity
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
class HistoryActivityTest {
    private lateinit var server: BackendServer
    /**
     * A getter, so each read returns the current Robolectric application.
     */
    private val context: Context get() = org.robolectric.RuntimeEnvironment.getApplication()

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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Lays the list out in a 1080 by 1920 box so the RecyclerView creates its rows; only rows that
     * fit that box are returned, not every adapter item.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun listsTheUnitsRecordsAndOpensTheResult() {
        // a practice of unit 2 handed in now joins the list
        runBlocking {
            val page = CourseApiService.practice(2, 2, 0, null).data()
            // Answers a single question before the page is submitted.
            CourseApiService.submitOneQuestion(page.testRecordId, 5, "A", "", null, 2, null).data()
            CourseApiService.submitTestPage(page.testRecordId).data()
        }
        val activity = Robolectric.buildActivity(HistoryActivity::class.java, Intent(context, HistoryActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter count rises once the load returns, but the rows themselves exist only after
        // the layout in rows.
        waitFor { list.adapter!!.itemCount > 0 }
        val shown = rows(list)
        // The titles are checked in display order, with the practice just handed in shown last.
        assertEquals(listOf("第一单元测试", "等级测试", "第二单元练习"), shown.map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
        // Only the first row is checked for a visible year header.
        assertEquals(View.VISIBLE, shown[0].findViewById<View>(R.id.tv_year).visibility)
        assertEquals("20:00-20:08", shown[0].findViewById<TextView>(R.id.tv_time).text.toString())

        shown[2].performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, started.component?.className)
        // Each test gets a fresh backend, and the practice made above takes the id after the
        // seeded records, 1 and 2, so the list passes on 3.
        assertEquals(3, started.getIntExtra("intent_testRecordId", 0))
        assertEquals(QuestionActivity.QuestionType.Type2.name, started.getStringExtra("intent_type"))
    }
}
