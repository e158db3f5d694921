/*
 * Runs a two-question paper in the question screen against the stub backend. It checks the guard
 * against an empty answer, moving to the next question, and the final score. The intent gives the
 * question type, title and unit, and the screen loads the paper asynchronously, so each step waits
 * on visible state. After hand-in, both the toast text and a direct getTestResult call confirm the
 * score.
 */
package com.minonix.app.ui.learn.question

import android.content.Intent
import android.os.Looper
import android.widget.RadioButton
import android.widget.RadioGroup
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuestionActivityTest {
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
     * Up to 200 rounds of 50 ms virtual looper time and a 25 ms real sleep, returning early once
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
     * Picks the radio button whose tag equals the option letter. single throws if no child matches
     * or more than one does, and the cast fails if the group holds anything other than
     * RadioButtons.
     */
    private fun choose(group: RadioGroup, option: String) =
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.single { it.tag == option }.performClick()

    @Test
    fun answersArePostedAndTheStandInScoresThePaper() {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), QuestionActivity::class.java)
            .putExtra("intent_type", QuestionActivity.QuestionType.Type3.name).putExtra("intent_title", "闯关").putExtra("intent_unitId", 2)
        val activity = Robolectric.buildActivity(QuestionActivity::class.java, intent).setup().get()
        val question = activity.findViewById<TextView>(R.id.tv_question)
        val options = activity.findViewById<RadioGroup>(R.id.rg_options)
        val next = activity.findViewById<TextView>(R.id.btn_next)
        waitFor { question.text == "早上见面说？" }
        assertEquals("1/2", activity.findViewById<TextView>(R.id.tv_index).text.toString())

        next.performClick()
        // The toast can be posted asynchronously, so the test waits for one before reading its
        // text.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请先作答", ShadowToast.getTextOfLatestToast())
        // The unchanged question text shows that the guard kept the screen on the first question.
        assertEquals("早上见面说？", question.text.toString())

        choose(options, "A")
        next.performClick()
        waitFor { question.text == "听录音选择" }
        // On the last question the next button's label changes to the hand-in text.
        assertEquals("交卷", next.text.toString())
        choose(options, "A")
        next.performClick()
        waitFor { activity.isFinishing }
        // Choosing A for both questions gives one right out of two, which the toast reports as 50
        // with 1/2.
        assertEquals("得分 50（1/2）", ShadowToast.getTextOfLatestToast())
        // the seeded records are 1 and 2, so this paper's record is 3
        assertEquals(50, runBlocking { CourseApiService.getTestResult(3).data() })
        assertTrue(activity.isFinishing)
    }
}
