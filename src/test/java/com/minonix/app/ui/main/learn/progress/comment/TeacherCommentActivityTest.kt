/*
 * Opens TeacherCommentActivity for an evaluation id unknown to the stub backend and expects the
 * server's message in the failed state. For evaluation 1 it expects the score, the correct count
 * and the teacher's words, with the retry button hidden. Each test starts a BackendServer, points
 * app.backend at it and logs in before any activity is built.
 */
package com.minonix.app.ui.main.learn.progress.comment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TeacherCommentActivityTest {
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
     * Passes the id as intent_evaluateId, sets the activity up, then polls for up to 200 rounds.
     * Each round idles the looper by 50 ms and sleeps 25 ms until the predicate holds. The
     * activity is returned even on timeout.
     */
    private fun open(evaluateId: Int, until: (TeacherCommentActivity) -> Boolean): TeacherCommentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), TeacherCommentActivity::class.java)
            .putExtra("intent_evaluateId", evaluateId)
        val activity = Robolectric.buildActivity(TeacherCommentActivity::class.java, intent).setup().get()
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until(activity)) break
            Thread.sleep(25)
        }
        return activity
    }

    @Test
    fun showsTheTeachersMarksAndWordsOrTheServersMessage() {
        // The safe-call chain lets the wait run before the failed-state view has any text, without
        // throwing.
        val unknown = open(99) { it.findViewById<TextView?>(R.id.tv_state_failed_msg)?.text?.isNotEmpty() == true }
        assertEquals("评价不存在", unknown.findViewById<TextView>(R.id.tv_state_failed_msg).text.toString())

        // Waiting on the score alone is enough because the other fields are asserted as filled in
        // the same update.
        val activity = open(1) { it.findViewById<TextView>(R.id.tv_score).text.isNotEmpty() }
        assertEquals("90", activity.findViewById<TextView>(R.id.tv_score).text.toString())
        assertEquals("9", activity.findViewById<TextView>(R.id.tv_true).text.toString())
        assertEquals("假名掌握得不错，注意长音。", activity.findViewById<TextView>(R.id.tv_comment).text.toString())
        // Once content has loaded, the retry button must stay gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_retry).visibility)
    }
}
