/*
 * Supplies a RecyclerView item decoration as a function value, so an instance can be passed
 * straight to lazy. Each invoke call builds a new decoration that converts 10 dp to pixels once
 * and sets only a left gap on items.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.details

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtils

/**
 * Decoration 间距提供器
 */
class SpacingDecorationProvider(private val context: Context) :
    () -> RecyclerView.ItemDecoration {
    override fun invoke() = object : RecyclerView.ItemDecoration() {

        private val spacing = DensityUtils.dpToPx(context, 10f)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Views with no adapter position get NO_POSITION (-1), which is not 0, so they also
            // get the left gap.
            val position = parent.getChildAdapterPosition(view)
            outRect.left = if (position != 0) spacing else 0
            // Only adapter position 0 gets no left gap; three items get 0, 10, 10 dp.
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = 0
        }
    }
}
