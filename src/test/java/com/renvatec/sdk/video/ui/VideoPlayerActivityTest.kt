/*
 * Plays a video through Robolectric's media player and checks the controls. Start, with an
 * optional confirmation dialog, switches to the pause button. The speed picker sets 1.5X and then
 * hides itself, and pause and resume swap the two buttons. The looper is idled after each click so
 * that posted work reaches the views before they are read.
 */
package com.renvatec.sdk.video.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.minonix.app.video.SelectSpeedView
import com.renvatec.sdk.video.R
import org.junit.Assert.assertEquals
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

    private val url = "http://127.0.0.1/video/lesson1.mp4"

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun speedSelectionAndPlayPauseFollowThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's media player only plays sources registered with it. This registers the URL
        // as a 120,000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(app, Uri.parse(url)),
            ShadowMediaPlayer.MediaInfo(120_000, 0)
        )
        val activity = Robolectric.buildActivity(
            VideoPlayerActivity::class.java,
            Intent(app, VideoPlayerActivity::class.java).putExtra("intent_videoId", url)
        ).setup().get()
        idle()
        val view = { id: Int -> activity.findViewById<View>(id) }
        assertEquals(View.VISIBLE, view(R.id.btn_start).visibility)

        // Start may raise a confirmation dialog. The next statement clicks its positive button
        // only when one is showing, so the test passes either way.
        view(R.id.btn_start).performClick()
        // 非 wifi 时先确认
        (ShadowAlertDialog.getLatestDialog() as? android.app.AlertDialog)
            ?.takeIf { it.isShowing }
            ?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        idle()
        assertEquals(View.VISIBLE, view(R.id.btn_pause).visibility)
        assertEquals(View.GONE, view(R.id.btn_resume).visibility)

        view(R.id.btn_speed).performClick()
        val speeds = activity.findViewById<SelectSpeedView>(R.id.selectSpeedView)
        assertEquals(View.VISIBLE, speeds.visibility)
        // The picker is measured and laid out by hand at 400 by 2000 pixels before its rows are
        // searched.
        speeds.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        speeds.layout(0, 0, 400, 2000)
        // first throws if no row reads exactly 1.5, so a missing speed option fails here rather
        // than at the label check.
        val row = (0 until speeds.childCount).map { speeds.getChildAt(it) as TextView }.first { it.text == "1.5" }
        row.performClick()
        idle()
        assertEquals("1.5X", activity.findViewById<TextView>(R.id.btn_speed).text.toString())
        assertEquals(View.GONE, speeds.visibility)

        view(R.id.btn_pause).performClick()
        idle()
        assertEquals(View.VISIBLE, view(R.id.btn_resume).visibility)
        assertEquals(View.GONE, view(R.id.btn_pause).visibility)

        view(R.id.btn_resume).performClick()
        idle()
        assertEquals(View.VISIBLE, view(R.id.btn_pause).visibility)
    }
}
