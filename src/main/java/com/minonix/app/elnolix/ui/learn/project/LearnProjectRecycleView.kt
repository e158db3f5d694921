/*
 * A vertical RecyclerView of a meal's topic videos. Each row shows the topic title, and a tap
 * hands the Topic to the callback set through setClickItem. The callback starts as a no-op and is
 * read when a row is tapped, so setting it after the data still affects rows already on screen.
 */
package com.minonix.app.elnolix.ui.learn.project

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.minonix.api.model.Topic
import app.tree.SimpleAdapter
import com.minonix.app.R

/** The topic videos of a meal; a tap hands the topic to the click callback. */
class LearnProjectRecycleView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private var clickItem: (Topic) -> Unit = {}

    private val adapter = SimpleAdapter<Topic>()
        .addItemType(Topic::class.java, R.layout.learn_project_activity_list_item) { item ->
            findViewById<TextView>(R.id.tv_title).text = item.title
            setOnClickListener { clickItem(item) }
        }

    init {
        layoutManager = LinearLayoutManager(context)
        // setAdapter is called explicitly because the private property named adapter hides
        // RecyclerView's adapter property.
        setAdapter(adapter)
    }

    fun setClickItem(click: (Topic) -> Unit) {
        clickItem = click
    }

    fun setDate(list: List<Topic>) {
        // Each call passes the full topic list to the adapter.
        adapter.submitList(list)
    }
}
