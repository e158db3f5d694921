/*
 * Provides a RecyclerView whose nested adapter keeps one list of items that can end with a footer
 * item driving paged loading. Subclasses map each item to a layout id and build its holder. That
 * id is also the view type, so onCreateViewHolder inflates it directly and sends footer and empty
 * ids to built-in holders. setData replaces the list and addData appends a page, moving the footer
 * back to the end. Binding the footer in its Normal state calls onLoadMore, and loadMoreFailed or
 * a click on a failed footer changes the footer's state.
 */
package com.renvatec.sdk.circle.fragment.dynamicfragment.listview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.circle.R

open class MyRecyclerView:RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * With a null listener, binding a Normal footer still switches it to Loading, but no page is
     * requested.
     */
    abstract class BaseAdapter(private val onBaseListener: OnBaseListener?=null) : Adapter<BaseViewHolder>() {
        open val layout_more = R.layout.my_recycler_view_item_more
        open val layout_empty = R.layout.my_recycler_view_item_empty

        // Only read when a page arrives empty, where it decides whether a NotMore footer is shown.
        open var isEnabledMore = true
        // Gates whether addData and setData keep any footer at all.
        open var isShowNotMore = true

        val data = ArrayList<BaseItem>()

        // One footer instance is reused, so indexOf and remove find it by reference, since
        // MoreItem does not override equals.
        private val moreItem = MoreItem()
        fun loadMoreFailed(){
            moreItem.layoutType = MoreItem.LayoutType.Failed
            notifyItemChanged(data.indexOf(moreItem))
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val context = holder.itemView.context
            holder.updateView(context,position)
        }

        class EmptyItem : BaseItem(){

        }

        open fun getEmptyViewHolder(itemView: View): BaseViewHolder = object : BaseViewHolder(itemView){
            override fun updateView(context: Context, position: Int) {
                super.updateView(context, position)
            }
        }


        abstract fun getViewHolder(view: View,layout: Int): BaseViewHolder

        // Example: data [a, b, More] plus addData([c]) gives [a, b, More, c], then [a, b, c], then
        // [a, b, c, More]. The footer always ends up last. None of the data setters notify the
        // adapter, so the caller must refresh it.
        fun addData(list: List<BaseItem>){
            data.addAll(list)
            if(isShowNotMore){
                data.remove(moreItem)
                if (list.isEmpty()){
                    // An empty page with isEnabledMore false leaves no footer at all.
                    if (isEnabledMore){
                        moreItem.layoutType = MoreItem.LayoutType.NotMore
                        data.add(moreItem)
                    }
                }else{
                    moreItem.layoutType = MoreItem.LayoutType.Normal
                    data.add(moreItem)
                }
            }
        }

        // Must return an id other than layout_more and layout_empty, or the item is routed to the
        // built-in holders.
        abstract fun getItemLayout(item: BaseItem): Int

        // The layout resource id doubles as the view type.
        override fun getItemViewType(position: Int): Int {
            val item = data[position]
            return when(item){
                is MoreItem->{
                    layout_more
                }
                is EmptyItem->{
                    layout_empty
                }
                else->{
                    getItemLayout(item)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // Inflating viewType works because getItemViewType returns layout resource ids.
            val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return when(viewType){
                layout_more->{
                    MoreViewHolder(itemView)
                }
                layout_empty->{
                    getEmptyViewHolder(itemView)
                }
                else->{
                    getViewHolder(itemView,viewType)
                }
            }
        }

        override fun getItemCount(): Int = data.size

        class MoreItem : BaseItem(){
            var layoutType = LayoutType.Normal
            enum class LayoutType{
                Normal,Loading,Failed,NotMore
            }
        }
        inner class MoreViewHolder(itemView: View) : BaseViewHolder(itemView){
            private val normalView = itemView.findViewById<View>(R.id.normalView)
            private val loadingView = itemView.findViewById<View>(R.id.loadingView)
            private val failedView = itemView.findViewById<View>(R.id.failedView)
            private val notMoreView = itemView.findViewById<View>(R.id.notMoreView)
            init {
                // Resetting a failed footer to Normal makes notifyItemChanged rebind it.
                // updateView then switches it to Loading and calls onLoadMore again, retrying the
                // page.
                itemView.setOnClickListener {
                    val position = adapterPosition
                    val item = data[position]
                    if (item is MoreItem){
                        if(item.layoutType == MoreItem.LayoutType.Failed){
                            item.layoutType = MoreItem.LayoutType.Normal
                            notifyItemChanged(position)
                        }
                    }
                }
            }
            override fun updateView(context: Context, position: Int) {
                super.updateView(context, position)
                val item = data[position] as MoreItem
                // Binding the footer in its normal state starts loading the next page.
                if (item.layoutType == MoreItem.LayoutType.Normal){
                    item.layoutType = MoreItem.LayoutType.Loading
                    onBaseListener?.onLoadMore()
                }
                // All four views are hidden first because holders are recycled, so exactly one
                // stays visible for the current state.
                normalView.visibility=View.GONE
                failedView.visibility=View.GONE
                loadingView.visibility=View.GONE
                notMoreView.visibility=View.GONE
                val target = when(item.layoutType){
                    MoreItem.LayoutType.Normal -> normalView
                    MoreItem.LayoutType.Loading -> loadingView
                    MoreItem.LayoutType.Failed -> failedView
                    MoreItem.LayoutType.NotMore -> notMoreView
                }
                target.visibility = View.VISIBLE
            }
        }

        // Replaces everything with the single item, adding neither a footer nor an empty
        // placeholder.
        fun setData(bean: BaseItem) {
            data.clear()
            data.add(bean)
        }

        fun setData(list: List<BaseItem>) {
            data.clear()
            data.addAll(list)
            if (list.isEmpty()) {
                // An empty list shows the placeholder instead of a footer, so onLoadMore is not
                // triggered.
                data.add(emptyItem)
            } else {
                if (isShowNotMore){
                    moreItem.layoutType = MoreItem.LayoutType.Normal
                    data.add(moreItem)
                }
            }
        }

        // Although declared after setData, it is initialized during construction, before any
        // method can run.
        private val emptyItem = EmptyItem()
    }

    open class BaseViewHolder(itemView: View) : ViewHolder(itemView) {

        open fun updateView(context: Context,position: Int) {

        }
    }
    open class BaseItem()

    interface OnBaseListener {
        fun onLoadMore()
    }
}
