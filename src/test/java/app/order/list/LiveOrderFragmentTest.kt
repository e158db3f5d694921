/*
 * Logs in a test account and places one order through OrderService against a local BackendServer.
 * It then hosts LiveOrderFragment and taps the third tab. The test expects the pager to move to
 * page 2 with only that tab checked, and the page's list to show exactly one row with the unpaid
 * label. The order is created in @Before, so it already exists when the fragment loads its first
 * data.
 */
package app.order.list

import android.os.Looper
import android.widget.Checkable
import android.widget.LinearLayout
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class LiveOrderFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        // runBlocking waits for the login reply, so the token is saved before the order call and
        // before any screen starts loading.
        UserSession.saveToken(runBlocking { AccountApi.login("13800000003", "abc123").data().token })
        runBlocking { OrderService.pay(null, "9.90", 4, "wechatpay", 0).data() }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Unlike helpers that call idleFor, idle() runs only tasks already due and does not move the
     * looper clock, so delayed posts stay queued. The 25 ms real sleep gives network threads time
     * to deliver.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun theUnpaidTabShowsTheUnpaidOrder() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = LiveOrderFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val tabs = fragment.requireView().findViewById<LinearLayout>(R.id.ll_tab)
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.viewPager)

        tabs.getChildAt(2).performClick()
        waitFor { pager.currentItem == 2 }
        assertEquals(2, pager.currentItem)
        assertTrue((tabs.getChildAt(2) as Checkable).isChecked)
        assertFalse((tabs.getChildAt(0) as Checkable).isChecked)

        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // looks up the page fragment at position 2. The !! throws if that page has not been
        // created yet.
        val list = fragment.childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:2")!!
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount > 0 }
        // @Before placed exactly one order, so any extra row would mean the tab lists orders that
        // are not unpaid.
        assertEquals(1, list.childCount)
        assertEquals("待付款", list.getChildAt(0).findViewById<TextView>(R.id.tv_state).text.toString())
    }
}
