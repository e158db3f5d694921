/*
 * Draws a horizontal row of dots as a page indicator for a ViewPager. bind registers a page-change
 * listener and posts an initial update. Both call setDot with the count from getSize and the pager
 * position taken modulo that count, so a pager with more pages than dots still maps onto them.
 * setDot first grows or shrinks the row to the count, then tints the selected dot one colour and
 * every other dot another.
 */
package com.privelix.ui.learn.appointment.top

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import com.privelix.R
import app.util.DensityUtils as DimenUtils

class IndicatorView(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * 设置个数、当前选中位置
     */
    private fun setDot(size:Int,select:Int){
        // A zero count clears the row and returns before any dots are tinted.
        if(size==0){
            removeAllViews()
            return
        }
        // Dots are removed from the front or appended one at a time until the counts match. For
        // example, 5 dots with size 3 removes two from index 0.
        while (childCount!=size){
            when {
                childCount>size -> removeViewAt(0)
                childCount<size -> addView(ImageView(context).apply {
                    // Each dot is 8dp square with 4dp on either side, so neighbouring dots sit
                    // 16dp apart centre to centre.
                    layoutParams = LayoutParams(DimenUtils.dpToPx(context,8f), DimenUtils.dpToPx(context,8f))
                    (layoutParams as LayoutParams).marginStart=DimenUtils.dpToPx(context,4f)
                    (layoutParams as LayoutParams).marginEnd=DimenUtils.dpToPx(context,4f)
                    setImageResource(R.drawable.learn_appointment_activity_indicator_item)
                })
            }
        }

        // For example, size 3 and page 4 give select 1, so only the second dot gets the highlight
        // colour.
        children.forEachIndexed { index, view ->
            (view as ImageView).setColorFilter((if (index==select) 0xff_6B_C9_DA else 0xff_F4_F4_F8).toInt())
        }
    }
    /**
     * 将ViewPager与此View绑定
     */
    fun bind(viewPager: ViewPager, getSize:()->Int){
        viewPager.addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val size= getSize()
                setDot(size,position%size)
            }
        })
        // The first update is queued with post rather than run inside bind. The count check skips
        // it when getSize returns zero or less.
        post {
            with(getSize()) {
                if(this>0) setDot(this,viewPager.currentItem%this)
            }
        }
    }

    init {
        // The dots are placed side by side in a single row.
        orientation = HORIZONTAL
    }
}
