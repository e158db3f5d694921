/*
 * Opens the video detail screen for video 1 and checks the details, comment list and like count
 * loaded from the backend, then checks that liking raises the count. Setup logs in first, so the
 * detail and like requests carry a saved token. idleUntil runs main-looper tasks that are already
 * due and sleeps 50 ms of real time between checks, up to 100 rounds, so backend replies can be
 * handled.
 */
package com.minonix.app.ui.main.home.video.detail

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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

@RunWith(RobolectricTestRunner::class)
class VideoDetailActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun login() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stop() = server.stop()

    /**
     * Returns as soon as check holds; after 100 rounds it ends silently and leaves the following
     * assertion to report the failure.
     */
    private fun idleUntil(check: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun showsTheVideoWithCommentsAndLikes() {
        val activity = Robolectric.buildActivity(
            VideoDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity::class.java).putExtra("intent_id", 1)
        ).setup().get()
        // A short reader for the current text of any TextView, looked up by id.
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        // Only the video name is waited on; the other fields are read right after it, so they must
        // be filled by then too.
        idleUntil { text(R.id.tv_videoName).isNotEmpty() }
        assertEquals("我的五十音朗读", text(R.id.tv_videoName))
        assertEquals("小明", text(R.id.tv_name))
        assertEquals("15次观看", text(R.id.tv_watchNum))
        assertEquals("全部评论(1)", text(R.id.tv_commentNum))
        assertEquals("1", text(R.id.tv_likeNum))
        // The adapter's one item matches the count of 1 shown in the comment header.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.videoCommentView).adapter!!.itemCount)

        activity.findViewById<android.view.View>(R.id.btn_like).performClick()
        // The count changes only after the like request returns, so the test polls until it moves
        // from 1 to 2.
        idleUntil { text(R.id.tv_likeNum) == "2" }
        assertEquals("2", text(R.id.tv_likeNum))
    }
}
