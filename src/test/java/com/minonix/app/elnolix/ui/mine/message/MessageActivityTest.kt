/*
 * Tests the message center screen. After unread counts are refreshed, the comment badge must show
 * 1 and the like badge must stay hidden. Tapping the comments entry must start
 * MessageCircleActivity with message type "2". Before the test, the stub backend starts,
 * app.backend is set and a login token is stored. After the test, the server stops.
 */
package com.minonix.app.elnolix.ui.mine.message

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.circle.message.event.MessageBus
import com.minonix.app.R
import com.minonix.app.ui.circle.fragment.messagefragment.MessageCircleActivity
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {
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
     * Runs main-looper work and polls check up to 200 times with 25 ms sleeps, returning early
     * once it holds.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun showsTheUnreadCountsAndOpensTheComments() {
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        // Counts are requested explicitly after setup() has built the screen. The badge update is
        // then awaited instead of read at once.
        MessageBus.refreshCounts()
        val comments = activity.findViewById<TextView>(R.id.tv_comments_num)
        // The badge becomes visible only once a count has been shown, so its visibility is the
        // readiness signal.
        waitFor { comments.visibility == View.VISIBLE }
        assertEquals("1", comments.text.toString())
        // With no unread likes, the like badge must be hidden rather than show zero.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_like_num).visibility)

        activity.findViewById<View>(R.id.ll_comments).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MessageCircleActivity::class.java.name, next.component?.className)
        // The message type travels as a String extra, so it is read with getStringExtra.
        assertEquals("2", next.getStringExtra("intent_messageType"))
    }
}
