/*
 * Checks that the report screen of meal 1 shows one pager page per unit. The test polls until the
 * pager holds two pages and some page has rows. It then checks the first page's row and that its
 * empty view is hidden. Finally it moves to the second page and waits for that page's zero-test
 * row.
 */
package com.minonix.app.elnolix.ui.learn.report

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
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
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LearnReportActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Returns "title text" for each attached row of a page's list. It returns an empty list while
     * the fragment has no view, so it can be polled before the page exists.
     */
    private fun rows(page: Fragment): List<String> {
        val list = page.view?.findViewById<RecyclerView>(R.id.learn_report_recycleView) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.tv_title).text.toString() + " " + it.findViewById<TextView>(R.id.tv_text).text
        }
    }

    /**
     * Polls up to 200 rounds of 50 ms looper time and 25 ms real sleep, and returns quietly on
     * timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun eachUnitOfTheMealHasAPageWithItsReport() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LearnReportActivity::class.java).putExtra("intent_id", "1")
        val activity = Robolectric.buildActivity(LearnReportActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // A page can exist while its list is still empty, so the wait also requires rows in at
        // least one fragment.
        waitFor { pager.adapter?.count == 2 && activity.supportFragmentManager.fragments.any { rows(it).isNotEmpty() } }
        // The fragment list is read once. pages[0] and pages[1] are taken to be the first and
        // second units in pager order.
        val pages = activity.supportFragmentManager.fragments
        assertEquals(listOf("第一单元 假名 测试1次，最高75分"), rows(pages[0]))
        assertEquals(View.GONE, pages[0].requireView().findViewById<View>(R.id.empty).visibility)

        // Selecting page 1 lets its list load. A unit with no tests still gets a row, showing 0
        // tests and a top score of 0.
        pager.currentItem = 1
        waitFor { rows(pages[1]).isNotEmpty() }
        assertEquals(listOf("第二单元 问候语 测试0次，最高0分"), rows(pages[1]))
    }
}
