/*
 * Shows a vertical, numbered list of GroupItem groups, each row holding the group name and, when
 * the group has children, a nested MyLearnGroupchildListView filled with those children. The host
 * fills it through setData, which keeps one copy of the list and hands a second copy to the
 * adapter. The host also sets clickItem, which each row passes down to its child list when the row
 * is bound.
 */
package com.minonix.app.elnolix.ui.learn.lecture

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.core.app.module.data.course.model.GroupItem
import app.tree2.ItemAdapter
import com.minonix.app.R
import java.util.ArrayList
import java.util.HashSet

class MyLearnGroupListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
    /**
     * Row labels are one-based: position 0 shows "1" and position 4 shows "5".
     */
    private val adapter = ItemAdapter<GroupItem>().withLayout(R.layout.my_learn_group_list_view_item_group) { item, position ->
            this.findViewById<TextView>(R.id.tv_position).text = (position + 1).toString()
            this.findViewById<TextView>(R.id.tv_name).text = item.getName()
            // A group with no children hides its child list entirely rather than showing an empty
            // one.
            if(item.getChildren().isEmpty()){
                this.findViewById<MyLearnGroupchildListView>(R.id.scheduleGroupchildListView).visibility = View.GONE
            }else{
                this.findViewById<MyLearnGroupchildListView>(R.id.scheduleGroupchildListView).visibility = View.VISIBLE
                // clickItem is copied into the child list at bind time, so a handler assigned
                // after rows are bound reaches only rows bound later.
                this.findViewById<MyLearnGroupchildListView>(R.id.scheduleGroupchildListView).clickItem = clickItem
                this.findViewById<MyLearnGroupchildListView>(R.id.scheduleGroupchildListView).setData(item.getChildren())
            }
        }
    private val expandSet = HashSet<Int>()
    var clickItem: (GroupItem) -> Unit = {

    }

    init {
        // Nested scrolling and the overscroll effect are switched off, so this list does not join
        // nested scroll handling with an enclosing scrolling parent.
        isNestedScrollingEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        setAdapter(this.adapter)
    }

    private val list = ArrayList<GroupItem>()
    var scrollTop: (View) -> Unit = {}

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: ArrayList<GroupItem>) {
        // Both the held list and the adapter get fresh copies, so later changes to the caller's
        // list do not reach this view.
        this.list.clear()
        this.list.addAll(list)
        this.adapter.setItems(ArrayList(list))
    }
}
