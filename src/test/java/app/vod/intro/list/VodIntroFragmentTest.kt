/*
 * Adds an intro fragment to VodActivity, started with live id 3, and feeds it two videos directly
 * through showVideoList. It checks the count label and the section label of the second card, and
 * that tapping that card starts the video player. It then checks that the all-videos button swaps
 * the list from a linear to a grid layout. Last, it checks that the download button adds a
 * download fragment to the activity.
 */
package app.vod.intro.list

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.learn.directory.DownloadFragment
import app.minonix.api.model.HistoryLive
import com.minonix.app.R
import com.minonix.app.elnolix.player.video.VideoPlayerActivity
import com.minonix.app.elnolix.ui.learn.live.vod.VodActivity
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
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class VodIntroFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun cardsPlaySwitchToAGridAndOpenTheDownloadList() {
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(VodActivity::class.java, Intent(app, VodActivity::class.java).putExtra("intent_liveId", 3)).setup().get()
        val fragment = VodIntroFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Runs pending main looper work so the activity and fragment have settled before data is
        // pushed.
        shadowOf(Looper.getMainLooper()).idle()
        // The data is supplied by hand rather than through the server, so the checks below depend
        // only on these two entries. The last argument, 3, matches the live id in the intent.
        fragment.showVideoList(listOf(HistoryLive("31", "餐厅点餐（上）", "00:28:00"), HistoryLive("32", "餐厅点餐（下）", "00:30:00")), "日语入门套餐", "直播：餐厅点餐", 3)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The count label reflects the two entries passed in.
        assertEquals("共2节", fragment.requireView().findViewById<TextView>(R.id.tv_update).text.toString())

        // The list is measured and laid out so both cards exist as children, and getChildAt(1) is
        // the second card.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1600)
        // The label for index 1 carries the number 2, so section numbering starts at 1.
        assertEquals("第2节", list.getChildAt(1).findViewById<TextView>(R.id.tv_section).text.toString())
        list.getChildAt(1).performClick()
        val played = shadowOf(host).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, played.component!!.className)

        // GridLayoutManager is itself a subclass of LinearLayoutManager, so the first check is
        // needed to prove the list is not already a grid.
        assertTrue(list.layoutManager !is GridLayoutManager && list.layoutManager is LinearLayoutManager)
        fragment.requireView().findViewById<View>(R.id.btn_videoAll).performClick()
        assertTrue(list.layoutManager is GridLayoutManager)

        fragment.requireView().findViewById<View>(R.id.btn_download).performClick()
        // Idling lets a posted fragment transaction commit before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(host.supportFragmentManager.fragments.any { it is DownloadFragment })
    }
}
