/*
 * Logs in as a third account and creates an unpaid order through OrderService.pay before the
 * screen opens. It checks that the first row of the first tab in OrderListActivity shows that
 * order as awaiting payment, and that its cancel button turns it to cancelled. The server must
 * then return exactly one order for getMyOrders(2).
 */
package com.minonix.app.ui.order.list

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
class OrderListActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000003", "abc123").data().token })
        // The order is created during setup so the list has a row to show on its first load.
        runBlocking { OrderService.pay(null, "9.90", 4, "alipay", 0).data() }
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

    @Test
    fun cancellingAnUnpaidOrder() {
        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        // The list comes from the first fragment the manager holds, which the test treats as the
        // tab showing all orders.
        val all = activity.supportFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The wait is on laid-out child rows, not the adapter count, because the row views are
        // read directly.
        waitFor { all.childCount > 0 }
        val row = all.getChildAt(0)
        assertEquals("新人体验课", row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("待付款", row.findViewById<TextView>(R.id.tv_state).text.toString())

        row.findViewById<TextView>(R.id.btn_cancel).performClick()
        // The safe calls keep the check false while the row is being rebound, instead of throwing.
        waitFor { all.getChildAt(0)?.findViewById<TextView>(R.id.tv_state)?.text == "已取消" }
        assertEquals("已取消", all.getChildAt(0).findViewById<TextView>(R.id.tv_state).text.toString())
        // The server state is checked too, so a change made only in the UI would not pass.
        assertEquals(1, runBlocking { OrderService.getMyOrders(2).data() }.size)
    }
}
