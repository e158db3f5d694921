/*
 * Walks ExerciseActivity through a two-question test started through TestApi2. The test answers
 * the first question correctly, collects it, moves on, answers the second wrongly, then hands in
 * through the confirm dialog. It checks each question's result as the screen records it, that
 * PracticeResultActivity is started, and that the server stored a score of 50 with states 1 and 0.
 * Pages and options are found by their visible text instead of their position. The stub backend
 * and login are set up before the test, and the server is stopped after it.
 */
package com.minonix.app.elnolix.ui.practice.exercise

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.account.api.AccountApi
import app.api.response.data
import app.common.UserSession
import app.common.api.data
import app.test.api.TestApi2
import com.minonix.app.R
import com.minonix.app.elnolix.ui.practice.PracticeResultActivity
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
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExerciseActivityTest {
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
     * Advances the main looper clock by 50 ms per pass so delayed work runs. It makes up to 200
     * passes with 25 ms sleeps and returns early once done holds.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Lays out the page's option list so its rows exist, then returns the one row whose option
     * text matches. It throws if no row or several rows match.
     */
    private fun option(page: View, text: String): View {
        val list = page.findViewById<RecyclerView>(R.id.optionListView)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tv_option).text == text }
    }

    /**
     * ViewPager keeps only some pages attached as children, so the page is looked up among the
     * current children by its question text. single throws when the question is not attached or
     * appears twice.
     */
    private fun page(pager: ViewPager, question: String): View =
        (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tv_content).text == question }

    @Test
    fun answersAreScoredCollectedAndHandedIn() {
        val app = RuntimeEnvironment.getApplication()
        // The test record is created on the server first. Its id and question list are then handed
        // to the screen as extras.
        val info = runBlocking { TestApi2.startTest(3, 0, 1).data() }
        val intent = android.content.Intent(app, ExerciseActivity::class.java).putExtra("intent_testType", ExerciseActivity.Type.trainOrExam)
            .putExtra("intent_mealId", 1).putExtra("intent_testRecordId", info.testId).putExtra("intent_questionList", info.testContent)
        val activity = Robolectric.buildActivity(ExerciseActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        waitFor { pager.childCount > 0 }
        option(page(pager, "早上见面说？"), "A.おはよう").performClick()
        // Waits for the first question's result to change from 2, then expects 1 for this answer.
        waitFor { activity.getQuestion(0).result != 2 }
        assertEquals(1, activity.getQuestion(0).result)
        activity.findViewById<ImageView>(R.id.btn_collect).performClick()
        // Collecting is confirmed by the question's state field reaching 1.
        waitFor { activity.getQuestion(0).state == 1 }

        activity.findViewById<View>(R.id.btn_next).performClick()
        // A single idle is enough here, because the page switch needs no server answer.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        option(page(pager, "听录音选择"), "A.こんばんは").performClick()
        waitFor { activity.getQuestion(1).result != 2 }
        assertEquals(0, activity.getQuestion(1).result)

        // On the last question, next shows a confirm dialog instead of moving on, and tapping its
        // OK hands the test in.
        activity.findViewById<View>(R.id.btn_next).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOk).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(PracticeResultActivity::class.java.name, result.component?.className)
        // The stored record is read back from the server so the hand-in is verified beyond the
        // screen change.
        val detail = runBlocking { TestApi2.testDetails(info.testId).data() }
        assertEquals(50, detail.score)
        // The per-question states kept by the server match the results the screen recorded: 1 for
        // the first question and 0 for the second.
        assertEquals(listOf(1, 0), detail.testContent.map { it.state })
    }
}
