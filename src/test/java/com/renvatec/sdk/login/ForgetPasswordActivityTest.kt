/*
 * Checks the forgotten-password flow on one screen that never signs in first. The same button
 * first refuses an empty phone, then asks the backend for an SMS code, and finally submits the
 * code with the new password twice. The code is read from the server, which records the last code
 * it sent to each number. The screen must finish with RESULT_OK and the phone in its result
 * intent, and a login with the new password must then succeed.
 */
package com.renvatec.sdk.login

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import app.account.api.AccountApi
import app.common.api.data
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
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class ForgetPasswordActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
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
    fun codeAndNewPasswordResetThePassword() {
        val activity = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        // One button drives every step; what a click does depends on which fields are filled.
        val next = activity.findViewById<TextView>(R.id.btn_forgotpwd)
        next.performClick()
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.forgotpwd_phone).setText("13800000003")
        // With only the phone filled, the click asks the server to send a code to that number.
        next.performClick()
        // lastSmsCode stays null until the request arrives, so the test polls until the server has
        // issued a code.
        waitFor { server.lastSmsCode("13800000003") != null }
        activity.findViewById<EditText>(R.id.forgot_pwd_code).setText(server.lastSmsCode("13800000003"))
        activity.findViewById<EditText>(R.id.new_pwd).setText("newpass1")
        activity.findViewById<EditText>(R.id.true_pwd).setText("newpass1")
        // Code and both password fields are now filled, so this click submits the reset.
        next.performClick()
        waitFor { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("13800000003", shadowOf(activity).resultIntent.getStringExtra(ForgetPasswordActivity.PHONE_EXTRA))
        // A login with the new password must return a non-empty token, which shows the server
        // stored the change.
        val token = runBlocking { AccountApi.login("13800000003", "newpass1").data().token }
        assertTrue(token.isNotEmpty())
    }
}
