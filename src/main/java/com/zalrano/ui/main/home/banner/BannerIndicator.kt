/*
 * Draws a row of small dot views that follows a ViewPager. init builds one dot per banner and
 * highlights the starting one. The pager calls onPageScrolled on every scroll frame, since this
 * view is registered as its listener, and the method cross-fades the current and next dots.
 * Positions are reduced modulo the dot count, so a pager with many more items than dots still maps
 * onto the row.
 */
package com.zalrano.ui.main.home.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.privelix.R
import app.util.dimen.DensityConverter as DensityUtil

class BannerIndicator : LinearLayout, ViewPager.OnPageChangeListener {
    private val space = DensityUtil.dp2px(context, 4f)
    private val blockWidthMin=DensityUtil.dp2px(context, 4f)
    private val blockWidthMax= DensityUtil.dp2px(context, 4f)
    private val blockHeight=DensityUtil.dp2px(context, 4f)

    /**
     * Builds a new View on each read, so every read in init adds a separate child with half the
     * spacing on each side.
     */
    private val indicatorView: View
        get() {
            val view = View(context)
            val params = LayoutParams(blockWidthMin, blockHeight)
            params.leftMargin = space / 2
            params.rightMargin = space / 2
            view.layoutParams = params
            view.setBackgroundResource(R.drawable.main_home_banner_indicator_item)
            return view
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun init(currentSelect: Int, count: Int) {
        orientation = HORIZONTAL
        // Clearing first makes repeated calls replace the dots rather than append to them; an
        // offset of 0 then fully highlights currentSelect.
        removeAllViews()
        for (i in 0 until count) {
            addView(indicatorView)
        }
        onPageScrolled(currentSelect, 0f, 0)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val childCount = childCount
        // Without this guard the modulo below would divide by zero before init has added any dots.
        if (childCount == 0) return
        val currentPage = position % childCount
        val nextPage = (position + 1) % childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val progress = when (i) {
                currentPage -> {
                    1 - positionOffset
                }
                nextPage -> {
                    positionOffset
                }
                else -> {
                    0f
                }
            }
            val layoutParams = child.layoutParams
            // Width is interpolated between the two bounds; both are 4dp here, so only alpha
            // changes. Example: 3 dots, position 5, offset 0.25 gives dot 2 alpha 0.875, dot 0
            // alpha 0.625 and dot 1 alpha 0.5.
            layoutParams.width = (blockWidthMin + (blockWidthMax - blockWidthMin) * progress).toInt()
            child.layoutParams = layoutParams
            child.alpha = 0.5f + 0.5f * progress
        }
    }

    override fun onPageSelected(pageIndex: Int) {

    }


}
