/*
 * Opens MessageDetailsActivitty for a message and checks its title, content and time. It then
 * polls the stub backend until the message total drops, and requires it to drop by exactly one,
 * meaning opening the message marked it read. A fresh BackendServer and login token are set up
 * before the test.
 */
package com.minonix.app.ui.main.mine.message

import android.os.Looper
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.api.message.MessageRepository
import com.minonix.app.api.message.bean.MessageBean
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class MessageDetailsActivittyTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun showsTheMessageAndMarksItRead() {
        // The total is read before the activity opens, so the later drop can be measured against
        // it.
        val unread = runBlocking { MessageRepository.getWechatMessages().data() }.total
        // Under Robolectric, start() only records the intent it launches. That recorded intent is
        // then used to build the activity.
        MessageDetailsActivitty.start(RuntimeEnvironment.getApplication(), MessageBean(1, "评论", "评论了你的动态：加油！", "20:30"))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(MessageDetailsActivitty::class.java, intent).setup().get()
        assertEquals("评论", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("评论了你的动态：加油！", activity.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("20:30", activity.findViewById<TextView>(R.id.time).text.toString())

        // Each round runs queued main-looper tasks, asks the server for the current total and
        // sleeps 25 ms while the total has not fallen.
        var now = unread
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            now = runBlocking { MessageRepository.getWechatMessages().data() }.total
            if (now < unread) return@repeat
            Thread.sleep(25)
        }
        // For example, a starting total of 3 must read 2 afterwards.
        assertEquals(unread - 1, now)
    }
}
