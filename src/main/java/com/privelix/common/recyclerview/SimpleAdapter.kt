/*
 * setData copies the given list into the adapter's own list and calls notifyDataSetChanged, so
 * later changes to the caller's list do not show. bind and addLayout both return the adapter for
 * chaining; setCacheEnabled only returns it.
 */
package com.privelix.common.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** One layout for every item; the bind block runs on the item view with the item and its position. */
class SimpleAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This starts at 0, so bind must be called before any row view is inflated.
     */
    private var layoutId = 0
    private var onBind: View.(T, Int) -> Unit = { _, _ -> }
    private val data = arrayListOf<T>()

    fun bind(layoutId: Int, onBind: View.(data: T, position: Int) -> Unit) = apply {
        this.layoutId = layoutId
        this.onBind = onBind
    }

    fun addLayout(layoutId: Int, onBind: View.(data: T, position: Int) -> Unit) = bind(layoutId, onBind)

    fun setCacheEnabled(enabled: Boolean) = this

    fun setData(list: List<T>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

    /**
     * position is the value at bind time, and a block that keeps it for a later click uses that
     * value until the row is bound again.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = holder.itemView.onBind(data[position], position)
}
