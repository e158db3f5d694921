/*
 * Exercises the exchange confirmation screen for product 1, at quantity 1 and 100 credits each.
 * Once the balance loads, it checks the balance, the total and the default address. It then
 * confirms the exchange and reads the new balance back from the server.
 */
package com.renvatec.sdk.pay.ui.integral.exchange

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.renvatec.sdk.pay.R
import com.renvatec.sdk.pay.api.integral.IntegralApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class ExchangeActivityTest {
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
     * Same polling as the other screen tests: up to 200 rounds of idling the main looper and
     * sleeping 25 ms, returning early once the check passes.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun exchangingSpendsTheCreditsAndShipsToTheDefaultAddress() {
        val activity = Robolectric.buildActivity(ExchangeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ExchangeActivity::class.java)
                .putExtra(ExchangeActivity.EXTRA_ID, 1).putExtra(ExchangeActivity.EXTRA_NAME, "日语单词卡")
                .putExtra(ExchangeActivity.EXTRA_NUM, 1).putExtra(ExchangeActivity.EXTRA_PRICE, 100)).setup().get()
        val creditSum = activity.findViewById<TextView>(R.id.tv_creditSum)
        // The balance text stays empty until the loaded value has been posted through the main
        // looper, so the wait keys on it being non-empty.
        waitFor { creditSum.text.isNotEmpty() }
        assertEquals("120积分", creditSum.text.toString())
        assertEquals("100积分", activity.findViewById<TextView>(R.id.tv_total).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tv_address).text.contains("中关村大街 1 号"))

        activity.findViewById<TextView>(R.id.btn_exchange).performClick()
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // Worked number: a balance of 120 credits minus a total of 100 leaves 20, which the server
        // now reports for the same product.
        assertEquals(20, runBlocking { IntegralApi.toExchange(1).data() }.creditSum)
    }
}
