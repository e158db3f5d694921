/*
 * Shows a horizontal row of phase labels in which each item grows taller by its index and the item
 * at index i is highlighted. setdata stores the highlight index and then passes the list to the
 * adapter, whose binding block reads i to pick each item's look. SpacingItemDecoration puts a
 * fixed gap after every item except the last. Nested scrolling is off, and change animations take
 * no time.
 */
package com.privelix.ui.home.test.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privelix.R
import com.privelix.common.recyclerview.SimpleAdapter
import com.privelix.utils.dpToPx

class PhaseViewRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private val simpleAdapter = SimpleAdapter<String>().addLayout(R.layout.phase_view_item) { data, position ->
        // Each following item is drawn taller than the one before
        val height = context.dpToPx(25f) + context.dpToPx(14f) * position

        val layoutParams = findViewById<RelativeLayout>(
            R.id.rl_phase_item
        ).layoutParams
        layoutParams.height = height
        findViewById<RelativeLayout>(
            R.id.rl_phase_item
        ).layoutParams = layoutParams
        findViewById<TextView>(R.id.tv_text).text = data
        // Both branches set every view, because the item views are reused and would otherwise keep
        // the look of whichever item they showed before.
        if (position == i) {
            findViewById<ImageView>(R.id.view_img_1).visibility = View.GONE
            findViewById<ImageView>(R.id.view_img_2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_text).setTextColor(context.resources.getColor(R.color.white))
            findViewById<ImageView>(R.id.img_bottom).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.view_img_1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.view_img_2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_text)
                .setTextColor(context.resources.getColor(R.color.text999))
            findViewById<ImageView>(R.id.img_bottom).visibility = View.GONE
        }
    }
    /**
     * Index of the highlighted item. setdata sets it, and binding reads it.
     */
    var i = 0
    init {
        simpleAdapter.setCacheEnabled(true)
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL, false
        )
        addItemDecoration(SpacingItemDecoration(context))
        adapter = simpleAdapter
        itemAnimator?.apply {
            // A zero change duration makes rebound items redraw at once, with no cross-fade.
            changeDuration = 0L
        }


    }
    fun setdata(arrayList: ArrayList<String>,position:Int = 0) {
        Log.d("","position=="+position)
        // Set before setData, so the rebinding that follows already sees the new highlight.
        i = position
        simpleAdapter.setData(arrayList)
    }
    class SpacingItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val horizontalSpacing = context.dpToPx(12f)
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Falls back to 0 when no adapter is attached.
            val itemCount = parent.adapter?.itemCount ?: 0
            outRect.left = 0
            outRect.right = horizontalSpacing
            outRect.top = 0
            outRect.bottom = 0
            // With 4 items, positions 0 to 2 get a 12dp right gap, and position 3, the last, gets
            // none.
            if (parent.getChildAdapterPosition(view) >= itemCount - 1) outRect.right = 0

        }
    }
}
