/*
 * Covers the product page of the credit shop. After the product's name loads, it checks the stock
 * line, then sets the quantity with the minus and plus buttons. A zero quantity must be refused
 * with a toast, while a quantity of two must open the exchange screen with that count.
 */
package com.renvatec.sdk.pay.ui.integral.exchange

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.renvatec.sdk.pay.R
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
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class ExchangeProductActivityTest {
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
    fun chosenQuantityGoesToTheExchange() {
        val activity = Robolectric.buildActivity(ExchangeProductActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ExchangeProductActivity::class.java)
                .putExtra(ExchangeProductActivity.EXTRA_ID, 1)).setup().get()
        val name = activity.findViewById<TextView>(R.id.tv_name)
        // Each round runs pending main-looper work, and the 25 ms sleep happens only in rounds
        // where the name is still empty. The loop always runs its full 200 rounds.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (name.text.isNotEmpty()) return@repeat
            Thread.sleep(25)
        }
        assertEquals("日语单词卡", name.text.toString())
        assertEquals("库存：20", activity.findViewById<TextView>(R.id.tv_repertory).text.toString())

        val num = activity.findViewById<TextView>(R.id.btn_num)
        activity.findViewById<ImageView>(R.id.btn_sub).performClick()
        // One press of minus brings the counter to 0, the case the exchange button must refuse.
        assertEquals("0", num.text.toString())
        activity.findViewById<TextView>(R.id.btn_exchange).performClick()
        assertEquals("请选择兑换数量", ShadowToast.getTextOfLatestToast())

        activity.findViewById<ImageView>(R.id.btn_add).performClick()
        activity.findViewById<ImageView>(R.id.btn_add).performClick()
        activity.findViewById<TextView>(R.id.btn_exchange).performClick()
        // Robolectric removes each started intent as it is read, so if the zero-quantity click had
        // started a screen, this would return that intent and the count check below would fail.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ExchangeActivity::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra(ExchangeActivity.EXTRA_NUM, 0))
        // The price extra stays 100 at a quantity of 2, so it carries the per-unit price, not the
        // total.
        assertEquals(100, started.getIntExtra(ExchangeActivity.EXTRA_PRICE, 0))
    }
}
