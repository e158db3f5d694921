/*
 * Drives the playback screen against a local backend server. Each test points the app.backend
 * system property at the server, opens the screen through LiveNavigator from a plain host
 * activity, and pumps the paused main looper with settle until the screen reacts. The launcher,
 * room manager and notification center singletons persist between tests, so stop clears them all
 * after each one.
 */
package com.zalnotra.ui.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import app.classroom.ClassroomLauncher
import app.permission.ui.LiveNavigator
import com.classroomsdk.utils.NotificationCenter
import com.velmeren.room.TKRoomManager
import com.zalnotra.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import stubs.server.BackendServer
import java.time.Duration

/** A finished live lesson opens its playback: the room's recordings are listed and the first one plays, and closing it shows the list again. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LivePlayBackActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        // The property is set before any screen is built, so it is already in place when the
        // screen starts.
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() {
        // These getInstance singletons keep their state across tests, so they are cleared before
        // the server is stopped.
        ClassroomLauncher.getInstance().release()
        TKRoomManager.getInstance().destroy()
        NotificationCenter.getInstance().resetInstance()
        server.stop()
    }

    /**
     * Runs up to 60 rounds. Each round moves the paused main looper 100 ms ahead, returns as soon
     * as check holds, and otherwise sleeps 30 ms of real time so that work on other threads, such
     * as the server's replies, can progress. With the default check it always runs all 60 rounds,
     * which is 6 s of looper time. It never fails by itself; the assertion after a call is what
     * reports a timeout.
     */
    private fun settle(check: () -> Boolean = { false }) {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (check()) return
            Thread.sleep(30)
        }
    }

    /**
     * Robolectric records started intents without launching them. The intent LiveNavigator starts
     * is therefore captured from the host (reading nextStartedActivity also removes it), and the
     * playback screen is built from it.
     */
    private fun openPlayback(): ActivityController<LivePlayBackActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiveNavigator.open(host, "2003", "live-3-1", "1", "小明", 2)
        var next: android.content.Intent? = null
        settle { shadowOf(host).nextStartedActivity?.also { next = it } != null }
        return Robolectric.buildActivity(LivePlayBackActivity::class.java, next).setup()
    }

    /**
     * Acts as leaving the app and coming back: stop, then restart through resume, then a full
     * settle.
     */
    private fun ActivityController<LivePlayBackActivity>.toBackgroundAndBack() {
        pause().stop()
        restart().start().resume()
        settle()
    }

    @Test
    fun theRecordingsAreListedAndTheFirstPlays() {
        val playback = openPlayback().get()
        val tip = playback.findViewById<TextView>(R.id.play_back_tv)
        settle { tip.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals(View.GONE, playback.findViewById<View>(R.id.play_back_noting_tv).visibility)

        tip.performClick()
        settle()
        val video = playback.findViewById<VideoView>(R.id.play_back_vv)
        // The expected path is the server's own URL plus the media path, so a recording served
        // from anywhere else fails.
        assertEquals(server.url() + "/media/playback-31.mp4", shadowOf(video).videoPath)
        assertTrue(video.isShown)

        playback.findViewById<View>(R.id.play_back_close).performClick()
        assertFalse(video.isShown)
        assertTrue(tip.isShown)
    }

    @Test
    fun aClosedRecordingStaysClosedWhenTheAppComesBack() {
        val controller = openPlayback()
        val playback = controller.get()
        val tip = playback.findViewById<TextView>(R.id.play_back_tv)
        settle { tip.visibility == View.VISIBLE }
        tip.performClick()
        settle()
        val video = playback.findViewById<VideoView>(R.id.play_back_vv)
        video.start()
        // The video is started and moved 5000 ms in, so it has a running, non-zero position before
        // the round trip.
        video.seekTo(5000)
        controller.toBackgroundAndBack()

        playback.findViewById<View>(R.id.play_back_close).performClick()
        controller.toBackgroundAndBack()
        assertFalse(video.isShown)
        assertTrue(tip.isShown)
    }
}
