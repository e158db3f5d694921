/*
 * Hands DownloadFragment two video items through its arguments and presses download-all. It checks
 * the counter, the finished download records and the saved file sizes, then the button that opens
 * the download screen. Downloads run off the main thread, so the test polls the download records
 * rather than the views.
 */
package app.learn.directory

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.download.db.DownloadItem
import com.minonix.app.R
import com.minonix.app.elnolix.ui.download.DownloadActivity
import com.minonix.app.elnolix.ui.learn.live.vod.DownloadListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun downloadAllFetchesEveryVideoAndCountsThem() {
        // The two items differ only in video id and title, and those ids are what the download
        // records must carry, in this order.
        val list = arrayListOf(
            DownloadListView.Item("日语入门套餐", listOf("五十音"), "ccv1", "第1课 あ行"),
            DownloadListView.Item("日语入门套餐", listOf("五十音"), "ccv2", "第2课 か行")
        )
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, DownloadFragment().apply { arguments = DownloadFragment.createArguments(list) }).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // Before anything is queued, the counter is hidden.
        assertEquals(View.GONE, host.findViewById<View>(R.id.tv_downloadNum).visibility)

        host.findViewById<View>(R.id.btn_downloadAll).performClick()
        // Right after the click, and before any download finishes, the counter already shows the
        // number queued: 2.
        assertEquals("2", host.findViewById<TextView>(R.id.tv_downloadNum).text.toString())
        // Polls up to 100 times at 50 ms until both records exist and every one is marked
        // finished.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (DownloadItem.all().size == 2 && DownloadItem.all().all { it.isFinish }) break
            Thread.sleep(50)
        }
        val items = DownloadItem.all()
        assertEquals(listOf("ccv1", "ccv2"), items.map { it.videoId })
        // Each saved file must be exactly 256 * 1024 = 262144 bytes.
        assertTrue(items.all { it.isFinish && File(it.path).length() == 256 * 1024L })

        host.findViewById<View>(R.id.btn_openDownload).performClick()
        assertEquals(DownloadActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
