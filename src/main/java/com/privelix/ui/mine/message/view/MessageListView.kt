/*
 * RecyclerView that lists MessageBean rows vertically through its own adapter. Callers page it by
 * passing each page to messageAdapter.setData and registering setLoadMore, whose block gets true
 * when scrolling stops at the bottom.
 */
package com.privelix.ui.mine.message.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tree.SimpleAdapter
import com.minonix.app.api.message.bean.MessageBean
import com.privelix.R

/** The messages, one row each; scrolling to the end asks for the next page. */
class MessageListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    class MessageAdapter : SimpleAdapter<MessageBean>() {
        /** Replaces the rows, or with [isAdd] appends [list] to them. */
        fun setData(list: List<MessageBean>, isAdd: Boolean) {
            // Appending submits the old rows followed by the page: 20 rows plus a page of 10
            // submit 30 rows.
            submitList(if (isAdd) currentList + list else list)
        }
    }

    /**
     * Public so callers can feed pages straight into the adapter.
     */
    val messageAdapter = MessageAdapter().apply {
        addItemType(MessageBean::class.java, R.layout.message_list_item) { item: MessageBean ->
            findViewById<TextView>(R.id.tv_title).text = item.title
            findViewById<TextView>(R.id.tv_content).text = item.content
            findViewById<TextView>(R.id.tv_time).text = item.time
        }
    }

    init {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        adapter = messageAdapter
    }

    /**
     * Each call adds another listener, so registering twice calls both blocks at every stop at the
     * end.
     */
    fun setLoadMore(block: (isAdd: Boolean) -> Unit) {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(1) is false once the list cannot move further down, and the
                // check runs only when scrolling settles, so one stop at the end gives one call.
                if (newState == SCROLL_STATE_IDLE && !canScrollVertically(1)) block(true)
            }
        })
    }
}
