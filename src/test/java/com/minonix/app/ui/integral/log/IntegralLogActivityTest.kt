/*
 * Exercises the credit log screen, whose two ViewPager pages list income and expense entries.
 * Before the screen opens, setup logs in and makes one exchange through IntegralApi, so the
 * expense page has a row to show. The activity is started with an intent carrying
 * intent_operatorId. The test then waits for the balance text and for both fragments before
 * reading each page's RecyclerView.
 */
package com.minonix.app.ui.integral.log

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.renvatec.sdk.pay.api.integral.IntegralApi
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
class IntegralLogActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
        // The exchange runs after the token is saved because it needs an authenticated session; it
        // creates the expense entry that is asserted at the end.
        runBlocking { IntegralApi.exchange(1, 100, 1, 1).data() }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Unlike the idleFor helpers in the other tests, idle runs only tasks that are already due and
     * does not advance the clock. Polling lasts up to 200 rounds with a 25 ms real sleep and
     * returns early once check holds.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun incomeAndExpenseTabsListTheCreditLog() {
        val activity = Robolectric.buildActivity(IntegralLogActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), IntegralLogActivity::class.java).putExtra("intent_operatorId", 1)).setup().get()
        val integral = activity.findViewById<TextView>(R.id.tv_integral)
        // Both conditions are needed: the next assertion reads the balance, and the fragment list
        // is indexed up to 1 further down.
        waitFor { integral.text.isNotEmpty() && activity.supportFragmentManager.fragments.size == 2 }
        assertEquals("20", integral.text.toString())

        // Each fragment's root view is cast to RecyclerView, so each page's layout must be a bare
        // list or the cast throws.
        val pages = activity.supportFragmentManager.fragments.map { it.requireView() as RecyclerView }
        waitFor { pages[0].childCount > 0 }
        val income = pages[0].getChildAt(0)
        assertEquals("每日签到", income.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("+5积分", income.findViewById<TextView>(R.id.tv_integral).text.toString())
        // Switching to the second page can start its load, so the next wait polls that page's
        // rows.
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        waitFor { pages[1].childCount > 0 }
        val expense = pages[1].getChildAt(0)
        assertEquals("兑换 日语单词卡", expense.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("-100积分", expense.findViewById<TextView>(R.id.tv_integral).text.toString())
    }
}
