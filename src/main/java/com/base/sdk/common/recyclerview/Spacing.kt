/*
 * Adds an item decoration that splits a fixed gap across the columns of a grid whose items each
 * take one span.
 */
package com.base.sdk.common.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Even gaps of [spacing] px between the [spanCount] columns of a grid (and at its edges when [includeEdge]). */
fun RecyclerView.addSpacing(spanCount: Int, spacing: Int, includeEdge: Boolean) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount
            if (includeEdge) {
                // For example, with 3 columns and spacing 30 the lefts are 30, 20, 10 and the
                // rights 10, 20, 30, so every gap, edge or inner, is 30; only the first row gets a
                // top.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                if (position < spanCount) outRect.top = spacing
                outRect.bottom = spacing
            } else {
                // With the same 3 columns and 30, the lefts are 0, 10, 20 and the rights 20, 10,
                // 0, so inner gaps are 30 and the outer edges 0.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) outRect.top = spacing
            }
        }
    })
}
