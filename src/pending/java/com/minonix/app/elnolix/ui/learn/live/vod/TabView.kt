/*
 * Draws a row of text tabs with an underline indicator that follows a ViewPager as it scrolls. The
 * row and the indicator are both children of this frame, one tab is created during construction,
 * and bind attaches the page listener. On each scroll callback the listener blends each tab's text
 * colour and moves and resizes the indicator between the tab being left and its neighbour.
 * onPageScrolled is also called directly to reset colours and indicator to the first tab.
 */
package com.minonix.app.elnolix.ui.learn.live.vod

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import common.base.android.ui.helper.color.ColorUtils
import common.base.android.ui.helper.dimen.DimenUtil

class TabView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    /**
     * Share of a tab's width used for the indicator before the tab's padding is subtracted; at 1
     * the indicator spans exactly the tab's content area.
     */
    private val indicatorScale: Float = 1F

    private val indicatorView: IndicatorView by lazy { IndicatorView(context) }

    private val tabView: LinearLayout by lazy(TabLayoutFactory(context))

    /**
     * Assigned by bind and read by the tab click listeners; it stays null until bind is called.
     */
    internal var viewPager: ViewPager? = null

    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            val count = tabView.childCount
            if (count == 0) return
            // The modulo keeps both indices inside the row when the pager has more pages than
            // tabs: with 3 tabs, page 4 maps to tab 1 and its neighbour to tab 2, and the last
            // tab's neighbour wraps round to tab 0.
            val lastPosition = position % count
            val currentPosition = (position + 1) % count
            for (index in 0 until count) {
                val item = tabView.getChildAt(index) as ItemView
                // At offset 0.3 the tab being left gets 0.7, the tab being approached 0.3, and
                // every other tab 0, the unhighlighted end.
                item.setTextArgb(
                    if (index == lastPosition) 1.0F.minus(positionOffset)
                    else if (index == currentPosition) positionOffset
                    else 0.0F
                )
            }
            val currentView = tabView.getChildAt(lastPosition)
            val nextView = tabView.getChildAt(currentPosition)
            val lastItemWidth = currentView.width
            val lastItemX = currentView.left
            val currentItemWidth = nextView.width
            val currentItemX = nextView.left
            val layoutParams = indicatorView.layoutParams as FrameLayout.LayoutParams
            // Interpolate the indicator's width and offset between the two tabs being scrolled across
            val lastIndicatorWidth =
                lastItemWidth * indicatorScale - currentView.paddingLeft - currentView.paddingRight
            val currentIndicatorWidth =
                currentItemWidth * indicatorScale - nextView.paddingLeft - nextView.paddingRight
            // Example: tabs 200 and 300 px wide with 50 px padding on each side give 100 and 200
            // px, so at offset 0.5 the indicator is 150 px wide.
            layoutParams.width = (lastIndicatorWidth +
                    (currentIndicatorWidth - lastIndicatorWidth) * positionOffset).toInt()
            val lastIndicatorX = lastItemX + (lastItemWidth - lastIndicatorWidth) / 2F
            val currentIndicatorX =
                currentItemX + (currentItemWidth - currentIndicatorWidth) / 2F
            // Adding the row's left edge turns the tab-relative position into this frame's
            // coordinates, because the centred row may not start at x 0.
            layoutParams.leftMargin = (lastIndicatorX +
                    (currentIndicatorX - lastIndicatorX) * positionOffset).toInt() + tabView.left
            indicatorView.layoutParams = layoutParams
        }
    }

    init {
        addView(tabView)
        addView(indicatorView)
        // Fills the row with one tab, so the scroll callback finds children from the start.
        setData(listOf("简介"))
    }

    private fun setData(data: List<String>) {
        tabView.removeAllViews()
        data.forEachIndexed { index, s ->
            ItemView(context).also {
                it.text = s
                it.setOnClickListener(
                    TabItemClickListener(
                        index,
                        this
                    )
                )
                tabView.addView(it)
            }
        }
        onPageChangeCallback.onPageScrolled(0, 0F, 0)
    }

    fun bind(viewPager: ViewPager?) {
        this.viewPager = viewPager
        viewPager?.addOnPageChangeListener(onPageChangeCallback)
        // Places the indicator on tab 0 once a pager is attached; the pager's current item is not
        // consulted.
        onPageChangeCallback.onPageScrolled(0, 0F, 0)
    }

    inner class ItemView constructor(context: Context) : TextView(context) {

        init {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // The indicator width subtracts this padding, so the indicator covers only the text
            // area.
            setPadding(DimenUtil.dp2px(context, 58), 0, DimenUtil.dp2px(context, 58), 0)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            // A new tab starts fully highlighted until a scroll callback recolours it.
            setTextArgb(1.0F)
        }

        /**
         * Fraction 0 selects the first colour passed to ColorUtils.evaluate and fraction 1 the
         * second.
         */
        fun setTextArgb(fraction: Float) {
            setTextColor(
                ColorUtils.evaluate(
                    fraction,
                    0xFF666666.toInt(),
                    0xFFFF4950.toInt()
                )
            )
        }
    }

    inner class IndicatorView constructor(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs) {

        init {
            setBackgroundColor(0xFFFF535A.toInt())
            // Two dp tall and pinned to the frame's bottom; the scroll callback overwrites the
            // width and the left margin.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                DimenUtil.dp2px(context, 2),
                Gravity.BOTTOM
            )
        }
    }
}
