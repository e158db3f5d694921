/*
 * Opens the learning path screen for a course and order, then checks how units are placed and what
 * a tap launches. Each RecyclerView item is a page holding three PathItemView stops and a head
 * view, and the first page is inspected after a forced layout. The page fills two stops and leaves
 * the third invisible. Clicking the second stop is expected to start QuestionActivity for unit 2
 * in Type3 mode.
 */
package com.minonix.app.ui.learn.question.path

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.ui.learn.question.QuestionActivity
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
class PathActivityTest {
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
     * Up to 200 rounds of 50 ms virtual looper time plus a 25 ms real sleep, returning once done
     * holds.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun showsTheUnitsAndOpensTheCurrentOne() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val intent = android.content.Intent(context, PathActivity::class.java).putExtra("intent_courseId", 1).putExtra("intent_orderId", 1)
        val controller = Robolectric.buildActivity(PathActivity::class.java, intent).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the list has created at least one page, that is, until the backend load has
        // been applied.
        waitFor { list.childCount > 0 }
        // A fixed-size layout makes sure the page's inner views are measured and bound before
        // their texts and visibility are read.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val page = list.getChildAt(0)
        val stops = listOf(R.id.v_item1, R.id.v_item2, R.id.v_item3).map { page.findViewById<PathItemView>(it) }
        assertEquals("第一单元 假名", stops[0].findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("第二单元 问候语", stops[1].findViewById<TextView>(R.id.tv_title).text.toString())
        // INVISIBLE, unlike GONE, keeps the unused stop's space in the page.
        assertEquals(View.INVISIBLE, stops[2].visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.v_head).visibility)

        stops[1].performClick()
        // The start can follow an asynchronous step, so peek, which does not consume the intent,
        // is polled before nextStartedActivity takes it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(QuestionActivity::class.java.name, started.component?.className)
        assertEquals(2, started.getIntExtra("intent_unitId", 0))
        assertEquals(QuestionActivity.QuestionType.Type3.name, started.getStringExtra("intent_type"))
    }
}
