/*
 * Tests the gift details screen. It loads gift 1 from the stub backend, shows its title and two
 * detail images, and its exchange button starts ExchangeProductActivity with the gift id as
 * intent_id. Before the test, a stub server starts, app.backend is pointed at it and a login token
 * is stored. After the test, the server stops.
 */
package com.minonix.app.elnolix.ui.mine.learningc

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import com.renvatec.sdk.pay.ui.integral.exchange.ExchangeProductActivity

@RunWith(RobolectricTestRunner::class)
class GiftDetailsActivityTest {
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
     * Runs queued main-looper work and returns once check holds. It retries up to 200 times with
     * 25 ms sleeps and gives up without error.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun showsTheGiftAndOpensItsExchange() {
        val intent = Intent(RuntimeEnvironment.getApplication(), GiftDetailsActivity::class.java).putExtra("intent_mealId", 1)
        val activity = Robolectric.buildActivity(GiftDetailsActivity::class.java, intent).setup().get()
        val title = activity.findViewById<TextView>(R.id.gift_details_title)
        val images = activity.findViewById<RecyclerView>(R.id.giftDetailImgView)
        // The title and the images fill in separately and asynchronously, so the wait needs both.
        waitFor { title.text.isNotEmpty() && images.childCount > 0 }
        assertEquals("日语单词卡", title.text.toString())
        // The adapter count is checked instead of childCount, because images outside the laid-out
        // area need not have views.
        assertEquals(2, images.adapter!!.itemCount)

        activity.findViewById<TextView>(R.id.gift_detail_duihuan).performClick()
        // Robolectric records the started intent instead of launching the next screen, so its
        // target and extras can be read here.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ExchangeProductActivity::class.java.name, next.component?.className)
        assertEquals(1, next.getIntExtra("intent_id", 0))
    }
}
