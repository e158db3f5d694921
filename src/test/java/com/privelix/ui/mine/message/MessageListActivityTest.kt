/*
 * Opens the message list for type "2" against a local BackendServer and expects one system message
 * with a known title and body. It then calls LoadMoreData directly for a further page, which is
 * expected to come back empty. The page number and item count must stay as they were.
 */
package com.privelix.ui.mine.message

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.privelix.R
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
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class MessageListActivityTest {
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
     * Runs everything due on the main looper before each check, up to 200 tries 25 ms apart.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun systemMessagesAreListedAndAnEmptyNextPageKeepsThem() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MessageListActivity::class.java).putExtra("intent_type", "2")
        val activity = Robolectric.buildActivity(MessageListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.messageRecycleView)
        // Waits for a row view and not just adapter data, since the assertions read the row's text
        // views.
        waitFor { list.childCount > 0 }
        assertEquals(1, list.childCount)
        assertEquals("系统通知", list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("欢迎来到学习社区", list.getChildAt(0).findViewById<TextView>(R.id.tv_content).text.toString())

        // LoadMoreData runs to completion inside runBlocking, so the assertions below need no
        // waiting.
        runBlocking { activity.LoadMoreData(true) }
        // currentPage must stay 1 and the single item must remain: an empty page may neither
        // advance the page nor clear the list.
        assertEquals(1, activity.currentPage)
        assertEquals(1, list.adapter!!.itemCount)
    }
}
