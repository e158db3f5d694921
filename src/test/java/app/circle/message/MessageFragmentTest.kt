/*
 * Shows MessageFragment's unread counters loaded from a local BackendServer and checks that the
 * comment row opens MessageCircleActivity. Setup sets the backend URL, then logs in through
 * AccountApi and stores the token in UserSession, so later requests are made as that user.
 * MessageBus.refreshCounts is called after the fragment is attached, and the test polls until the
 * comment counter turns visible.
 */
package app.circle.message

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.account.api.AccountApi
import app.circle.message.event.MessageBus
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.ui.circle.fragment.messagefragment.MessageCircleActivity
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

@RunWith(RobolectricTestRunner::class)
class MessageFragmentTest {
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
     * Tries up to 200 rounds, each draining the main looper and then sleeping 25 ms (about 5 s in
     * all), so work done off the main thread can land. It returns as soon as check passes. It
     * never fails by itself, which leaves a timeout to the asserts that follow.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun showsUnreadCountsAndOpensTheCommentMessages() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MessageFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        MessageBus.refreshCounts()
        val comments = fragment.requireView().findViewById<TextView>(R.id.tv_comments_num)
        waitFor { comments.visibility == View.VISIBLE }
        assertEquals("1", comments.text.toString())
        // The like counter stays GONE, so a counter is only shown for a type that has unread
        // items.
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.tv_like_num).visibility)

        fragment.requireView().findViewById<View>(R.id.ll_comments).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(MessageCircleActivity::class.java.name, started.component!!.className)
        assertEquals("2", started.getStringExtra("intent_messageType"))
    }
}
