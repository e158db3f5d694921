/*
 * Drives the exercise screen against a local backend server for a spoken question and checks that
 * playback is refused before anything is recorded. startServer starts the server, points the app
 * at it through the "app.backend" system property and stores a login token. The property is set
 * before logging in, so the login request goes to this server. The test creates a test record on
 * the server, hands its id and question list to the activity through intent extras, and waits for
 * the pager to build its first page.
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
class QuestionType6FragmentTest {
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
     * Polls up to 200 times. Each round advances the main looper's clock by 50 ms, which runs
     * delayed posts, then sleeps 25 ms so background threads can deliver results. On timeout it
     * returns quietly and leaves the next assertion to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * A measure spec of 0 is UNSPECIFIED with size 0, and the fixed 1080x1920 layout makes the
     * RecyclerView create and bind its rows, which it does only during a layout pass.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun aSpokenQuestionAsksForARecordingBeforePlayingItBack() {
        val app = RuntimeEnvironment.getApplication()
        // The record is created on the server first, so the activity receives a real record id and
        // question list instead of building its own.
        val info = runBlocking { TestApi2.startTest(4, 0, 2).data() }
        val intent = Intent(app, ExerciseActivity::class.java).putExtra("intent_testType", ExerciseActivity.Type.trainOrExam)
            .putExtra("intent_ctype", 4).putExtra("intent_testRecordId", info.testId).putExtra("intent_questionList", info.testContent)
        val activity = Robolectric.buildActivity(ExerciseActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // Pages are added to the pager only after the main looper runs the adapter's work, so
        // reading child 0 earlier would fail.
        waitFor { pager.childCount > 0 }
        val page = pager.getChildAt(0)
        assertEquals("Read aloud: How are you?", page.findViewById<TextView>(R.id.tv_content).text.toString())

        // Clicking the playback control with no recording must raise the toast that asks for a
        // recording first.
        page.findViewById<View>(R.id.paly_recording).performClick()
        assertEquals("请先录音", ShadowToast.getTextOfLatestToast())
    }
}
