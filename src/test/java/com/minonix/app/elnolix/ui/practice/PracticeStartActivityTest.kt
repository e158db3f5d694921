/*
 * Tests the practice start screen for course video 3. It shows the course name taken from the
 * intent, lists one paper from the stub backend, and tapping that paper starts a test record on
 * the server. The screen then opens ExerciseActivity with that record's id and its two questions.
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
class PracticeStartActivityTest {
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
     * Advances the main looper by 50 ms per pass so delayed posts run too. It makes up to 200
     * passes with 25 ms sleeps and returns once done holds.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Forces a measure and a 1080x1920 layout so the RecyclerView creates its row views, then
     * returns them in order.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun aPaperOfTheLessonStartsARecordAndOpensItsQuestions() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PracticeStartActivity::class.java)
            .putExtra("intent_courseVideoId", 3).putExtra("intent_courseName", "第二单元").putExtra("intent_meald", 1)
        val activity = Robolectric.buildActivity(PracticeStartActivity::class.java, intent).setup().get()
        assertEquals("第二单元", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.practiceStartRecycleView)
        // Waits on the adapter count because row views exist only after a layout, which rows()
        // forces next.
        waitFor { list.adapter!!.itemCount > 0 }
        // single() fails unless exactly one paper row is laid out.
        val row = rows(list).single()
        assertEquals("第二单元练习", row.findViewById<TextView>(R.id.name).text.toString())

        row.findViewById<View>(R.id.ll_item).performClick()
        // Starting the record is a server call, so the next screen is started only after that call
        // answers.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ExerciseActivity::class.java.name, started.component?.className)
        // The record id comes from the started intent and is then looked up on the server, which
        // ties the launch to a real record.
        val recordId = started.getIntExtra("intent_testRecordId", 0)
        assertEquals(2, (started.getSerializableExtra("intent_questionList") as ArrayList<*>).size)
        assertEquals(2, runBlocking { TestApi2.testDetails(recordId).data() }.testContent.size)
    }
}
