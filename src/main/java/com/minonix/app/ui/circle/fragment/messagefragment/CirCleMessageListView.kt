/*
 * Owns a message adapter with its own row list and a one-shot paging flag. setData replaces or
 * appends rows, and binding the last row while more pages may exist asks the owner for the next
 * page through setLoadMore's block. Tapping a row marks it read, redraws it and passes its id to
 * setOnclickItem's block; the owner reaches setData through getCirleMessageAdapter.
 */
package com.minonix.app.ui.circle.fragment.messagefragment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classwork.model.ClassDynamic
import app.image.loadUrl
import com.minonix.app.R

/** The circle's messages; asks for the next page when the last row shows, and reports a tapped message's id. */
class CirCleMessageListView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private var loadMore: (Boolean) -> Unit = {}
    private var onclickItem: (Int) -> Unit = {}
    private val adapter = CirleMessageAdapter()

    init {
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
    }

    fun setLoadMore(block: (Boolean) -> Unit) {
        loadMore = block
    }

    fun setOnclickItem(block: (Int) -> Unit) {
        onclickItem = block
    }

    fun getCirleMessageAdapter() = adapter

    inner class CirleMessageAdapter : Adapter<ViewHolder>() {
        private val items = ArrayList<ClassDynamic>()
        /**
         * True only after a non-empty page, and cleared as soon as the next page is requested, so
         * one page triggers at most one request.
         */
        private var hasMore = false

        /** more adds a page to the rows; otherwise the rows are replaced. An empty page ends the paging. */
        fun setData(list: List<ClassDynamic>, more: Boolean) {
            if (!more) items.clear()
            items.addAll(list)
            hasMore = list.isNotEmpty()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            object : ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.circle_message_list_item, parent, false)) {}

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val bean = items[position]
            val view = holder.itemView
            view.findViewById<ImageView>(R.id.iv_message_head).loadUrl(bean.imageUrl)
            view.findViewById<TextView>(R.id.tv_message_name).text = bean.studentName
            view.findViewById<TextView>(R.id.tv_message_info).text = bean.messgeInfo
            view.findViewById<TextView>(R.id.tv_message_time).text = bean.dyntime
            // A status of 0 shows the unread dot; any other value hides it.
            view.findViewById<View>(R.id.v_message_unread).visibility = if (bean.status == 0) View.VISIBLE else View.GONE
            view.setOnClickListener {
                // The status is set on the item itself, so the dot stays hidden when the row is
                // rebound later.
                bean.status = 1
                notifyItemChanged(holder.adapterPosition)
                onclickItem(bean.id)
            }
            if (position == items.size - 1 && hasMore) {
                hasMore = false
                // Posted to run after the current pass, since a handler that changes the adapter
                // during onBindViewHolder would be rejected by RecyclerView.
                post { loadMore(true) }
            }
        }
    }
}
