/*
 * Walks one practice test with four question kinds (listening choice, ordered words, fill-in,
 * multi-part) through a single exercise screen backed by a local server. For each page the test
 * answers, waits until the activity records a result, then presses the shared next button. Pages
 * and rows are located by their text through page and item, so the checks do not depend on child
 * order. After all four pages, the results held by the activity are compared with what the server
 * stores once the test is submitted.
 */
package app.elnolix.ui.practice.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.account.api.AccountApi
import app.api.response.data
import app.common.UserSession
import app.common.api.data
import app.test.api.TestApi2
import com.minonix.app.R
import com.minonix.app.elnolix.ui.practice.exercise.ExerciseActivity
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

@RunWith(RobolectricTestRunner::class)
class QuestionTypePagesTest {
    private lateinit var server: BackendServer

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
     * The width is measured at exactly 1080 and the height at most 1920, then the list is laid out
     * at its measured height so every row of a short list is bound. single() throws when no row or
     * more than one row shows the text, which catches duplicate or missing options.
     */
    private fun item(list: RecyclerView, textId: Int, text: String): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(textId).text == text }
    }

    /**
     * ViewPager keeps neighbouring pages attached as children, so a page is picked by its question
     * text rather than by index. single() throws if that page is not attached yet.
     */
    private fun page(pager: ViewPager, question: String): View =
        (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tv_content).text == question }

    @Test
    fun listeningWordsFillInAndPartsPagesPostTheirAnswers() {
        val info = runBlocking { TestApi2.startTest(2, 0, 1).data() }
        val intent = Intent(RuntimeEnvironment.getApplication(), ExerciseActivity::class.java).putExtra("intent_testType", ExerciseActivity.Type.trainOrExam)
            .putExtra("intent_mealId", 1).putExtra("intent_testRecordId", info.testId).putExtra("intent_questionList", info.testContent)
        val activity = Robolectric.buildActivity(ExerciseActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        waitFor { pager.childCount > 0 }
        val next = activity.findViewById<View>(R.id.btn_next)

        val listening = page(pager, "听录音，选出你听到的词")
        assertEquals(View.VISIBLE, listening.findViewById<View>(R.id.paly_ys).visibility)
        item(listening.findViewById(R.id.optionListView), R.id.tv_option, "B.ありがとう").performClick()
        // The answer is posted asynchronously. Waiting until result is no longer 2 keeps the next
        // click from moving on before the answer lands.
        waitFor { activity.getQuestion(0).result != 2 }
        next.performClick()

        val words = page(pager, "听录音，按顺序选出听到的词").findViewById<RecyclerView>(R.id.hearingOptionsListView)
        // The two taps pick the words in this order, and the order is part of the answer.
        item(words, R.id.tv_hearing_options, "おはよう").performClick()
        item(words, R.id.tv_hearing_options, "ございます").performClick()
        waitFor { activity.getQuestion(1).result != 2 }
        next.performClick()

        val fillIn = page(pager, "写出「き」的罗马音")
        // An empty submit is refused with a toast before the real answer is typed.
        fillIn.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请输入答案", ShadowToast.getTextOfLatestToast())
        // "ka" is entered here, and the third entry of the results below is expected to be 0,
        // unlike the other three.
        fillIn.findViewById<EditText>(R.id.et_answer).setText("ka")
        fillIn.findViewById<View>(R.id.btn_submit).performClick()
        waitFor { activity.getQuestion(2).result != 2 }
        next.performClick()

        // In ll_parts, child 0 is the first sub-question's prompt and children 1 and 3 are the
        // option lists of the two sub-questions.
        val parts = page(pager, "A：はじめまして。B：どうぞよろしく。").findViewById<LinearLayout>(R.id.ll_parts)
        assertEquals("1. 这是什么时候说的？", (parts.getChildAt(0) as TextView).text.toString())
        item(parts.getChildAt(1) as RecyclerView, R.id.tv_option, "A.初次见面").performClick()
        item(parts.getChildAt(3) as RecyclerView, R.id.tv_option, "B.请多关照").performClick()
        waitFor { activity.getQuestion(3).result != 2 }

        // The activity's in-memory results must equal the ones the server reports after
        // submission, checked at 179.
        assertEquals(listOf(1, 1, 0, 1), (0..3).map { activity.getQuestion(it).result })
        // Both calls run in sequence inside one runBlocking. Its value is the last expression, so
        // detail holds the details read after the submit.
        val detail = runBlocking {
            TestApi2.submitTest(info.testId, 1, 1).data()
            TestApi2.testDetails(info.testId).data()
        }
        assertEquals(75, detail.score)
        assertEquals(listOf(1, 1, 0, 1), detail.testContent.map { it.result })
    }
}
