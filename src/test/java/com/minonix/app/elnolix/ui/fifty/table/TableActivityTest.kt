/*
 * Opens TableActivity through TableActivity.launch from a plain host activity, against a local
 * BackendServer. It checks that the pager gets one tab per row of the chosen type and that the
 * first row's table lists its kana with romaji. The loop waits until the table has both adapter
 * items and laid-out children, since the cells are read through getChildAt.
 */
package com.minonix.app.elnolix.ui.fifty.table

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class TableActivityTest {

    @Test
    fun rowsOfTheTypeBecomeTabsAndTheFirstRowShowsItsKana() {
        val server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        try {
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            TableActivity.launch(host, 1, "平假名")
            val activity = Robolectric.buildActivity(TableActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            val viewPager = activity.findViewById<ViewPager>(R.id.viewPager)
            var table: TableView? = null
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                table = activity.findViewById(R.id.tableView)
                // The elvis operator binds tighter than the comparison, so each side reads as
                // "count or 0, greater than 0".
                if ((table?.adapter?.itemCount ?: 0) > 0 && table?.childCount ?: 0 > 0) break
                Thread.sleep(50)
            }
            assertEquals(2, viewPager.adapter!!.count)
            assertEquals(5, table!!.adapter!!.itemCount)
            // tv_text1 holds the kana and tv_text2 its romanisation, per the expected あ and a.
            assertEquals("あ", table.getChildAt(0).findViewById<TextView>(R.id.tv_text1).text.toString())
            assertEquals("a", table.getChildAt(0).findViewById<TextView>(R.id.tv_text2).text.toString())
        } finally {
            server.stop()
        }
    }
}
