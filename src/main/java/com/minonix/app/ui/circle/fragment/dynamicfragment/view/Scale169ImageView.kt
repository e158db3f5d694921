/*
 * Measures normally, then replaces the height with width × 9 / 16 in integer math, so a width of
 * 320 gives 180 and a width of 100 gives 56.
 */
package com.minonix.app.ui.circle.fragment.dynamicfragment.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view whose height is 9/16 of its width. */
class Scale169ImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth * 9 / 16)
    }
}
