/*
 * Supplies a RecyclerView item decoration through a no-argument function so it can feed a `lazy`
 * delegate. Each item gets zero left, right and top offsets and `spacing` pixels below.
 */
package com.privelix.ui.main.bookclass.teacher.schedule

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtils

class ItemDecorationInitializer(private val context: Context) :
    Function0<RecyclerView.ItemDecoration> {

    override fun invoke(): RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {

        private val spacing = DensityUtils.dpToPx(context, 0f)
        private val flag = 1
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The assignments below overwrite every offset the superclass call may have set.
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = spacing

        }
    }
}
