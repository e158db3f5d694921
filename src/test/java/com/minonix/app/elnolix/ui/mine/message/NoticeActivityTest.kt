/*
 * Exercises the notice screen for the two notice types chosen by the intent_type extra. Type "1"
 * lists system notices: tapping one opens MessageDetailsActivitty with its text, and the notice
 * then disappears from the server's notify list. Type "0" lists course reminders: opening the
 * screen clears them, which the test detects through AppEvents.login, and they are still listed
 * when the screen is opened again. Each test starts the stub backend, points app.backend at it and
 * logs in first.
 */
package com.minonix.app.elnolix.ui.mine.message

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.api.response.dataOrNull
import app.common.UserSession
import app.common.api.data
import app.credit.api.CreditApiService
import app.events.AppEvents
import com.minonix.app.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class NoticeActivityTest {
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
     * Runs main-looper work and retries check up to 200 times with 25 ms sleeps. It returns early
     * on success and without error on timeout.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun systemNoticeOpensItsDetailsAndIsRemoved() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NoticeActivity::class.java).putExtra("intent_type", "1")
        val activity = Robolectric.buildActivity(NoticeActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.noticeItemRecycleView)
        waitFor { list.childCount > 0 }
        val row = list.getChildAt(0)
        val content = row.findViewById<TextView>(R.id.state)
        assertEquals("欢迎来到学习社区", content.text.toString())

        // The click goes to the notice's text view, and that view is what starts the details
        // screen.
        content.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MessageDetailsActivitty::class.java.name, next.component?.className)
        // Also checks that the intent resolves to a declared activity, which the recorded intent
        // alone would not prove.
        assertNotNull(activity.packageManager.resolveActivity(next, 0))
        // Robolectric does not launch the recorded intent, so it is used here to build the details
        // screen directly.
        val details = Robolectric.buildActivity(MessageDetailsActivitty::class.java, next).setup().get()
        assertEquals("欢迎来到学习社区", details.findViewById<TextView>(R.id.tv_content).text.toString())

        var left: List<*>? = null
        // Polls the server because the notice is removed asynchronously. The last fetched list
        // stays in left for the final assertion.
        waitFor {
            // A null result keeps the loop polling, because only a non-null empty list ends it.
            left = runBlocking { CreditApiService.getNotifyList(1).dataOrNull() }
            left?.isEmpty() == true
        }
        assertTrue(left!!.isEmpty())
    }

    @Test
    fun courseRemindersAreMarkedReadAndStayListed() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NoticeActivity::class.java).putExtra("intent_type", "0")
        var cleared = false
        // Registered before the screen starts: its clear may answer while setup() runs.
        val observer = Observer<Any> { cleared = true }
        AppEvents.login.observeForever(observer)
        // Only setup() is needed here: the event observed above is what shows the clear took
        // place.
        Robolectric.buildActivity(NoticeActivity::class.java, intent).setup()
        waitFor { cleared }
        AppEvents.login.removeObserver(observer)
        assertTrue(cleared)

        // A second screen, opened with the same intent, shows the reminders were cleared but not
        // removed.
        val again = Robolectric.buildActivity(NoticeActivity::class.java, intent).setup().get()
        val list = again.findViewById<RecyclerView>(R.id.noticeItemRecycleView)
        waitFor { list.childCount > 0 }
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.state).text.startsWith("你预约的课程将在"))
    }
}
