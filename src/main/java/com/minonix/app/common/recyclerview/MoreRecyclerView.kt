/*
 * Adds a status row after the items of any adapter to drive paged loading. MoreRecyclerView hands
 * the caller's adapter to MoreAdapter, which wraps it, forwards its change events and appends one
 * extra row. The shared state field decides what that row shows: in the normal state, binding the
 * footer switches to loading and asks the LoadListener for the next page, and the caller then
 * reports the outcome through loading(), normal(), empty() or error(). When the wrapped adapter
 * has no items, the empty and error states show a full placeholder row instead of a footer. Set
 * the listener with the two-argument setAdapter before the footer is first bound, or that bind
 * moves to loading without asking for a page.
 */
package com.minonix.app.common.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.minonix.app.R

class MoreRecyclerView : RecyclerView {

    private val moreAdapter = MoreAdapter(this)

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * Installs the adapter through the override below, then stores the listener used by the footer
     * and by the error placeholder.
     */
    fun setAdapter(adapter: Adapter<ViewHolder>?, req: LoadListener) {
        setAdapter(adapter)
        moreAdapter.loadListener = req
    }

    override fun setAdapter(adapter: Adapter<ViewHolder>?) {
        // Clearing first makes RecyclerView drop the views of the old wrapped adapter, because the
        // same MoreAdapter instance is attached again right after.
        super.setAdapter(null)
        moreAdapter.wrappedAdapter = adapter
        super.setAdapter(moreAdapter)
    }

    /**
     * Returns the caller's adapter rather than the wrapper, so code calling getAdapter() sees its
     * own item count without the extra row.
     */
    override fun getAdapter(): Adapter<ViewHolder>? = moreAdapter.wrappedAdapter

    fun refresh() {
        // Does nothing when no listener has been set.
        if (moreAdapter.loadListener != null) moreAdapter.loadListener!!.onRefresh()
    }

    fun loading() {
        moreAdapter.showLoading()
    }

    fun normal() {
        moreAdapter.showNormal()
    }

    fun empty() {
        moreAdapter.showEmpty()
    }

    fun error(msg: String?) {
        // A null message is shown as empty text.
        moreAdapter.showError(msg ?: "")
    }

    /** Wraps the user's adapter and appends a footer row (load more / empty / error). */
    class MoreAdapter(private val recyclerView: MoreRecyclerView) : Adapter<ViewHolder>() {

        var wrappedAdapter: Adapter<ViewHolder>? = null
            set(value) {
                field?.let {
                    it.unregisterAdapterDataObserver(adapterDataObserver)
                    it.onDetachedFromRecyclerView(recyclerView)
                }

                value?.let {
                    it.registerAdapterDataObserver(adapterDataObserver)
                    it.onAttachedToRecyclerView(recyclerView)
                }
                field = value
            }

        /**
         * The layout ids double as view types, so the wrapped adapter's own view types must differ
         * from these three values.
         */
        private val bottomLayoutRes = R.layout.hx_sdk_common_more_recycler_view_item_bottom
        private val emptyLayoutRes = R.layout.hx_sdk_common_more_recycler_view_item_empty
        private val errorLayoutRes = R.layout.hx_sdk_common_more_recycler_view_item_error
        private var state = State.normal
        private var errorMsg = ""

