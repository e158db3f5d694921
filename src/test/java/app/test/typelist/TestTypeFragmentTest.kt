/*
 * Opens TestListActivity and expects the first row to show the untested label. It then fetches
 * test 1's questions, uploads the first question's own answer and posts the completion event. The
 * row must reload to read "最好成绩 20分". The score is read by laying the list out by hand, since the
 * activity's window may have no real size.
 */
package app.test.typelist

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.api.response.data
import app.common.UserSession
import app.common.api.data
import app.events2.TestCompleteEvents
import app.fifty.api.FiftyApiService
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.test.list.TestListActivity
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
class TestTypeFragmentTest {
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
     * Returns null while the list or its first row is missing, which keeps waitFor polling.
     * measure(0, 0) passes UNSPECIFIED specs, and the layout at 1080 by 1920 makes the
     * RecyclerView create its rows.
     */
    private fun scoreOfFirstRow(activity: TestListActivity): String? {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView) ?: return null
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list.getChildAt(0)?.findViewById<TextView>(R.id.tv_score)?.text?.toString()
    }

    @Test
    fun aFinishedTestReloadsTheRowWithItsBestScore() {
        val activity = Robolectric.buildActivity(TestListActivity::class.java).setup().get()
        waitFor { scoreOfFirstRow(activity) != null }
        assertEquals("未测试", scoreOfFirstRow(activity))

        runBlocking {
            val test = FiftyApiService.getTestList(1).data()
            val q = test.list[0]
            // Sends the answer stored on the question itself, taken from the first entry of
            // test.list.
            FiftyApiService.uploadAnswer(test.fiftyUserTestId, q.id, q.answer, true, null).data()
        }
        // This event is the only signal the open list receives about the upload, so the row
        // changes only after it is posted.
        TestCompleteEvents.postTestComplete()
        waitFor { scoreOfFirstRow(activity) != "未测试" }
        assertEquals("最好成绩 20分", scoreOfFirstRow(activity))
    }
}
