/*
 * Supplies a RecyclerView item decoration that adds a bottom gap of 12 dp under each item and no
 * offset on the other sides.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.theme.view

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.util.dimen.DensityConverter as DensityUtil

class ItemDecorationProvider(private val context: Context) : () -> RecyclerView.ItemDecoration {
    override fun invoke(): RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        // This value is computed when invoke builds the decoration, so each call to invoke returns
        // a new object with its own pixel spacing.
        val spacing = DensityUtil.dp2px(context,12)
        val vertical = 1
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            // Only the bottom edge is padded, so the gap falls after every row, including the last
            // one.
            outRect.bottom = spacing
        }
    }
}
