/*
 * Builds a new RecyclerView item decoration on each call; the decoration zeroes a child's left,
 * right and top offsets and puts its spacing below every item, including the last.
 */
package com.privelix.ui.account.login

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.dimen.dp2px

internal class ItemDecorationFactory(private val context: Context) :
    () -> RecyclerView.ItemDecoration {
    override fun invoke(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {

            /**
             * Computed once per decoration from the captured Context and reused for every child.
             */
            val spacing = context.dp2px(0)
            val orientation = RecyclerView.VERTICAL

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Each side is assigned here, so whatever super left in outRect is overwritten.
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = spacing
            }
        }
    }
}