        // Forwards changes of the wrapped adapter to this adapter
        private val adapterDataObserver = object : AdapterDataObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                notifyItemRangeChanged(positionStart, itemCount)
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                notifyItemRangeChanged(positionStart, itemCount, payload)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // The first data rows also bring in the footer row in the normal and loading states.
                val footer = wrappedAdapter?.itemCount == itemCount &&
                    (state == State.normal || state == State.loading)
                // For example, with no rows in the normal state and 10 inserted, the wrapped count
                // equals 10, so 11 rows are announced: the data plus the footer that getItemCount
                // now adds.
                notifyItemRangeInserted(positionStart, if (footer) itemCount + 1 else itemCount)
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                notifyItemRangeRemoved(positionStart, itemCount)
            }
        }

        private fun updateState(newState: State) {
            // Repeating the current state sends no notification.
            if (state == newState) return
            state = newState
            // itemCount is read after the state change, so i is the last row under the new state.
            // With 5 data rows, i is 5 and only the footer is rebound. With no data, switching
            // from normal to empty gives one row and i is 0, so the whole list refreshes because
            // the row count changed.
            val i = itemCount - 1
            if (i > 0) notifyItemChanged(i) else notifyDataSetChanged()
        }

        fun showEmpty() = updateState(State.empty)

        fun showError(msg: String) {
            errorMsg = msg
            updateState(State.error)
        }

        fun showLoading() = updateState(State.loading)

        fun showNormal() = updateState(State.normal)

        // One extra row for the footer, or for the empty/error view when there is no data
        override fun getItemCount(): Int {
            // With 0 items the count is 0 in normal or loading and 1 in empty or error; with 3
            // items it is 4 in every state.
            var i = wrappedAdapter?.itemCount ?: 0
            if (i > 0 || state == State.empty || state == State.error) i++
            return i
        }

        override fun getItemViewType(position: Int): Int {
            val i = wrappedAdapter?.itemCount ?: 0
            return when {
                // Placeholders apply only when there is no data. Otherwise the row at the data
                // count is the footer, and every other row keeps the wrapped adapter's type.
                state == State.empty && i == 0 -> emptyLayoutRes
                state == State.error && i == 0 -> errorLayoutRes
                position == i -> bottomLayoutRes
                else -> wrappedAdapter?.getItemViewType(position)!!
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            when (holder.itemViewType) {
                errorLayoutRes -> (holder as ErrorHolder).bind()
                // The empty row has nothing to bind.
                emptyLayoutRes -> (holder as EmptyHolder)
                bottomLayoutRes -> (holder as LoadMoreHolder).bind()
                else -> wrappedAdapter?.onBindViewHolder(holder, position)
            }
        }

        var loadListener: LoadListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Because view types are layout ids, each built-in holder inflates its type directly;
            // any other type is created by the wrapped adapter.
            return if (viewType == errorLayoutRes) ErrorHolder(
                LayoutInflater.from(parent.context).inflate(errorLayoutRes, parent, false)
            )
            else if (viewType == emptyLayoutRes) EmptyHolder(
                LayoutInflater.from(parent.context).inflate(emptyLayoutRes, parent, false)
            )
            else if (viewType == bottomLayoutRes) LoadMoreHolder(
                LayoutInflater.from(parent.context).inflate(bottomLayoutRes, parent, false)
            )
            else wrappedAdapter?.onCreateViewHolder(parent, viewType)!!
        }

        inner class LoadMoreHolder(itemView: View) : ViewHolder(itemView) {
            private val loadingView = itemView.findViewById<View>(R.id.v_loading)
            private val errorView = itemView.findViewById<TextView>(R.id.v_error)
            private val noMoreView = itemView.findViewById<View>(R.id.v_noMore)

            fun bind() {
                // Setting loading before the callback means a footer bound again while the page
                // loads does not request it twice. The state changes without a notification, and
                // the caller must later call normal(), empty() or error() to allow the next
                // request.
                if (state === State.normal) {
                    state = State.loading
                    loadListener?.onLoadMore()
                }
                // After the step above the state is never normal here, so exactly one of the three
                // views is visible.
                loadingView.visibility = if (state === State.loading) View.VISIBLE else View.GONE
                errorView.visibility = if (state === State.error) View.VISIBLE else View.GONE
                noMoreView.visibility = if (state === State.empty) View.VISIBLE else View.GONE
                errorView.text = errorMsg
            }

            init {
                // Tapping the footer after an error retries loading
                itemView.setOnClickListener {
                    if (state == State.error) {
                        // Returning to normal and rebinding lets bind() move to loading and call
                        // onLoadMore again.
                        state = State.normal; bind()
                    }
                }
            }
        }

        inner class ErrorHolder(itemView: View) : ViewHolder(itemView) {
            private val textView = itemView.findViewById<TextView>(R.id.text)

            fun bind() {
                textView.text = errorMsg
            }

            init {
                // The full-list error placeholder retries through onRefresh rather than loading
                // the next page.
                itemView.setOnClickListener { loadListener?.onRefresh() }
            }
        }

        inner class EmptyHolder(itemView: View) : ViewHolder(itemView)
    }

    abstract class LoadListener {
        var currentPage = 1
        abstract fun onLoadMore()
        abstract fun onRefresh()
        abstract fun onFirstLoad()
    }

    /**
     * normal lets the next footer bind request a page, loading waits for it, error shows errorMsg,
     * and empty marks the end of the data or, with no items, shows the empty view.
     */
    enum class State { normal, loading, error, empty }
}
