/*
 * Drives the address list screen against a stub backend. Each test starts the server, publishes
 * its URL in the app.backend system property and then logs in, so the login runs only after the
 * property is set. The test reads the first row, deletes it through the confirmation dialog, and
 * checks both the emptied list and the server's delivery list. waitFor idles the main looper
 * between checks, so background results reach the views.
 */
package com.renvatec.sdk.pay.ui.address

import android.app.AlertDialog
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.renvatec.sdk.pay.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class AddressListActivityTest {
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
     * Polls for up to 200 rounds with a 25 ms sleep each, about 5 seconds in all. The return
     * inside repeat leaves waitFor itself, because repeat is inline. On timeout it returns
     * quietly, so the assertion that follows reports the failure.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun deletingTheAddressEmptiesTheList() {
        val activity = Robolectric.buildActivity(AddressListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount > 0 }
        assertEquals("王小明", list.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("北京市北京市海淀区中关村大街 1 号", list.getChildAt(0).findViewById<TextView>(R.id.tv_address).text.toString())

        list.getChildAt(0).findViewById<TextView>(R.id.btn_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { list.childCount == 0 }
        assertEquals(0, list.childCount)
        assertTrue(runBlocking { AccountApi.getDeliveryList().data() }.isEmpty())
    }
}
