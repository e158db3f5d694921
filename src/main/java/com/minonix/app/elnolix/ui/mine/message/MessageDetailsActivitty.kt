/*
 * Shows one message's text: start puts the text into the Intent under intent_cont, and onCreate
 * reads it back, sets the title bar and writes the text into tv_content.
 */
package com.minonix.app.elnolix.ui.mine.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.privelix.view.TitleBarView

/**
 * 主页面_我的_消息_详情
 */
class MessageDetailsActivitty : BaseActivity() {

    companion object {
        private const val intent_cont = "intent_cont"

        fun start(context: Context, cont: String) {
            context.startActivity(Intent(context, MessageDetailsActivitty::class.java)
                    .apply {
                        putExtra(intent_cont, cont)
                    })
        }
    }

    /**
     * lazy defers reading the extra until onCreate, when the launching Intent is available; a
     * missing extra leaves cont null.
     */
    private val cont: String? by lazy { intent.getStringExtra(intent_cont) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.message_details_activitty)

        //setTitle
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("消息详情")

        findViewById<TextView>(R.id.tv_content).text = cont


    }
}
