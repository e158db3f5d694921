/*
 * A vertical list of keyword rows that is rebuilt from nothing on every setData call. Each row
 * reports its own word to the click callback.
 */
package com.renvatec.sdk.circle.fragment.dynamicfragment.search.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.renvatec.sdk.circle.R

class KeyWordListView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Starts as a no-op, so clicks before setOnItemClick do nothing.
     */
    private var onItemClick: (String) -> Unit = {}

    init {
        orientation = VERTICAL
    }

    fun setOnItemClick(click: (String) -> Unit) {
        onItemClick = click
    }

    fun setData(list: List<String>) {
        removeAllViews()
        list.forEach { word ->
            val item = LayoutInflater.from(context).inflate(R.layout.search_key_word_item, this, false) as TextView
            item.text = word
            // The callback is read at click time, so one set after setData still applies.
            item.setOnClickListener { onItemClick(word) }
            addView(item)
        }
    }
}
