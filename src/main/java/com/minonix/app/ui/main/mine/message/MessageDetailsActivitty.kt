/*
 * Shows one message's title, content and time from a MessageBean passed in the launching intent,
 * then asks the server to mark it read while a loading dialog runs. start() puts the bean into the
 * intent and the lazy messageBean reads it back in onCreate.
 */
package com.minonix.app.ui.main.mine.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.minonix.app.R
import com.minonix.app.api.message.MessageRepository
import com.minonix.app.api.message.bean.MessageBean
import app.common.api.dataOrNull
import app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.message_details_activitty.*

/**
 * 消息详情
 */
class MessageDetailsActivitty : BaseActivity() {
    companion object {
        private const val EXTRA_MESSAGE_BEAN = "intent_messageBean"

        fun start(context: Context, messageBean: MessageBean) {
            val intent = Intent(context, MessageDetailsActivitty::class.java)
            intent.putExtra(EXTRA_MESSAGE_BEAN, messageBean)
            // The new-task flag lets start() be called with a non-Activity context such as an
            // application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    private val messageBean by lazy {
        // The cast is non-null, so a missing or mistyped extra throws on first access in onCreate.
        intent.getSerializableExtra(EXTRA_MESSAGE_BEAN) as MessageBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_details_activitty)
        titleBarView.setTitle("消息详情")
        tv_content.text = messageBean.content
        time.text = messageBean.time
        tv_title.text = messageBean.title
        loadingDialog.launchWithLoading(this) {
            markRead()
        }
    }

    suspend fun markRead() {
        // The returned data is discarded; only the call itself matters here.
        MessageRepository.markRead(messageBean.id).dataOrNull()
    }
}
