/*
 * Checks the clock-in detail screen for answer 1: its author, text, teacher comment and like count
 * are shown, an empty comment is not sent, a typed comment is stored and shown as a reply, and a
 * like raises the count. Each test gets a fresh backend server and is signed in as the first test
 * account. The waitFor helper polls the UI through texts, which flattens every TextView under the
 * window. The stored helper asks the server directly, so the assertions compare the screen with
 * what was actually saved.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.details

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.network.api.CircleApiImpl
import com.renvatec.sdk.circle.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class ClockDetailsActivityTest {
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
     * Runs up to 200 rounds of idling the main looper and sleeping 25 ms, returning at the first
     * true check; on timeout it returns silently and the caller's assertion fails.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    /**
     * Walks the tree depth first in child order and ignores visibility, so hidden text counts too;
     * an EditText is a TextView, so its typed text is collected as well.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    private fun stored() = runBlocking { CircleApiImpl.queryAnswerById(1).data() }

    @Test
    fun showsTheClockInWithTheTeacherCommentSendsACommentAndLikes() {
        val app = RuntimeEnvironment.getApplication()
        // start builds and launches the intent; nextStartedActivity then hands back exactly that
        // intent, so the activity is built with the extras that start put in.
        ClockDetailsActivity.start(app, answerId = 1)
        val activity = Robolectric.buildActivity(ClockDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val root = activity.window.decorView
        waitFor { "わたしは しょうです。" in texts(root) }
        assertTrue(texts(root).containsAll(listOf("小明", "わたしは しょうです。", "老师点评 Lily老师: 写得很好！", "赞 1")))

        // an empty comment is not sent
        activity.findViewById<View>(R.id.btn_send).performClick()
        // A single idle is used because nothing should be sent, so there is no reply to wait for.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("写得很好！"), stored().commentList.map { it.commentText })

        activity.findViewById<EditText>(R.id.et_comment).setText("我也来打卡")
        activity.findViewById<View>(R.id.btn_send).performClick()
        // A comment from the signed-in user is shown as that user replying to the answer's author,
        // which here is the same account.
        waitFor { "小明回复小明: 我也来打卡" in texts(root) }
        assertEquals(listOf("写得很好！", "我也来打卡"), stored().commentList.map { it.commentText })
        assertTrue("小明回复小明: 我也来打卡" in texts(root))

        // The like count starts at 1, so one tap should show "赞 2" and set the server's likeStatus
        // to 1.
        activity.findViewById<View>(R.id.tv_clock_like).performClick()
        waitFor { "赞 2" in texts(root) }
        assertEquals(1, stored().likeStatus)
        assertTrue("赞 2" in texts(root))
    }
}
