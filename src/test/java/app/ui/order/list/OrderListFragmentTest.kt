/*
 * Logs in a user on a stub server and calls the pay service once in setup, so there is an order to
 * show. It then shows the order list fragment for index 0 in a bare activity. The test waits for
 * the first row, checks its state label, taps its pay button and expects the pay result screen to
 * start with the success flag false.
 */
package app.ui.order.list

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.order.OrderService
import com.minonix.app.R
import com.renvatec.sdk.pay.ui.order.pay.result.PayResultActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class OrderListFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000003", "abc123").data().token })
        // runBlocking makes the pay call finish on the server before the fragment first loads its
        // list.
        runBlocking { OrderService.pay(null, "9.90", 4, "alipay", 0).data() }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Runs up to 200 rounds of: run the main looper tasks that are due, check, then sleep 25 ms,
     * about 5 s in all. idle() does not advance the paused clock, so tasks posted with a delay are
     * not run here. On timeout it returns silently.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun payingAnUnpaidOrderShowsTheUnpaidResult() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = OrderListFragment.newInstance(0)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount > 0 }
        assertEquals("待付款", list.getChildAt(0).findViewById<TextView>(R.id.tv_state).text.toString())

        list.getChildAt(0).findViewById<TextView>(R.id.btn_pay).performClick()
        // Starting the result screen may follow a server reply, so the test polls before taking
        // the intent.
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        val result = shadowOf(host).nextStartedActivity
        assertEquals(PayResultActivity::class.java.name, result.component?.className)
        // The default value is true, so a missing extra also fails this assertion.
        assertFalse(result.getBooleanExtra(PayResultActivity.EXTRA_IS_SUCCESS, true))
    }
}
