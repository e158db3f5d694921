package com.renvatec.sdk.circle.fragment.messagefragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.renvatec.sdk.circle.R
import com.renvatec.sdk.common.view.NetworkStateView

import com.renvatec.sdk.common.network.awaitResult

import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.core.initSwipeRefreshLayout
import com.renvatec.sdk.core.module.data.api.CircleMessageApi
import com.renvatec.sdk.core.module.message.unread.UnreadCountHelper
import com.renvatec.sdk.core.module.widget.dialog.TipsDialog

class MessageCircleActivity : BaseActivity() {

    var currentPage = 1
    private val messageType by lazy { intent.getStringExtra(MessageCircleActivity.messageTypeExtraKey) }


    companion object {
        var messageTypeExtraKey = "intent_messageType"
        fun start(context: Context, messageType: String) {
            val intent = Intent(context, MessageCircleActivity::class.java)
            // This literal must equal messageTypeExtraKey, which the lazy messageType lookup
            // reads.
            intent.putExtra("intent_messageType", messageType)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_activity)
        // Only types "0" to "3" set a title; any other value keeps the layout's title.
        when (messageType) {
            "0" -> {
                findViewById<TextView>(R.id.title_name).text = "消息"
            }
            "1" -> {
                findViewById<TextView>(R.id.title_name).text = "点赞"
            }
            "2" -> {
                findViewById<TextView>(R.id.title_name).text = "评论"
            }
            "3" -> {
                findViewById<TextView>(R.id.title_name).text = "通知"
            }
        }
        findViewById<ImageView>(R.id.message_finish).setOnClickListener {
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).initSwipeRefreshLayout(this@MessageCircleActivity) {
            start()
        }
        with(findViewById<TextView>(R.id.tv_delete_message)) {
            visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_delete_message).setOnClickListener {
            val tipDialog = TipsDialog(this, "是否清楚全部消息提示?", "确定") {
                launcher.launch(this) {
                    updateAllMsgStatus()
                }
            }
            tipDialog.show()

        }
        findViewById<CirCleMessageListView>(R.id.cirCleMessageListView).setLoadMore {
            launcher.launch(this, false) {
                loadmore(it)
            }
        }
        findViewById<CirCleMessageListView>(R.id.cirCleMessageListView).setOnclickItem {
            launcher.launch(this, false) {
              isRead(it)
            }

        }

    }

    /**
     * The list reloads on every resume, so read states changed elsewhere show up on return.
     */
    override fun onResume() {
        super.onResume()
        findViewById<NetworkStateView>(R.id.networkStateView).run {
            launch(this@MessageCircleActivity) {
                start()
            }
        }
    }

    /**
     * This always reloads page 1 and replaces the list. messageType must be a numeric string,
     * because toInt() throws otherwise.
     */
    suspend fun start() {
        // type "0" sends no type filter
        val response = CircleMessageApi.getMessageInfo(
            if (messageType.toInt() == 0) null else messageType.toInt(),
            1, 20
        )
        val messageList = response.awaitResult()
        messageList?.run {
            currentPage = 1
            findViewById<CirCleMessageListView>(R.id.cirCleMessageListView).cirleMessageAdapter.updata(
                this,
                false
            )
        }
    }

    suspend fun loadmore(isAdd: Boolean) {
        // Scrolling asks for the page after currentPage (3 gives 4); a reload restarts at page 1.
        // Pages hold 20 items.
        var nowPage = if (isAdd) {
            currentPage + 1
        } else {
            1
        }
        val response = CircleMessageApi.getMessageInfo(
            if (messageType.toInt() == 0) null else messageType.toInt(),
            nowPage, 20
        )
        val messageList = response.awaitResult()
        messageList?.run {
            // currentPage moves only when a list comes back, so a null result leaves it unchanged
            // and the next scroll asks for the same page again.
            currentPage = nowPage
            findViewById<CirCleMessageListView>(R.id.cirCleMessageListView).cirleMessageAdapter.updata(
                this,
                isAdd
            )
        }
    }

    private suspend fun isRead(id: Int) {
        val response = CircleMessageApi.getReadMessage(id)
        // The response content is not used; the unread count is refreshed once the call completes.
        response.awaitResult()
        UnreadCountHelper.refresh()

    }

    private suspend fun updateAllMsgStatus() {
        val response = CircleMessageApi.clianReadStaus(messageType.toInt())
        response.awaitResult()
        // The list reloads before the unread count is refreshed.
        start()

        UnreadCountHelper.refresh()
    }


}
