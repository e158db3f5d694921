/*
 * Drives the order payment screen from an intent listing one meal, with one name, one price and no
 * course ids. The test picks the alipay button, submits, and waits for the pay result screen to
 * open. The order the server then lists for this account is checked for its pay type and product
 * id.
 */
package com.renvatec.sdk.pay.ui.order.pay

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.order.OrderService
import com.renvatec.sdk.pay.R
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class OrderPayActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        // This test logs in with a different account from the address and shop tests, and it
        // expects exactly one order for it after a single submit.
        UserSession.saveToken(runBlocking { AccountApi.login("13800000003", "abc123").data().token })
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun submittingCreatesAnUnpaidOrderAndShowsTheUnpaidResult() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderPayActivity::class.java)
            .putExtra(OrderPayActivity.EXTRA_MEAL_ID, 4)
            .putExtra(OrderPayActivity.EXTRA_NAME_LIST, arrayOf("新人体验课"))
            .putExtra(OrderPayActivity.EXTRA_COURSE_ID_LIST, intArrayOf())
            .putExtra(OrderPayActivity.EXTRA_PRICE_LIST, arrayOf("9.90"))
            .putExtra(OrderPayActivity.EXTRA_COURSE_HOUR, 2)
        val activity = Robolectric.buildActivity(OrderPayActivity::class.java, intent).setup().get()
        assertEquals("9.90", activity.findViewById<TextView>(R.id.tv_price).text.toString())

        activity.findViewById<android.view.View>(R.id.btn_zfbPay).performClick()
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        var result: Intent? = null
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The elvis keeps the first captured intent, because reading nextStartedActivity
            // removes it from Robolectric's queue and a later round would read null.
            result = result ?: shadowOf(activity).nextStartedActivity
            if (result != null) return@repeat
            Thread.sleep(25)
        }
        assertEquals(PayResultActivity::class.java.name, result!!.component!!.className)
        // The default of true means a missing extra would also fail, so the screen must state
        // explicitly that payment did not succeed.
        assertFalse(result!!.getBooleanExtra(PayResultActivity.EXTRA_IS_SUCCESS, true))

        val orders = runBlocking { OrderService.getMyOrders(0).data() }
        assertEquals(1, orders.size)
        assertEquals("alipay", orders[0].payType)
        assertEquals(4, orders[0].productId)
    }
}
