/*
 * Sets the room serial and the local user's identity in the room manager singleton before any
 * fragment opens. It then opens QuestionListFragment three times in one activity. The published
 * list must show one question with its answer. The personal list starts empty, gains a question
 * asked through the input popup, and still shows it when opened again, since the server stores the
 * question.
 */
package app.live.qa.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.classroom.RoomInfo
import com.velmeren.room.TKRoomManager
import com.zalnotra.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuestionListFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun enterRoom() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        RoomInfo.serial = "2001"
        TKRoomManager.getInstance().mySelf.apply { peerId = "1"; role = 2; nickName = "王小明" }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Polls up to 200 rounds, each advancing the clock 50 ms and sleeping 25 ms, and returns
     * quietly on timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Reads the question text of each attached row, in child order.
     */
    private fun questions(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_question_item_content).text.toString() }

    /**
     * Each call adds another fragment into android.R.id.content. commitNow makes requireView valid
     * immediately.
     */
    private fun open(activity: FragmentActivity, type: String): View {
        val fragment = QuestionListFragment.newInstance(type, null)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    @Test
    fun askingAQuestionStoresItAndTheListShowsIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val published = open(activity, BaseQuestionFragment.TYPE_PUBLISHED_QUESTION).findViewById<RecyclerView>(R.id.rv_my_question)
        waitFor { published.childCount == 1 }
        assertEquals(listOf("「は」和「わ」什么时候读一样？"), questions(published))
        val answer = published.getChildAt(0).findViewById<TextView>(R.id.tv_answer_item_content)
        assertEquals("作助词时「は」读作 wa。", answer.text.toString())

        val mineView = open(activity, BaseQuestionFragment.TYPE_MY_QUESTION)
        val mine = mineView.findViewById<RecyclerView>(R.id.rv_my_question)
        // An empty list gives no condition to wait for, so the test idles a fixed 20 rounds before
        // asserting there are no rows.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(25) }
        assertEquals(0, mine.childCount)
        mineView.findViewById<TextView>(R.id.tv_input_question).performClick()
        // The input opens in a PopupWindow, and the shadow application keeps the most recently
        // shown one.
        val input = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        input.findViewById<EditText>(R.id.et_live_input).setText("「を」为什么读 o？")
        input.findViewById<View>(R.id.tv_live_input_send).performClick()
        waitFor { mine.childCount == 1 }
        assertEquals(listOf("「を」为什么读 o？"), questions(mine))

        // Opened again, the list reads the question back from the stand-in.
        val again = open(activity, BaseQuestionFragment.TYPE_MY_QUESTION).findViewById<RecyclerView>(R.id.rv_my_question)
        waitFor { again.childCount == 1 }
        assertEquals(listOf("「を」为什么读 o？"), questions(again))
    }
}
