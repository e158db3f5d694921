/*
 * Adds a 16dp gap below every list row, plus the same gap above the first row, so the list is
 * spaced evenly from its top edge.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.all

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.dimen.DensityConverter as DensityUtil

internal class SpaceItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val spacing = DensityUtil.dp2px(context, 16)
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.left = 0
        outRect.right = 0
        outRect.top = 0
        outRect.bottom = spacing
        // The check is <= 0 rather than == 0, so a view being removed (position -1) also gets the
        // top gap, as does position 0.
        if (parent.getChildAdapterPosition(view) <= 0) {
            outRect.top = spacing
        }
    }
}
