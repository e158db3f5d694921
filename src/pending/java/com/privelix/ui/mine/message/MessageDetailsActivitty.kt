/*
 * Shows one message's title, content and time, taken from a serializable extra, and then calls
 * MessageService.readMessage with that message's id. The companion start method writes the extra
 * under the same key that the lazy property reads, so the two must stay in step.
 */
package com.privelix.ui.mine.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.privelix.R
import com.privelix.api.message.MessageService
import com.privelix.api.message.bean.MessageBean
import com.privelix.ui.BaseActivity
import com.privelix.util.doOnAccount
import com.privelix.view.TitleBarView
import f.o.a.c.e.c

class MessageDetailsActivitty:BaseActivity() {
    /**
     * Resolved on first use in onCreate. The cast throws if the extra is missing or is not a
     * MessageBean, so open this screen through start.
     */
    private val messageBean by lazy {
        val messageBean = intent.getSerializableExtra(EXTRA_MESSAGE_BEAN) as MessageBean
        messageBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_details_activitty)
        val titleBarView:TitleBarView = findViewById(R.id.titleBarView)
        titleBarView.setTitle("消息详情")
        val messageDetailsTv:TextView = findViewById(R.id.tv_title)
        messageDetailsTv.text = messageBean.title
        val messageDetContTv:TextView = findViewById(R.id.tv_content)
        messageDetContTv.text = messageBean.content
        val messageTime:TextView = findViewById(R.id.time)
        messageTime.text = messageBean.time


        // The views are filled before this point, so the request runs inside doOnAccount's logic
        // block without delaying the display.
        scope().doOnAccount(
            this,
            logic = {
                update()
            }
        )
    }

    // Sends the request for the shown message and waits for it to finish
    suspend fun update() {
        val request = MessageService.readMessage(messageBean.id)
        request.run {
            c()
        }
    }


    companion object {
        const val EXTRA_MESSAGE_BEAN = "intent_messageBean"
        fun start(context: Context, messageBean:MessageBean) {
            val intent = Intent(context, MessageDetailsActivitty::class.java)
            intent.putExtra(EXTRA_MESSAGE_BEAN, messageBean)
            // NEW_TASK lets callers pass a non-Activity context, such as the application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
