/*
 * Produces a finished test through TestApi2 on a local BackendServer with the answer B submitted.
 * It then opens ExerciseActivity in result mode with the returned questions and checks the page
 * for the first question. That page must mark the chosen option wrong and the right option A, and
 * it must show the analysis block with its text. Setup logs in first so the TestApi2 calls run as
 * a user.
 */
package app.elnolix.ui.practice.fragment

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
import androidx.viewpager.widget.ViewPager
import com.minonix.app.elnolix.ui.practice.exercise.ExerciseActivity

@RunWith(RobolectricTestRunner::class)
class QuestionType5FragmentTest {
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
     * Each round moves the main looper clock on 50 ms, so delayed posts also run, then sleeps 25
     * ms for network callbacks. It tries up to 200 rounds and returns once done holds.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Measuring unconstrained and laying out at 1080 by 1920 makes the RecyclerView bind its rows.
     * The attached children are then returned in position order.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun theResultMarksTheWrongChoiceAndShowsTheAnswerWithItsAnalysis() {
        val app = RuntimeEnvironment.getApplication()
        // The calls share one test id and run in order: start, answer, submit, then fetch details.
        // The details' testContent is the question list handed to the activity.
        val questions = runBlocking {
            val info = TestApi2.startTest(3, 0, 1).data()
            TestApi2.submitQuestion(info.testId, 5, "B", 0).data()
            TestApi2.submitTest(info.testId, 1, 1).data()
            TestApi2.testDetails(info.testId).data().testContent
        }
        val intent = Intent(app, ExerciseActivity::class.java).putExtra("intent_testType", ExerciseActivity.Type.result)
            .putExtra("intent_questionList", questions)
        val activity = Robolectric.buildActivity(ExerciseActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        waitFor { pager.childCount > 0 }
        // The pager can hold neighbouring pages as well, so the page is picked by its question
        // text. single fails if no page or more than one page matches.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tv_content).text == "早上见面说？" }
        assertEquals(0, questions[0].result)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_analysis).visibility)
        assertEquals("A", page.findViewById<TextView>(R.id.tv_true_answer).text.toString())
        assertEquals("おはよう 用于早上", page.findViewById<TextView>(R.id.analysis_details).text.toString())
        val options = rows(page.findViewById(R.id.optionListView))
        assertEquals(View.VISIBLE, options[0].findViewById<View>(R.id.icon_ture).visibility)
        assertEquals(View.VISIBLE, options[1].findViewById<View>(R.id.icon_wrong).visibility)
    }
}
