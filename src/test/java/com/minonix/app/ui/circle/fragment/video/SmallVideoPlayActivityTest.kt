/*
 * Opens SmallVideoPlayActivity through its start helper with a clip path and checks that the
 * MediaPlayer it creates gets that path and is playing. ShadowMediaPlayer is told the clip's
 * length in advance, and its create listener captures the player the activity makes.
 */
package com.minonix.app.ui.circle.fragment.video

import androidx.fragment.app.FragmentActivity
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class SmallVideoPlayActivityTest {

    @Test
    fun opensWithAVideoAndPlaysIt() {
        val url = "/data/circle/clip.mp4"
        // The clip lasts 5000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(5000, 0))
        var player: MediaPlayer? = null
        // Keeps the player the activity creates for the checks below.
        ShadowMediaPlayer.setCreateListener { mediaPlayer, _ -> player = mediaPlayer }

        val opener = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        SmallVideoPlayActivity.start(opener, url)
        val intent = shadowOf(opener).nextStartedActivity
        val activity = Robolectric.buildActivity(SmallVideoPlayActivity::class.java, intent).setup().get()
        // off WiFi the screen asks first; "是" plays
        ShadowAlertDialog.getLatestAlertDialog()?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        // Idling runs the preparation and start that the player posted.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(DataSource.toDataSource(url), shadowOf(player).dataSource)
        assertTrue(player!!.isPlaying)
        assertTrue(!activity.isFinishing)
    }
}
