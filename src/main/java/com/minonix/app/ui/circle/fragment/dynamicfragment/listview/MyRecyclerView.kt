/*
 * Subclasses the renvatec list and renames its hooks. Footer forwards the base adapter's
 * item-layout, view-holder and empty-view callbacks to abstract methods, and the holder classes
 * chain updateView to bind to onBind. A subclass implements those methods and uses Footer's
 * helpers to change and refresh data.
 */
package com.minonix.app.ui.circle.fragment.dynamicfragment.listview

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The circle's paged list under the names its adapters use; the load-more footer and the empty row
 * are the renvatec list's.
 */
open class MyRecyclerView : com.renvatec.sdk.circle.fragment.dynamicfragment.listview.MyRecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    open class Item : BaseItem()

    interface Listener : OnBaseListener

    open class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        open fun bind(context: Context, position: Int) {}

        /**
         * The base class calls updateView, so overriding bind, or onBind in ItemHolder, is enough
         * to fill a row.
         */
        override fun updateView(context: Context, position: Int) = bind(context, position)
    }

    open class ItemHolder(itemView: View) : ViewHolder(itemView) {
        open fun onBind(context: Context, position: Int) {}

        override fun bind(context: Context, position: Int) = onBind(context, position)
    }

    abstract class Footer(listener: Listener) : BaseAdapter(listener) {
        /**
         * Read on every access, so it follows whatever getEmptyLayout returns at that moment.
         */
        override val layout_empty get() = getEmptyLayout()

        abstract fun getItemType(item: Item): Int
        abstract fun getEmptyLayout(): Int
        abstract fun createViewHolderOfType(itemView: View, layoutId: Int): ViewHolder
        abstract fun createItemViewHolder(itemView: View): ViewHolder

        /**
         * The cast needs every item in the adapter to be an Item; anything else throws
         * ClassCastException.
         */
        override fun getItemLayout(item: BaseItem) = getItemType(item as Item)
        override fun getViewHolder(view: View, layout: Int): BaseViewHolder = createViewHolderOfType(view, layout)
        override fun getEmptyViewHolder(itemView: View): BaseViewHolder = createItemViewHolder(itemView)

        /**
         * Adds straight to data with no notify call here; the notify helpers below tell the list
         * about the change.
         */
        fun addItem(item: Item) = data.add(item)
        fun setItems(list: List<Item>) = setData(list)
        fun addItems(list: List<Item>) = addData(list)
        fun notifyItemChangedAt(index: Int) = notifyItemChanged(index)
        fun notifyItemRemovedAt(index: Int) = notifyItemRemoved(index)
        fun notifyDataChanged() = notifyDataSetChanged()
    }
}
