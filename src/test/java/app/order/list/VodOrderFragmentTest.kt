/*
 * Places one order and cancels it through OrderService, then hosts VodOrderFragment. The test taps
 * the tab whose label is the cancelled-state text and expects the pager at page 3. The resumed
 * page's list must show exactly that order with its cancelled state. The tab is found by its text,
 * not by index, and the page is found as the resumed child fragment.
 */
package app.order.list

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.order.OrderService
import com.minonix.app.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class VodOrderFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000003", "abc123").data().token })
        runBlocking { OrderService.pay(null, "9.90", 4, "alipay", 0).data() }
        // Takes the first order that getMyOrders(0) returns, which here is the one just placed.
        // Indexing throws if the list comes back empty.
        runBlocking { OrderService.cancelOrder(OrderService.getMyOrders(0).data()[0].orderNo).data() }
    }

    @After
    fun stopServer() = server.stop()

    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly. It returns null when nothing matches, so the !! at the call site fails if the label
     * is missing.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun theCancelledTabShowsTheCancelledOrder() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = VodOrderFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.viewPager)

        find(fragment.requireView().findViewById(R.id.tabView), "已取消")!!.performClick()
        waitFor { pager.currentItem == 3 }
        assertEquals(3, pager.currentItem)

        var list: RecyclerView? = null
        waitFor {
            // Only the page shown in the pager is resumed, so this picks the cancelled tab's page
            // without relying on fragment tags. list is reassigned on each poll, so it always
            // points at the latest view found.
            list = fragment.childFragmentManager.fragments.firstOrNull { it.isResumed }?.view?.findViewById(R.id.recyclerView)
            (list?.childCount ?: 0) > 0
        }
        assertEquals(1, list!!.childCount)
        assertEquals("已取消", list!!.getChildAt(0).findViewById<TextView>(R.id.tv_state).text.toString())
    }
}
