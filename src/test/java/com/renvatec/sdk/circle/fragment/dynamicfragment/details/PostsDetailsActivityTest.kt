/*
 * Checks the post detail screen: post 1 shows its text and comment and opens the comment input on
 * launch, where an empty comment is refused and a typed one is stored and shown. Post 3, already
 * liked, is unliked with one tap, and its comment button opens the input. Each test gets a fresh
 * backend server signed in as the first test account. The waitFor and texts helpers poll the whole
 * window's text, and storedComments reads the server so saved state is checked apart from the UI.
 */
package com.renvatec.sdk.circle.fragment.dynamicfragment.details

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.account.api.AccountApi
import app.circle.comment.ui.CommentInputDialog
import app.common.UserSession
import app.common.api.data
import app.minonix.ring.api.RingApi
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
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class PostsDetailsActivityTest {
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
     * Up to 200 rounds of looper idle plus 25 ms sleep; it returns at the first true check and
     * returns silently on timeout.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    /**
     * Depth-first walk in child order that collects text from every TextView, hidden or not,
     * including dialogs' views only if they are under the given root.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * Reads post 1 from the server and returns its comment texts in the order the server sends
     * them.
     */
    private fun storedComments() = runBlocking { RingApi.getDongtaiDetail(1).data() }.comments.map { it.content }

    @Test
    fun showsThePostWithItsCommentsAndSendsACommentFromTheInput() {
        val app = RuntimeEnvironment.getApplication()
        // The true argument makes the launch intent ask for the comment input to open on arrival.
        PostsDetailsActivity.launch(app, 1, true)
        val intent = shadowOf(app).nextStartedActivity
        val root = Robolectric.buildActivity(PostsDetailsActivity::class.java, intent).setup().get().window.decorView
        waitFor { "加油！" in texts(root) }
        assertTrue(texts(root).containsAll(listOf("今天学会了五十音的あ行！", "加油！")))

        // the intent asks for the comment input: an empty comment is not sent and the input stays
        val dialog = ShadowDialog.getLatestDialog() as CommentInputDialog
        dialog.findViewById<View>(R.id.btn_send).performClick()
        assertTrue(dialog.isShowing)
        assertEquals(listOf("加油！"), storedComments())

        dialog.findViewById<EditText>(R.id.et_comment).setText("一起加油")
        // Typing text is enough; the send then goes to the server and the new comment must appear
        // in the page under root.
        dialog.findViewById<View>(R.id.btn_send).performClick()
        waitFor { "一起加油" in texts(root) }
        assertEquals(listOf("加油！", "一起加油"), storedComments())
    }

    @Test
    fun unlikesTheLikedPostAndItsCommentButtonOpensTheInput() {
        val app = RuntimeEnvironment.getApplication()
        // No third argument is passed, so this launch does not open the comment input on arrival.
        PostsDetailsActivity.launch(app, 3)
        val root = Robolectric.buildActivity(PostsDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().window.decorView
        // Returns null while the like view is missing, so the wait keeps polling instead of
        // throwing.
        val likes = { root.findViewById<TextView>(R.id.tv_like)?.text?.toString() }
        waitFor { likes() == "2" }
        assertEquals("2", likes())

        // The post is already liked by this user, so the tap unlikes it and the count drops from 2
        // to 1.
        root.findViewById<View>(R.id.btn_like).performClick()
        waitFor { likes() == "1" }
        assertEquals("1", likes())
        // The server's likeNum must follow the screen, which shows the tap was sent and not only
        // drawn.
        assertEquals(1, runBlocking { RingApi.getDongtaiDetail(3).data() }.likeNum)

        root.findViewById<View>(R.id.btn_comment).performClick()
        assertTrue((ShadowDialog.getLatestDialog() as CommentInputDialog).isShowing)
    }
}
