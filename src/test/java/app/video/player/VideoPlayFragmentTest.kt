/*
 * Plays a stub video in the player fragment and checks the speed picker. Tapping the speed button
 * shows the list, and picking a speed hides it and puts that speed with an X suffix on the button.
 * The URL is registered with the shadow media player beforehand. A confirmation alert, if one is
 * showing, is accepted before the controls are used.
 */
package app.video.player

import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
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
class VideoPlayFragmentTest {

    private val url = "http://127.0.0.1/video/lesson1.mp4"

    @Test
    fun pickingASpeedShowsItOnTheSpeedButton() {
        val app = RuntimeEnvironment.getApplication()
        // Registers a 60 000 ms duration with no preparation delay for this URL, so the shadow
        // player can prepare it without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, VideoPlayFragment.newInstance(url, "", true)).commitNow()
        // Runs the pending main looper tasks, so any alert the fragment shows at start exists
        // before the check below.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowAlertDialog.getLatestDialog() as? android.app.AlertDialog)
            ?.takeIf { it.isShowing }
            ?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        // Lets the work triggered by accepting the alert run.
        shadowOf(Looper.getMainLooper()).idle()

        val speedButton = host.findViewById<TextView>(R.id.btn_speed)
        val speeds = host.findViewById<RecyclerView>(R.id.selectSpeedView)
        speedButton.performClick()
        assertEquals(View.VISIBLE, speeds.visibility)
        // Measuring and laying out creates the rows. Each child is then cast to TextView, so a row
        // of another type fails the test.
        speeds.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        speeds.layout(0, 0, 300, 1200)
        // first throws if no row reads 1.5.
        val row = (0 until speeds.childCount).map { speeds.getChildAt(it) as TextView }.first { it.text.toString() == "1.5" }
        row.performClick()
        // The picker is expected to close and the label to update only after the posted work runs.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.GONE, speeds.visibility)
        assertEquals("1.5X", speedButton.text.toString())
    }
}
