/*
 * Checks the address edit screen when it is opened with an existing address. The first address
 * from the stub server goes into the intent, and the area button must show its region. An empty
 * name must leave the screen open and the server unchanged, while a new name must close the screen
 * and reach the server.
 */
package com.renvatec.sdk.pay.ui.address

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.renvatec.sdk.pay.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class EditActivityTest {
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
    fun anEmptyNameIsNotSavedAndANewOneIs() {
        val address = runBlocking { AccountApi.getDeliveryList().data() }[0]
        val activity = Robolectric.buildActivity(EditActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EditActivity::class.java)
                .putExtra(EditActivity.INTENT_ADDRESS_BEAN, address)).setup().get()
        assertEquals("北京市北京市海淀区", activity.findViewById<TextView>(R.id.btn_selectArea).text.toString())

        activity.findViewById<EditText>(R.id.et_name).setText("")
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        // No finish is expected here, so this wait runs all 200 rounds, roughly 5 seconds, before
        // the assertion confirms the screen stayed open.
        waitFor { activity.isFinishing }
        assertFalse(activity.isFinishing)
        // The server still holds the old name, so the empty name never changed the stored address.
        assertEquals("王小明", runBlocking { AccountApi.getDeliveryList().data() }[0].name)

        activity.findViewById<EditText>(R.id.et_name).setText("王大明")
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals("王大明", runBlocking { AccountApi.getDeliveryList().data() }[0].name)
    }
}
