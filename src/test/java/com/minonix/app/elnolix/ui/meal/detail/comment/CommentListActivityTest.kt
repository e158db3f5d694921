/*
 * Runs the comment list screen against a stub backend and checks the first comment row it renders:
 * the author name, the comment text and a five-star rating. Before each test a BackendServer is
 * started, its URL is put in the app.backend system property, and a token from a login through
 * AccountApi is stored in UserSession, so the screen loads as a signed-in user. The server is
 * stopped after each test.
 */
package com.minonix.app.elnolix.ui.meal.detail.comment

import android.content.Intent
import android.os.Looper
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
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
class CommentListActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        // This is set before the login on the next line, because that login needs the stub to
        // answer.
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Polls up to 200 times. Each pass runs the pending main-looper work, returns as soon as check
     * holds, and otherwise sleeps 25 ms, so the wait lasts about 5 s at most. On timeout it
     * returns without error, and the assertions that follow report the failure.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun listsTheMealsComments() {
        // The meal id extra picks which meal's comments the screen loads. The assertions below
        // expect meal 1 to hold a five-star comment.
        val intent = Intent(RuntimeEnvironment.getApplication(), CommentListActivity::class.java).putExtra("intent_mealId", 1)
        val activity = Robolectric.buildActivity(CommentListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.commentListView)
        // Rows appear only after the asynchronous load has been delivered on the main looper.
        waitFor { list.childCount > 0 }
        val row = list.getChildAt(0)
        assertEquals("小明", row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("课程安排很合理，老师讲得好。", row.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(5f, row.findViewById<RatingBar>(R.id.rb_star).rating)
    }
}
