/*
 * Runs DownloadActivity against a local BackendServer and checks that it lists two voice packs,
 * both not downloaded. Pressing the first row's action button must turn that row to downloaded
 * while the second row stays unchanged. The backend url reaches the app through the "app.backend"
 * system property, set before the activity is built. The server is stopped in finally even if an
 * assertion fails.
 */
package com.minonix.app.elnolix.ui.fifty.download

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class DownloadActivityTest {

    /**
     * Up to 100 rounds of draining the main looper, 50 ms apart; returns without error on timeout.
     */
    private fun idleUntil(check: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun listsTheVoicePacksAndDownloadsOne() {
        val server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        try {
            val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
            val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
            idleUntil { recyclerView.childCount == 2 }
            val row = recyclerView.getChildAt(0)
            assertEquals("五十音图", row.findViewById<TextView>(R.id.tv_name).text.toString())
            assertEquals("未下载", row.findViewById<TextView>(R.id.tv_state).text.toString())

            row.findViewById<TextView>(R.id.btn_action).performClick()
            // Waits until the first row's status text changes, reading the row again each round
            // since it may be rebound.
            idleUntil { recyclerView.getChildAt(0).findViewById<TextView>(R.id.tv_state).text.toString() == "已下载" }
            assertEquals("已下载", recyclerView.getChildAt(0).findViewById<TextView>(R.id.tv_state).text.toString())
            assertEquals("未下载", recyclerView.getChildAt(1).findViewById<TextView>(R.id.tv_state).text.toString())
        } finally {
            server.stop()
        }
    }
}
