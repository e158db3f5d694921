/*
 * Drives the nickname edit screen through a refused empty submit and then a successful save. It
 * confirms the new name by reading the profile back from the stub backend through
 * AccountApi.getMyCenter. The stub server and login token are set up before the test, and the
 * server is stopped after it.
 */
package com.minonix.app.elnolix.ui.mine

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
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
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class ModifyUserNameActivityTest {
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
    fun emptyNameIsRefusedAndANewNameIsSaved() {
        // The screen pre-fills the field from the intent_name extra, as the next assertion checks.
        val intent = Intent(RuntimeEnvironment.getApplication(), ModifyUserNameActivity::class.java)
            .putExtra("intent_name", "old")
        val activity = Robolectric.buildActivity(ModifyUserNameActivity::class.java, intent).setup().get()
        val field = activity.findViewById<EditText>(R.id.et_nickname)
        assertEquals("old", field.text.toString())

        // An empty name must be rejected on the spot with a toast, and the screen must stay open.
        field.setText("")
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        assertEquals("请输入要修改的用户名", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        field.setText("小红")
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        // Waits for the save request to answer and the screen to finish itself. Once the screen is
        // finishing, the remaining passes skip the sleep.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) return@repeat
            Thread.sleep(25)
        }
        assertTrue(activity.isFinishing)
        // Reads the profile back from the server, so the test proves the name was stored and not
        // only that the screen closed.
        assertEquals("小红", runBlocking { AccountApi.getMyCenter().data() }.user.nickname)
    }
}
