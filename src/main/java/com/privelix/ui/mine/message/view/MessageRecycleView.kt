/*
 * Shows a list of strings as vertical message_item rows. setDate copies the strings into a local
 * list, stores the type and hands the same list to the adapter. The bind lambda reads the local
 * list's size to find the last row, so setDate must fill that list before the adapter rebinds.
 */
package com.privelix.ui.mine.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privelix.R
import com.privelix.common.recyclerview.SimpleAdapter as AdapterBuilder

class MessageRecycleView(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs) {

    /**
     * Local copy of the rows that the bind lambda reads only for its size. setDate keeps it in
     * step with the adapter.
     */
    private val date = ArrayList<String>()

    private val simpleAdapter: AdapterBuilder<String> = AdapterBuilder<String>()
        .bind(R.layout.message_item) { _, position ->
            // The last item hides its divider line
            if (date.size - 1 == position) {
                // With three rows, size - 1 is 2, so only position 2 hides its line.
                findViewById<View>(R.id.view_line).visibility = View.GONE
            } else {
                // Rows are reused, so this branch is needed. Without it, a recycled former last
                // row would keep its line hidden.
                findViewById<View>(R.id.view_line).visibility = View.VISIBLE
            }
            setOnClickListener { }
        }
    private var type = ""

    /**
     *删除消息回调
     */
    var setsystemRemove: (id: Int) -> Unit = { }

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // With nested scrolling off, an enclosing scroll container scrolls this list along with
        // its own content.
        isNestedScrollingEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        adapter = simpleAdapter
    }

    fun setDate(date: List<String>, type: String = "") {
        // Clearing before addAll makes each call replace the rows instead of appending to them. An
        // empty list leaves no rows.
        this.date.clear()
        this.date.addAll(date)
        this.type = type
        simpleAdapter.setData(date)
    }
}
