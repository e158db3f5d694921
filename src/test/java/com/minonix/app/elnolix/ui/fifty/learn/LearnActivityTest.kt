/*
 * Checks the path from the kana table into the learning screen: tapping the second cell of the
 * table opens LearnActivity on that kana's page. Each screen is built from the intent the previous
 * one started, read through nextStartedActivity, beginning with a plain host Activity that calls
 * TableActivity.launch. The learning screen is then checked for its page count, current page, page
 * content, title and bottom bar. A tap on the bottom bar's fourth child must move the pager.
 */
package com.minonix.app.elnolix.ui.fifty.learn

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.table.TableActivity
import com.minonix.app.elnolix.ui.fifty.table.TableView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class LearnActivityTest {

    @Test
    fun tappingAKanaOfTheTableOpensItsRowOnThatKana() {
        val server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        try {
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            TableActivity.launch(host, 1, "平假名")
            val table = Robolectric.buildActivity(TableActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            var tableView: TableView? = null
            // Polls until the table has at least two children, since the cell at index 1 is tapped
            // next.
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                tableView = table.findViewById(R.id.tableView)
                if ((tableView?.childCount ?: 0) > 1) break
                Thread.sleep(50)
            }
            tableView!!.getChildAt(1).performClick()
            val learn = Robolectric.buildActivity(LearnActivity::class.java, shadowOf(table).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val viewPager = learn.findViewById<ViewPager>(R.id.viewPager)
            assertEquals(5, viewPager.adapter!!.count)
            assertEquals(1, viewPager.currentItem)
            // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
            // fragments, here the page at position 1.
            val page = learn.supportFragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:1")!!
            assertEquals("い", page.requireView().findViewById<TextView>(R.id.tv_kana).text.toString())
            val bar = learn.findViewById<android.view.ViewGroup>(R.id.titleBarView)
            // Only the first TextView in the title bar is checked.
            assertEquals("あ/5行", (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TextView>().first().text.toString())
            val bottom = learn.findViewById<LearnBottomView>(R.id.bottomView)
            assertEquals("い", (bottom.getChildAt(1) as TextView).text.toString())
            // Child 1 showed the kana of page 1, and tapping child 3 is expected to move the pager
            // to page 3.
            bottom.getChildAt(3).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(3, viewPager.currentItem)
        } finally {
            server.stop()
        }
    }
}
