package app.tree

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter without subclasses: each item type is registered with its layout and a
 * bind block that runs with the item's view as receiver. An item takes the first registered type
 * that it is an instance of.
 */
open class SimpleAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class ItemType<T>(
        val cls: Class<*>,
        val layoutId: Int,
        val onBind: View.(item: T, holder: RecyclerView.ViewHolder) -> Unit
    )

    private val itemTypes = mutableListOf<ItemType<T>>()

    var currentList: List<T> = emptyList()
        private set

    @Suppress("UNCHECKED_CAST")
    fun <R : T> addItemType(cls: Class<R>, layoutId: Int, onBind: View.(item: R) -> Unit): SimpleAdapter<T> =
        addHolderItemType(cls, layoutId) { item, _ -> onBind(item) }

    @Suppress("UNCHECKED_CAST")
    fun <R : T> addHolderItemType(
        cls: Class<R>,
        layoutId: Int,
        onBind: View.(item: R, holder: RecyclerView.ViewHolder) -> Unit
    ): SimpleAdapter<T> {
        itemTypes.add(ItemType(cls, layoutId) { item, holder -> onBind(item as R, holder) })
        return this
    }

    /** Shows [list]; [commitCallback] runs once the views have been told. */
    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<T>?, commitCallback: (() -> Unit)? = null) {
        currentList = list?.toList() ?: emptyList()
        notifyDataSetChanged()
        commitCallback?.invoke()
    }

    override fun getItemCount(): Int = currentList.size

    override fun getItemViewType(position: Int): Int {
        val item = currentList[position]
        val index = itemTypes.indexOfFirst { it.cls.isInstance(item) }
        check(index >= 0) { "No item type registered for ${item?.let { it::class.java.name }}" }
        return index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(itemTypes[viewType].layoutId, parent, false)
        ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        itemTypes[holder.itemViewType].onBind(holder.itemView, currentList[position], holder)
    }
}
