/*
 * Opens the video screen for course 1 of meal 1 and checks its topic list and comment tab. The
 * test registers media info so the player can prepare, then waits for one comment and three rows.
 * It taps the second topic, confirms a dialog if one shows, and waits until the comment tab shows
 * zero. The list is laid out again before checking that the tapped row shows its playing marker.
 */
package com.minonix.app.elnolix.ui.learn.video.special

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {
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
     * Unlike the idleFor loops elsewhere, idle() runs only tasks already due without moving the
     * clock. It tries up to 100 rounds with 50 ms of real sleep, about 5 s, and returns quietly on
     * timeout.
     */
    private fun idleUntil(check: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun listsTheTopicsVideosAndATapPlaysOneWithItsComments() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's ShadowMediaPlayer rejects a data source with no registered media info, so
        // "ccv2" is registered with a 60 000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("ccv2")), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val activity = Robolectric.buildActivity(
            VideoActivity::class.java,
            Intent(app, VideoActivity::class.java).putExtra("intent_courseId", 1).putExtra("intent_mealId", 1)
                .putExtra("intent_title", "五十音").putExtra("intent_mealName", "日语入门套餐")
        ).setup().get()
        // The tab strip's first child holds the tabs; index 1 is the comment tab, whose label
        // carries the count.
        val tabs = activity.findViewById<ViewGroup>(R.id.tabView).getChildAt(0) as ViewGroup
        val commentTab = { (tabs.getChildAt(1) as TextView).text.toString() }
        // The nullable lookup lets the check run before the list exists. It waits for one comment
        // and three adapter items.
        idleUntil { commentTab() == "评论(1)" && activity.findViewById<RecyclerView?>(R.id.recyclerView)?.adapter?.itemCount == 3 }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("评论(1)", commentTab())
        assertEquals(3, list.adapter!!.itemCount)

        // Exact 480×1600 specs and a layout pass attach rows, so getChildAt(1) is the second item.
        // This is repeated below because the data change needs a fresh layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        assertEquals("第2课 か行", list.getChildAt(1).findViewById<TextView>(R.id.tv_name).text.toString())
        list.getChildAt(1).performClick()
        // A confirmation dialog may or may not appear. If one is showing, its positive button is
        // pressed; otherwise the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowAlertDialog.getLatestDialog() as? android.app.AlertDialog)
            ?.takeIf { it.isShowing }
            ?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        // After the tap the comment tab must count zero comments, so the wait ends only once it
        // reads 评论(0).
        idleUntil { commentTab() == "评论(0)" }

        assertEquals("评论(0)", commentTab())
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.tv_playing).visibility)
    }
}
