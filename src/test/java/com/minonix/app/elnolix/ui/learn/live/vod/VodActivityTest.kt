/*
 * Opens the recordings screen of live 3 with the local backend running but without a login. It
 * settles for a fixed period, then checks that both recording titles appear anywhere in the list.
 * Finally it taps the first row and checks that the video player is started with VideoInfo("31")
 * as its serializable extra.
 */
package com.minonix.app.elnolix.ui.learn.live.vod

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.player.VideoInfo
import com.minonix.app.R
import com.minonix.app.elnolix.player.video.VideoPlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class VodActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun listsTheEndedLivesRecordingsAndPlaysOne() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VodActivity::class.java)
            .putExtra("intent_liveId", 3).putExtra("intent_title", "直播：餐厅点餐")
        val activity = Robolectric.buildActivity(VodActivity::class.java, intent).setup().get()
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // texts(list) serves as the failure message. Titles may sit at any depth within a row, so
        // membership is checked rather than exact positions.
        assertTrue(texts(list).toString(), "餐厅点餐（上）" in texts(list) && "餐厅点餐（下）" in texts(list))

        // Child 0 is the first laid-out row. The player intent it starts must carry a VideoInfo
        // equal to VideoInfo("31").
        list.getChildAt(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, next.component!!.className)
        assertEquals(VideoInfo("31"), next.getSerializableExtra("intent_videoInfo"))
    }

    /**
     * 30 rounds of 300 ms looper time and 50 ms real sleep, with no early exit.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        Thread.sleep(50)
    }

    /**
     * Depth-first walk that collects the text of every TextView under v, in child order. Views
     * that are neither groups nor TextViews add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }
}
