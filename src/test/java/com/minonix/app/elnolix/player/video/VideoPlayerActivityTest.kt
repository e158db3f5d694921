/*
 * Starts the player screen with a video info extra whose URL is registered with the shadow media
 * player, and accepts a confirmation alert if one shows. It expects the pause button to be
 * visible, which the test takes as playback having started. It then checks that finish() in
 * landscape only switches back to portrait and leaves the activity running, and that a second
 * finish() does finish it.
 */
package com.minonix.app.elnolix.player.video

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import app.player.VideoInfo
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {

    private val url = "http://127.0.0.1/video/lesson2.mp4"

    @Test
    fun playsAtOnceAndBackLeavesLandscapeFirst() {
        val app = RuntimeEnvironment.getApplication()
        // Registers a 60 000 ms duration with no preparation delay for the URL, so the shadow
        // player can prepare it without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val activity = Robolectric.buildActivity(
            VideoPlayerActivity::class.java,
            Intent(app, VideoPlayerActivity::class.java).putExtra("intent_videoInfo", VideoInfo(url))
        ).setup().get()
        // Runs the posted start-up work, so any alert exists before the check below.
        shadowOf(Looper.getMainLooper()).idle()
        // 非 wifi 时先确认
        (ShadowAlertDialog.getLatestDialog() as? android.app.AlertDialog)
            ?.takeIf { it.isShowing }
            ?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        // Lets the work triggered by accepting the alert run before the controls are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_pause).visibility)

        // The orientation is set directly to put the screen into landscape before the first
        // finish.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // The first finish in landscape must only restore portrait orientation, so isFinishing
        // stays false.
        activity.finish()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertFalse(activity.isFinishing)
        // From portrait, finish goes through.
        activity.finish()
        assertTrue(activity.isFinishing)
    }
}
