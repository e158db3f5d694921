/*
 * Opens the product detail page for meal 1, waits for its title to load, and checks the title and
 * the purchase count. It then presses buy: the dialog that appears names two lessons, and
 * confirming it starts the order payment screen with the meal id and the course ids 1 and 3.
 */
package com.renvatec.sdk.pay.ui.product.detail

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.renvatec.sdk.pay.R
import com.renvatec.sdk.pay.ui.order.pay.OrderPayActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class ProductDetailActivityTest {
    private lateinit var server: BackendServer
    // Screens that observe the app-wide login event, closed after each test so that a later
    // test's login does not make them reload.
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000003", "abc123").data().token })
    }

    @After
    fun stopServer() {
        // Closing runs before server.stop(), so no screen from this test is still alive when the
        // next test starts its own server and logs in.
        screens.forEach { it.close() }
        server.stop()
    }

    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun buyingTheRecommendedCoursesOpensOrderPay() {
        val activity = Robolectric.buildActivity(ProductDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java)
                .putExtra(ProductDetailActivity.MEAL_ID_EXTRA, 1)).also { screens += it }.setup().get()
        val title = activity.findViewById<TextView>(R.id.tv_title)
        waitFor { title.text.isNotEmpty() }
        assertEquals("日语入门套餐", title.text.toString())
        assertEquals("129人已购买", activity.findViewById<TextView>(R.id.tv_peopleNum).text.toString())

        activity.findViewById<TextView>(R.id.btn_buy).performClick()
        // The dialog is read right after the click with no waiting, so the buy button must show it
        // synchronously.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("第1课 あ行,第3课 问候语", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        dialog.findViewById<TextView>(R.id.btn_ok).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OrderPayActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra(OrderPayActivity.EXTRA_MEAL_ID, 0))
        // assertArrayEquals compares position by position, so the ids must arrive as 1 then 3, in
        // that order.
        assertArrayEquals(intArrayOf(1, 3), started.getIntArrayExtra(OrderPayActivity.EXTRA_COURSE_ID_LIST))
    }
}
