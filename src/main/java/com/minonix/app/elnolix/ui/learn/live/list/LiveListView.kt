/*
 * A vertical RecyclerView of LiveItem rows that shows each item's name and reports taps through
 * the callback given to setOnClickItem. The callback starts as a no-op, so taps before it is set
 * are ignored. Each row listener reads clickItem at tap time, so a callback set later also covers
 * rows that are already bound.
 */
package com.minonix.app.elnolix.ui.learn.live.list

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.minonix.api.model.LiveItem
import app.tree.SimpleAdapter
import com.minonix.app.R

/** The live lessons of a meal; a tap hands the row's live to the click callback. */
class LiveListView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private var clickItem: (LiveItem) -> Unit = {}

    private val adapter = SimpleAdapter<LiveItem>()
        .addItemType(LiveItem::class.java, R.layout.learn_live_list_item) { item ->
            findViewById<TextView>(R.id.tv_name).text = item.name
            setOnClickListener { clickItem(item) }
        }

    init {
        layoutManager = LinearLayoutManager(context)
        // setAdapter is called as a method because the private property named adapter shadows
        // RecyclerView's own adapter property.
        setAdapter(adapter)
    }

    fun setOnClickItem(click: (LiveItem) -> Unit) {
        clickItem = click
    }

    fun setData(list: List<LiveItem>) {
        // Each call gives the adapter the complete list of lives to show.
        adapter.submitList(list)
    }
}
