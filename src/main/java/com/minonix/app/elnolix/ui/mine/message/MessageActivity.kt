/*
 * Opens the message screen: start launches it with an explicit Intent, and onCreate only inflates
 * its layout.
 */
package com.minonix.app.elnolix.ui.mine.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ui.base.BaseActivity
import com.minonix.app.R

/**
 * 主页面_我的_消息
 */
class MessageActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MessageActivity::class.java))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // No views are bound here; all content comes from the layout itself.
        setContentView(R.layout.message_activity)
    }
}
