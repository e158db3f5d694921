/*
 * Shows clock items in a horizontal RecyclerView, binding each row's avatar, name and follow-count
 * label through a SimpleAdapter. setData replaces the adapter's items. A row tap passes that row's
 * item to clickItem, which is read when the tap happens, so the handler can be assigned before or
 * after the data.
 */
package com.minonix.app.ui.main.learn

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
import app.exam.model.CourseData
import app.tree.SimpleAdapter
import core.shared.app.ui.image.loadUrlPlaceholder
import kotlinx.android.synthetic.main.layout_learn_fragment_view_my_clock_item.view.*

class MyClockView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private val adapter = SimpleAdapter<CourseData.ClockItem>()
        .clockLayout(R.layout.layout_learn_fragment_view_my_clock_item) { data ->
            iv_head.loadUrlPlaceholder(
                data.avatar,
                R.drawable.default_user_head
            )
            tv_name.text = data.name
            tv_num.text = "关注" + data.followCount

            // Receiver is the item view, not this list
            setOnClickListener {
                clickItem(data)
            }
        }

    init {
        // Called before setAdapter, while the adapter has no observers yet.
        adapter.setStableIds(true)
        itemAnimator?.z(0)
        // The false argument lays items out from start to end without reversing them.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        setAdapter(adapter)
    }

    fun setData(list: List<CourseData.ClockItem>) {
        adapter.setItems(list)
    }

    // The default does nothing, so taps are ignored until a handler is assigned.
    var clickItem: (ring: CourseData.ClockItem) -> Unit = {}


}
