/*
 * Drives VideoViewPlayActivity through ClassroomLauncher under Robolectric. Each test builds a
 * plain host Activity and asks the launcher to play. It then builds the player from the intent the
 * host started, so the player reads exactly the extras the launcher put in. Assertions read the
 * path, state and position that Robolectric's shadow VideoView records.
 */
package com.zalnotra.ui.activity

import android.app.Activity
import android.widget.VideoView
import app.classroom.ClassroomLauncher
import com.zalnotra.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

/** A recording played from the launcher starts at its skip time; a missing source is told and closes the screen. */
@RunWith(RobolectricTestRunner::class)
class VideoViewPlayActivityTest {
    /**
     * Runs after every test, failed ones too, so what one test's launcher call left behind is
     * released before the next test.
     */
    @After
    fun release() = ClassroomLauncher.getInstance().release()

    @Test
    fun aRecordingPlaysFromItsSkipTime() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ClassroomLauncher.getInstance().playVideoWithBreak(host, "http://127.0.0.1/media/a.mp4", "http://127.0.0.1/progress", "12.5")
        // Robolectric records the host's startActivity without running it, so the player is built
        // by hand from that recorded intent.
        val player = Robolectric.buildActivity(VideoViewPlayActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val view = player.findViewById<VideoView>(R.id.video_view)
        assertEquals("http://127.0.0.1/media/a.mp4", shadowOf(view).videoPath)
        // START, not just a set path, means the screen called start() on the view during setup.
        assertEquals(ShadowVideoView.START, shadowOf(view).currentVideoState)
        // The skip time "12.5" seconds ends up as 12000 ms, so the test pins that the half second
        // is dropped.
        assertEquals(12000, view.currentPosition)
    }

    @Test
    fun aRecordingWithAReportAddressCanBePausedRightAway() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ClassroomLauncher.getInstance().playVideoWithBreak(host, "http://127.0.0.1/media/a.mp4", "http://127.0.0.1/progress?lesson=1", "0")
        // The controller is kept, not only its activity, so the test can end the screen with
        // destroy() while a report address is set.
        val controller = Robolectric.buildActivity(VideoViewPlayActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val view = controller.get().findViewById<VideoView>(R.id.video_view)
        view.pause()
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).currentVideoState)
        controller.destroy()
    }

    @Test
    fun noSourceIsToldAndCloses() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ClassroomLauncher.getInstance().playVideo(host, "")
        val player = Robolectric.buildActivity(VideoViewPlayActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals("未找到视频播放源", ShadowToast.getTextOfLatestToast())
        // isFinishing is true only if the screen called finish() during setup, after the toast.
        assertTrue(player.isFinishing)
    }
}
