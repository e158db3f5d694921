/*
 * Shows a paged list of messages of one type, which start passes in as a string extra. The type
 * string picks the title bar text, and as an int it is sent to MessageService.getMessageList with
 * a page size of 20. Page 1 loads on every resume and on pull-to-refresh through startData, while
 * the list view's load-more callback goes through LoadMoreData. Both hand their results to the
 * list's messageAdapter and share currentPage as the last page loaded.
 */
package com.privelix.ui.mine.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.response.dataOrNull
import com.renvatec.sdk.common.view.NetworkStateView
import com.privelix.R
import app.ui.listeners.setOnRefreshListener
import com.privelix.net.api.MessageService
import app.ui.base.BaseActivity
import com.privelix.ui.mine.message.view.MessageListView
import com.privelix.view.TitleBarView

class MessageListActivity : BaseActivity() {
    companion object {
        var typeExtraKey = "intent_type"
        fun start(context: Context, type: String) {
            val intent = Intent(context, MessageListActivity::class.java)
            intent.putExtra(typeExtraKey, type)
            context.startActivity(intent)
        }
    }

    var currentPage = 1;

    var date = arrayListOf("1", "2", "3", "4", "5")
    /**
     * Read once, on first access; a missing extra becomes an empty string.
     */
    val type by lazy {
        intent.getStringExtra(typeExtraKey) ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.message_list_activity)

        type?.let {
            // Only "1" and "2" set a title; any other value leaves the layout's title as it is.
            when (it) {
                "1" -> {
                    findViewById<TitleBarView>(R.id.titleBarView).setTitle("课程通知")
                }
                "2" -> {
                    findViewById<TitleBarView>(R.id.titleBarView).setTitle("系统消息")
                }
            }

        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).run {
            this.setOnRefreshListener(this@MessageListActivity) {
                loadingDialog.launchWithLoading(this@MessageListActivity, false) {
                    startData()
                }
            }
        }

        findViewById<MessageListView>(R.id.messageRecycleView).run {
            // The callback's Boolean goes to LoadMoreData: true asks for the next page, false
            // reloads page 1.
            setLoadMore {
                loadingDialog.launchWithLoading(this@MessageListActivity, false) {
                    LoadMoreData(it)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on each return to the foreground, so the list is refetched from page 1 every
        // time.
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            startData()
        }
    }

    /**
     * Always fetches page 1 with 20 items and resets currentPage to 1 when the request succeeds.
     */
    suspend fun startData() {
        val response = MessageService.getMessageList(
                type.toInt(),
                1,
                20
            ).dataOrNull()
        response?.run {
            this@MessageListActivity.currentPage = 1
            findViewById<MessageListView>(R.id.messageRecycleView).messageAdapter.setData(
                this.list,
                false
            )
        }
    }

    suspend fun LoadMoreData(isAdd: Boolean) {
        // With currentPage 3 and isAdd true this requests page 4; an empty page 4 leaves
        // currentPage at 3, so the next load-more asks for page 4 again.
        val page = if (isAdd) currentPage + 1 else 1
        val response = MessageService.getMessageList(
                type.toInt(),
                page,
                20
            ).dataOrNull()
        response?.run {
            // only advance the page when the request returned items
            if (this.list.size > 0) {
                this@MessageListActivity.currentPage = page
            }
            // isAdd goes through to the adapter, so the flag that chose the page also tells
            // setData how to treat the list.
            findViewById<MessageListView>(R.id.messageRecycleView).messageAdapter.setData(
                this.list,
                isAdd
            )
        }
    }
}
