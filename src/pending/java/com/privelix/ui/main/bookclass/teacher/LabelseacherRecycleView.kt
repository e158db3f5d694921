/*
 * Shows a horizontal row of label names, each drawn with its text and a divider that is hidden on
 * the last item. setDate copies the labels into date before passing them to the adapter, because
 * the bind lambda compares each position against date.size - 1. An item decoration adds a left gap
 * to every item except the first.
 */
package com.privelix.ui.main.bookclass.teacher

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.api.bookclass.bean.LabelsBean
import com.app.common.recyclerview.AdapterBuilder
import com.app.util.DensityUtil
import com.privelix.R

@SuppressLint("ResourceType")
class LabelseacherRecycleView(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {

    private var date = ArrayList<LabelsBean>()

    private lateinit var simpleAdapter: AdapterBuilder<LabelsBean>

    // Declared before init so the delegate exists when the decoration is added
    private val itemDecoration: ItemDecoration by lazy {
        object : ItemDecoration() {
            //列间距
            private val offset = DensityUtil.dip2px(context, 0f)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: State,
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // The first item gets no left gap, so the row starts flush with the edge; every
                // later item gets offset.
                outRect.left = if (position == 0) 0 else offset
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = 0

            }
        }
    }

    init {
        simpleAdapter = AdapterBuilder<LabelsBean>()
            .bindItem(
                R.layout.learn_labels_item
            ) { item: LabelsBean, position: Int ->
                if (position == date.size - 1) {
                    this.findViewById<View>(R.id.tv_line).visibility = GONE
                } else {
                    this.findViewById<View>(R.id.tv_line).visibility = VISIBLE
                }
                val labels=this.findViewById<TextView>(R.id.tv_text)
                labels.text=item.name
            }

        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        isNestedScrollingEnabled = true
        overScrollMode = View.OVER_SCROLL_NEVER
        addItemDecoration(itemDecoration)
        adapter = simpleAdapter
    }

    fun setDate(date: List<LabelsBean>) {
        // date has to be refilled before setData, since the binding reads its size to find the
        // last item.
        this.date.clear()
        this.date.addAll(date)
        simpleAdapter.setData(date)
    }
}
