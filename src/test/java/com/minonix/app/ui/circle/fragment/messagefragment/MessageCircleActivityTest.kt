/*
 * Opens MessageCircleActivity with message type "2" and checks that the screen titles it as
 * comments, shows a single row and clears the unread count when that row is tapped. The count is
 * read straight from CircleApiImpl.queryUnreadRingSummary before and after the tap, and the test
 * polls until it reaches 0.
 */
package com.minonix.app.ui.circle.fragment.messagefragment

import android.os.Looper
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.network.api.CircleApiImpl
import com.minonix.app.R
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
class MessageCircleActivityTest {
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
     * Idles the looper and checks up to 200 times with 25 ms sleeps; a timeout returns quietly.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun tappingACommentMessageMarksItRead() {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MessageCircleActivity::class.java)
            .putExtra("intent_messageType", "2")
        val activity = Robolectric.buildActivity(MessageCircleActivity::class.java, intent).setup().get()
        val list = activity.findViewById<CirCleMessageListView>(R.id.cirCleMessageListView)
        waitFor { list.adapter!!.itemCount > 0 }
        assertEquals("评论", activity.findViewById<TextView>(R.id.title_name).text.toString())
        assertEquals(1, list.adapter!!.itemCount)
        // Laid out by hand so that getChildAt finds the row.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        assertEquals("评论了你的动态：加油！", row.findViewById<TextView>(R.id.tv_message_info).text.toString())
        assertEquals(1, runBlocking { CircleApiImpl.queryUnreadRingSummary(0, 1, 10).data().commentCount })

        row.performClick()
        // The check asks the server for the count in every round, with a blocking call.
        waitFor { runBlocking { CircleApiImpl.queryUnreadRingSummary(0, 1, 10).data().commentCount } == 0 }
        assertEquals(0, runBlocking { CircleApiImpl.queryUnreadRingSummary(0, 1, 10).data().commentCount })
    }
}
