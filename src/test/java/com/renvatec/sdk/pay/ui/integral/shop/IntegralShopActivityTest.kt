/*
 * Checks the credit shop front page. After the balance and the goods list both load, it checks the
 * balance, the item count and the first item's name. It then opens the rules dialog and taps the
 * first item to reach the product page. Finally it spends credits through the API and posts an
 * event on the app's event bus, expecting the on-screen balance to reload.
 */
package com.renvatec.sdk.pay.ui.integral.shop

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.dialog.integral.rules.IntegralRulesDialog
import com.renvatec.sdk.pay.R
import com.renvatec.sdk.pay.api.integral.IntegralApi
import com.renvatec.sdk.pay.event.EventBusHelper
import com.renvatec.sdk.pay.ui.integral.exchange.ExchangeProductActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class IntegralShopActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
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
    fun showsBalanceGoodsAndRulesAndReloadsAfterAnExchange() {
        val activity = Robolectric.buildActivity(IntegralShopActivity::class.java).setup().get()
        val integral = activity.findViewById<TextView>(R.id.tv_integral)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The wait covers both the balance text and the rendered rows, so no assertion below runs
        // before its view is filled.
        waitFor { integral.text.isNotEmpty() && list.childCount > 0 }
        assertEquals("120", integral.text.toString())
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("日语单词卡", list.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())

        activity.findViewById<TextView>(R.id.btn_rule).performClick()
        waitFor { ShadowDialog.getLatestDialog() is IntegralRulesDialog }
        assertEquals("1.每天签到得 5 积分\n2.每次得 2 积分",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString())

        list.getChildAt(0).performClick()
        // Tapping a row starts the product page at once, and the started intent carries the item's
        // id, 1 for the first row.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ExchangeProductActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra(ExchangeProductActivity.EXTRA_ID, 0))

        // The exchange goes straight to the server, not through the screen, and the balance is
        // expected to move from 120 to 20 only after the event below is posted.
        runBlocking { IntegralApi.exchange(1, 100, 1, 1).data() }
        EventBusHelper.getBUS().postEvent(1)
        waitFor { integral.text.toString() == "20" }
        assertEquals("20", integral.text.toString())
    }
}
