/*
 * Checks the result screen of a finished record: the score, the correct count and one row per
 * question with its state and answers. The intent carries record id 1 and the Type1 question type.
 * The screen loads that record from the stub backend, so the test waits for the score text before
 * reading anything. Rows come from a manual layout of the list; the first row is a correct answer
 * and the second a wrong one.
 */
package com.minonix.app.ui.learn.question.result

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
class ResultActivityTest {
    private lateinit var server: BackendServer
    private val context: Context get() = org.robolectric.RuntimeEnvironment.getApplication()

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
     * done holds.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * A forced 1080 by 1920 layout makes the RecyclerView create its rows; only rows that fit are
     * returned.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun showsTheRecordsScoreAndEachAnswer() {
        // Record 1 already exists on a fresh backend, so no API calls are needed before launch.
        val intent = Intent(context, ResultActivity::class.java).putExtra("intent_testRecordId", 1).putExtra("intent_type", QuestionActivity.QuestionType.Type1.name)
        val activity = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        val score = activity.findViewById<TextView>(R.id.tv_score)
        waitFor { score.text.isNotEmpty() }
        // The score and the correct count on the next line are expected to agree: 3 right of 4
        // questions gives 75.
        assertEquals("75分", score.text.toString())
        assertEquals("答对 3/4", activity.findViewById<TextView>(R.id.tv_correct).text.toString())
        val shown = rows(activity.findViewById(R.id.recyclerView))
        assertEquals("「あ」的读音是？", shown[0].findViewById<TextView>(R.id.tv_question).text.toString())
        assertEquals("正确", shown[0].findViewById<TextView>(R.id.tv_state).text.toString())
        // A wrong row shows both the chosen and the correct answer in one text, with two spaces
        // between them.
        assertEquals("你的答案：C  正确答案：B", shown[1].findViewById<TextView>(R.id.tv_answer).text.toString())
        assertEquals("错误", shown[1].findViewById<TextView>(R.id.tv_state).text.toString())
    }
}
