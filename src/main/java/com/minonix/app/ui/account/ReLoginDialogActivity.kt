/*
 * Shows a re-login prompt as a see-through activity that can be started from any context with a
 * message and a phone number. Confirming opens the login screen for a result and closes the prompt
 * only if login succeeded. Cancelling closes the prompt and opens the main screen. Any dismissal
 * of the dialog also finishes this activity.
 */
package com.minonix.app.ui.account

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import app.dialog.safe.SafeLoginDialog
import app.ui.base.BaseActivity
import com.minonix.app.ui.account.login.LoginActivity
import com.minonix.app.ui.main.MainActivity

class ReLoginDialogActivity : BaseActivity() {

    /**
     * A missing extra becomes an empty string, so the dialog never receives null text.
     */
    private val msg by lazy { intent.getStringExtra(EXTRA_MSG)?:"" }
    private val phone by lazy { intent.getStringExtra(EXTRA_PHONE)?:"" }

    private val dialog by lazy {
        SafeLoginDialog(this).apply {
            // Tying dismissal to finish() keeps the activity from lingering invisibly once the
            // prompt is gone.
            setOnDismissListener { this@ReLoginDialogActivity.finish() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A color value of 0 makes the window transparent, so only the dialog is visible over the
        // previous screen.
        window.setBackgroundDrawable(ColorDrawable(0))
        dialog.showConfirm(phone,msg,"重新登录","取消",{
            // A failed or abandoned login leaves the prompt open, so the user can retry or cancel.
            LoginActivity.startForResult(this@ReLoginDialogActivity,false){ isLogin->
                if(isLogin){
                    dismiss()
                }
            }
        },{
            dismiss()
            startActivity(Intent(this@ReLoginDialogActivity,MainActivity::class.java))
        })
    }

    companion object{
        private const val EXTRA_MSG = "intent_msg"
        private const val EXTRA_PHONE = "intent_phone"
        fun start(context: Context,msg:String,phone:String){
            val intent = Intent(context, ReLoginDialogActivity::class.java).apply {
                // This flag is needed when the context is not an activity, for example an
                // application context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(EXTRA_MSG,msg)
                putExtra(EXTRA_PHONE,phone)
            }
            context.startActivity(intent)
        }
    }

}
