/*
 * Logs in as a second account on a stub BackendServer. It checks that TeacherCircleClickListener
 * launches TeacherCircleActivity from a bare host activity. Once the circle list has items, it
 * checks the title bar text and requires certain circle and teacher names somewhere in the
 * rendered list.
 */
package com.minonix.app.ui.main.mine.teachercircle

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.privelix.ui.main.mine.view.TeacherCircleClickListener
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class TeacherCircleActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000002", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Collects the text of every TextView under v, depth-first in child order. Non-text views
     * contribute nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun theMineMenuEntryShowsTheTeachersCircles() {
        // A plain Activity is enough to host the listener, because only its started intent is
        // inspected.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The click is given a null view, so the listener is expected to start the activity
        // without reading it.
        TeacherCircleClickListener(host).onClick(null)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(TeacherCircleActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(TeacherCircleActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.teacherCircleView)
        // Up to 200 rounds of idling and 25 ms sleeps, stopping once the adapter reports at least
        // one item.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((list.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(25)
        }
        // Rows exist as child views only after measure and layout, and texts(list) reads those
        // children.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        // The first non-empty text in the title bar view is taken as the title.
        assertEquals("圈子管理", texts(activity.findViewById(R.id.titleBarView)).firstOrNull { it.isNotEmpty() })
        val shown = texts(list)
        // The collected texts are used as the failure message, so a miss shows everything that was
        // on screen.
        assertTrue(shown.toString(), "日语学习交流圈" in shown && "英语角" in shown && "Lily老师" in shown)
        assertEquals(View.VISIBLE, list.visibility)
    }
}
