/*
 * Shows a paged list of circle messages filtered by a type code passed in the launch intent.
 * start() puts the code into the intent, and onCreate sets the title from it and wires
 * pull-to-refresh, list paging, item taps and the clear-all dialog to suspend functions that call
 * CircleApiImpl. Each successful query replaces or appends the adapter data and updates
 * currentPage, the paging state shared by loadMore and loadFirstPage. Marking messages read also
 * calls MessageBus.refreshCounts, so counts shown elsewhere can update.
 */
package com.minonix.app.ui.circle.fragment.messagefragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.circle.message.event.MessageBus
import app.common.api.dataOrNull
import app.network.api.CircleApiImpl
import app.ui.circle.fragment.dialog.ConfirmDialog
import app.ui.listeners.setOnRefreshListener
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.common.view.NetworkStateView

class MessageCircleActivity : BaseActivity() {
    companion object {
        private const val intentMessageTypeKey = "intent_messageType"

        fun start(context: Context, messageType: String) {
            val intent = Intent(context, MessageCircleActivity::class.java)
            intent.putExtra(intentMessageTypeKey, messageType)
            context.startActivity(intent)
        }
    }

    /**
     * Read lazily, once the intent is available. A missing extra falls back to "0", which the
     * queries send as a null type filter.
     */
    private val messageType by lazy {
        intent.getStringExtra(intentMessageTypeKey) ?: "0"
    }
    /**
     * Last page loaded successfully, starting at 1; a next-page request asks for currentPage + 1.
     */
    var currentPage = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_message_activity)
        // Codes outside "0" to "3" leave the title as the layout sets it.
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
        // Pull to refresh reloads the first page
        val refreshView = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        refreshView.setOnRefreshListener(this) {
            loadFirstPage()
        }

        findViewById<TextView>(R.id.tv_delete_message).visibility = View.GONE
        findViewById<TextView>(R.id.tv_delete_message).setOnClickListener {
            ConfirmDialog(
                this, "是否清楚全部消息提示?", "确定",
                block = {
                    loadingDialog.launchWithLoading(this) {
                        updateAllMsgStatus()
                    }
                }
            ).show()
        }

        // Load the next page, or reload the first one, when the list asks for it
        findViewById<CirCleMessageListView>(R.id.cirCleMessageListView).setLoadMore {
            loadingDialog.launchWithLoading(this, isShowLoading = false) {
                loadMore(it)
            }
        }
        findViewById<CirCleMessageListView>(R.id.cirCleMessageListView).setOnclickItem {
            loadingDialog.launchWithLoading(this, isShowLoading = false) {
                markRead(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to this screen reloads page 1 and drops any later
        // pages already shown.
        findViewById<NetworkStateView>(R.id.networkStateView)
                .launch(this) {
                    loadFirstPage()
                }
    }

    /**
     * The update result is discarded; counts are refreshed even when the update returns no data.
     */
    private suspend fun markRead(id: Int) {
        CircleApiImpl.updateMessageStatus(id).dataOrNull()
        MessageBus.refreshCounts()
    }

    suspend fun loadMore(more: Boolean) {
        // Example: with currentPage 3, more = true requests page 4, while more = false requests
        // page 1, and setData is told not to append.
        val targetPage = if (more) currentPage + 1 else 1
        val resp = CircleApiImpl.queryMessages(
            messageType = if (messageType.toInt() == 0) null else messageType.toInt(),
            pageIndex = targetPage,
            pageSize = 20
        ).dataOrNull()
        if (resp != null) {
            // Only advance currentPage on success
            currentPage = targetPage
            findViewById<CirCleMessageListView>(R.id.cirCleMessageListView).getCirleMessageAdapter()
                    .setData(resp, more)
        }
    }

    suspend fun loadFirstPage() {
        // Type 0 is sent as null and any other code as its number, so "2" sends 2; the page size
        // of 20 matches loadMore.
        CircleApiImpl.queryMessages(messageType = if (messageType.toInt() == 0) null else messageType.toInt(), pageIndex = 1, pageSize = 20).dataOrNull()
                ?.let {
                    currentPage = 1
                    findViewById<CirCleMessageListView>(R.id.cirCleMessageListView).getCirleMessageAdapter()
                            .setData(it, false)
                }
    }
//Updates the status of all messages of this type on the server, then reloads the first page.
    private suspend fun updateAllMsgStatus() {
        // The reload and the count refresh run even if this update returns no data.
        CircleApiImpl.updateAllMessagesStatus(messageType.toInt()).dataOrNull()
        loadFirstPage()
        MessageBus.refreshCounts()
    }
}
