/*
 * Checks that an exchange made with credits shows up on the exchange record screen. The test first
 * makes the exchange directly through CreditApiService against the stub. It then opens the screen
 * and expects exactly one row that names the gift and shows -100 credits. Before the test, the
 * stub server starts, app.backend is set and a login token is stored. After the test, the server
 * stops.
 */
package com.minonix.app.elnolix.ui.mine.learningc.record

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
import app.api.response.data as dataOf
import app.credit.api.CreditApiService

@RunWith(RobolectricTestRunner::class)
class RecordActivityTest {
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
     * Runs pending main-looper work and retries check up to 200 times with 25 ms sleeps, returning
     * as soon as it holds.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun listsTheExchangeMadeWithCredits() {
        // runBlocking makes the exchange complete before the screen is built, so the screen's
        // first load already sees it.
        runBlocking { CreditApiService.exchangeCreditWithDelivery(1, 100, 1).dataOf() }
        val activity = Robolectric.buildActivity(RecordActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recordRecycleView)
        waitFor { list.childCount > 0 }
        // The screen must show exactly one row, so the exchange made above is the only record
        // listed.
        assertEquals(1, list.childCount)
        assertEquals("日语单词卡", list.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("-100", list.getChildAt(0).findViewById<TextView>(R.id.tv_credit).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty).visibility)
    }
}
