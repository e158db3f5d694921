/*
 * Opens the order detail screen for order 1, paid through the alipay channel, and waits for the
 * order to load. It checks the order number, state, payment label and the visible pay-time row. It
 * then taps the meal detail button and checks that the product page opens for meal 1.
 */
package com.renvatec.sdk.pay.ui.order.detail

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.renvatec.sdk.pay.R
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity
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

@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun showsThePaidOrderAndOpensItsMeal() {
        val activity = Robolectric.buildActivity(OrderDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java)
                .putExtra(OrderDetailActivity.EXTRA_ORDER_ID, 1)
                .putExtra(OrderDetailActivity.EXTRA_PAY_CHANNAL, "alipay")).setup().get()
        val orderNum = activity.findViewById<TextView>(R.id.tv_orderNum)
        // Rounds idle the main looper and sleep 25 ms only while the order number is empty, and
        // the loop itself runs all 200 rounds.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (orderNum.text.isNotEmpty()) return@repeat
            Thread.sleep(25)
        }
        assertEquals("NO202400010001", orderNum.text.toString())
        assertEquals("已完成", activity.findViewById<TextView>(R.id.tv_state).text.toString())
        // The channel extra is the code string "alipay", while the screen must show its display
        // label instead.
        assertEquals("支付宝", activity.findViewById<TextView>(R.id.tv_payType).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.v_payTime).visibility)

        activity.findViewById<View>(R.id.btn_mealDetail).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, started.component!!.className)
        // 0 is the default here, so a missing meal id extra fails this check.
        assertEquals(1, started.getIntExtra(ProductDetailActivity.MEAL_ID_EXTRA, 0))
    }
}
