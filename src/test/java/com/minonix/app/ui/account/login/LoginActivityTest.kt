/*
 * Exercises LoginActivity against a BackendServer in three ways: password login, login with a
 * text-message code the server records, and login for a phone that already has a live session.
 * Each test fills the fields and clicks through the screen, then polls with waitFor until the
 * activity finishes or a dialog or view appears. It then checks what UserSession stored. A login
 * goes through only once the policy box is ticked.
 */
package com.minonix.app.ui.account.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.dialog.safe.SafeLoginDialog
import com.minonix.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Runs up to 200 rounds of idling the main looper, checking and sleeping 25 ms, which is about
     * 5 s of real waiting. It returns quietly when time runs out and leaves the next assertion to
     * report the failure.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun passwordLoginKeepsTheSession() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The text-message test never clicks switch_login, so this click moves the screen to
        // password entry before mima is filled.
        activity.findViewById<TextView>(R.id.switch_login).performClick()
        activity.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        activity.findViewById<EditText>(R.id.mima).setText("123456")
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        // With the policy box unticked, the click only shows a toast and saves no session.
        assertEquals("请勾选用户协议与政策", ShadowToast.getTextOfLatestToast())
        assertFalse(UserSession.isLoggedIn())

        activity.findViewById<ImageView>(R.id.choose_policy).performClick()
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        waitFor { activity.isFinishing }
        assertTrue(UserSession.isLoggedIn())
        assertEquals("13800000001", UserSession.SessionManager.loadPhone())
        // The activity also hands RESULT_OK back to whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun textMessageCodeLogsIn() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<ImageView>(R.id.choose_policy).performClick()
        activity.findViewById<EditText>(R.id.et_phone).setText("13800000003")
        // The field groups the digits 3, 4 and 4 with spaces, while loadPhone later returns the
        // bare number.
        assertEquals("138 0000 0003", activity.findViewById<EditText>(R.id.et_phone).text.toString())
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        // The server keeps each code it sends, so the test reads it back from the server instead
        // of from a phone.
        waitFor { server.lastSmsCode("13800000003") != null }
        val codeView = activity.findViewById<View>(R.id.verif_ycode_view)
        waitFor { codeView.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, codeView.visibility)

        // Filling in the code is enough to log in; no button is pressed before the wait for the
        // activity to finish.
        codeView.findViewById<EditText>(R.id.edit_text_view).setText(server.lastSmsCode("13800000003"))
        waitFor { activity.isFinishing }
        assertTrue(UserSession.isLoggedIn())
        assertEquals("13800000003", UserSession.SessionManager.loadPhone())
    }

    @Test
    fun loginWhileAnotherSessionLivesShowsTheSafeLoginDialog() {
        // Logs the same phone in straight through AccountApi first, so a session already exists
        // when the screen logs in.
        runBlocking { AccountApi.login("13800000002", "123456").data() }
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<ImageView>(R.id.choose_policy).performClick()
        activity.findViewById<TextView>(R.id.switch_login).performClick()
        activity.findViewById<EditText>(R.id.et_phone).setText("13800000002")
        activity.findViewById<EditText>(R.id.mima).setText("123456")
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        waitFor { ShadowDialog.getLatestDialog() is SafeLoginDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("138****0002", dialog.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertFalse(activity.isFinishing)

        dialog.findViewById<TextView>(R.id.btn_ignore).performClick()
        // No wait comes first here, so ignoring the dialog finishes the activity with RESULT_OK
        // inside the click.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
