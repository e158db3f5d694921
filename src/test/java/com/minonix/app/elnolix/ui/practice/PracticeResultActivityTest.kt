/*
 * Tests the practice result screen against a test record built directly through TestApi2. A test
 * is started, one question is answered and the test is submitted before the screen opens. The
 * screen must then show a score of 50, a summary of two questions with one correct, and one
 * numbered cell per question. Tapping the second cell must start ExerciseActivity in result mode.
 * Before the test, the stub server starts, app.backend is set and a login token is stored. After
 * the test, the server stops.
 */
package com.minonix.app.elnolix.ui.practice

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
import com.minonix.app.elnolix.ui.practice.exercise.ExerciseActivity

@RunWith(RobolectricTestRunner::class)
class PracticeResultActivityTest {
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
     * Unlike a plain idle, idleFor also advances the main looper's clock by 50 ms on each pass, so
     * delayed posts run too. It makes up to 200 passes with 25 ms sleeps and returns as soon as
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
     * Measures with unspecified specs and lays out at 1080x1920 so the RecyclerView binds its
     * rows, then returns them in child order.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun showsTheScoreOfTheHandedInPracticeAndOpensItsAnalysis() {
        val app = RuntimeEnvironment.getApplication()
        // The record is finished and submitted before the screen opens, so the screen's load sees
        // a submitted test.
        val recordId = runBlocking {
            val info = TestApi2.startTest(3, 0, 1).data()
            // Only one of the two questions is answered. The score of 50 and the single correct
            // answer asserted below rest on this answer being right.
            TestApi2.submitQuestion(info.testId, 5, "A", 0).data()
            TestApi2.submitTest(info.testId, 1, 1).data()
            info.testId
        }
        val intent = Intent(app, PracticeResultActivity::class.java).putExtra("intent_testRecordId", recordId).putExtra("intent_name", "第二单元练习")
        val activity = Robolectric.buildActivity(PracticeResultActivity::class.java, intent).setup().get()
        val score = activity.findViewById<TextView>(R.id.tv_score)
        waitFor { score.text.isNotEmpty() }
        assertEquals("50分", score.text.toString())
        assertEquals("共2题，答对1题", activity.findViewById<TextView>(R.id.tv_correct).text.toString())
        val cells = rows(activity.findViewById(R.id.practiceResultRecycleView))
        assertEquals(listOf("1", "2"), cells.map { it.findViewById<TextView>(R.id.tv_text).text.toString() })

        // The click goes to the cell's text view, which is what starts the exercise screen.
        cells[1].findViewById<View>(R.id.tv_text).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ExerciseActivity::class.java.name, started.component?.className)
        assertEquals(ExerciseActivity.Type.result, started.getSerializableExtra("intent_testType"))
    }
}
