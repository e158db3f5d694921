/*
 * Shows a phone confirmation dialog over a transparent activity, with a message and phone number
 * taken from the intent. NEW_TASK lets the activity start from a non-activity context. Re-login
 * runs the login check and closes the dialog only when the check reports success. Return-home
 * closes it and opens MainActivity. Any dismissal finishes the activity.
 */
package com.minonix.app.elnolix.ui.account

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import app.login.switchmap.PhoneConfirmDialog
import app.ui.base.BaseActivity
import com.minonix.app.elnolix.ui.account.login.LoginActivity
import com.minonix.app.elnolix.ui.main.MainActivity

class ReLoginDialogActivity : BaseActivity() {

    companion object Launcher {
        private const val msgExtraKey = "intent_msg"
        private const val phoneExtraKey = "intent_phone"

        fun start(context: Context, msg: String, phone: String) {
            Intent(context, ReLoginDialogActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(msgExtraKey, msg)
                .putExtra(phoneExtraKey, phone)
                .let(context::startActivity)
        }

    }

    /**
     * A missing extra becomes an empty string rather than null.
     */
    private val msg: String by lazy { intent.getStringExtra(msgExtraKey) ?: ""}
    private val phone: String by lazy { intent.getStringExtra(phoneExtraKey) ?: ""}

    private val dialog by lazy {
        PhoneConfirmDialog(this).apply {
            // Both button paths end through dismiss, so this listener is what closes the activity.
            setOnDismissListener { finish() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fully transparent window background leaves only the dialog visible over the previous
        // screen.
        window.setBackgroundDrawable(ColorDrawable(0x00000000))

        dialog.showConfirm(
            phone, msg,
            "重新登录", "返回首页",
            {
                // Close the dialog only once the login succeeded.
                LoginActivity.LAUNCHER.checkLoginWithSafeDialog(this@ReLoginDialogActivity, false) { isLogin ->
                    if (isLogin) dismiss()
                }
            },
            {
                // Dismissing first triggers finish() through the listener, so this activity does
                // not stay behind MainActivity.
                dismiss()
                startActivity(Intent(this@ReLoginDialogActivity, MainActivity::class.java))
            }
        )
    }
}
