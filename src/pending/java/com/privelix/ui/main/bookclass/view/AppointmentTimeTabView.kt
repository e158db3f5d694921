/*
 * Shows a horizontally scrolling strip of text tabs with an indicator bar under them, kept in step
 * with a ViewPager. Labels come in through the XML attributes or through setData. bind registers
 * one page-change listener. That listener runs on every scroll step: it cross-fades each tab's
 * text color, resizes and moves the indicator between the current and next tab, and scrolls the
 * strip so the active tab moves toward the center. Clicking a tab asks the pager to move to that
 * page.
 */
package com.privelix.ui.main.bookclass.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.privelix.R
import core.common.ui.util.DisplayUtil

/**
 * Properties are initialized in source order, and the init block sits below them. The listener and
 * the colors must therefore exist before init calls setData.
 */
class AppointmentTimeTabView constructor(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    private val indicatorScale = 1f
    private var normalColor = 0xff333333.toInt()
    private var selectColor = normalColor

    private var viewPager: ViewPager? = null

    private val indicatorView by lazy { IndicatorView(context) }

    private val tabView by lazy {
        LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(
                    WRAP_CONTENT,
                    MATCH_PARENT
            )
        }
    }

    /**
     * The tab row is added first and the indicator second, so the indicator is drawn over the row
     * along the bottom edge.
     */
    private val frameLayout by lazy {
        FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                    WRAP_CONTENT,
                    MATCH_PARENT
            )
            addView(tabView)
            addView(indicatorView)
        }
    }

    /**
     * Only adds the listener. Tab indices are matched to pager positions, so the pager should have
     * as many pages as there are labels.
     */
    fun bind(viewPager: ViewPager?) {
        this.viewPager = viewPager
        viewPager?.addOnPageChangeListener(onPageChangeCallback)
    }

    /**
     * Replaces all tabs. Each label gets its own ItemView with equal left and right padding.
     */
    fun setData(stringList: List<String>, itemPadding: Int = DisplayUtil.dpToPx(context, 16)) {
        tabView.removeAllViews()
        stringList.forEachIndexed { index, s ->
            val itemView = ItemView(context, itemPadding)
            itemView.text = s
            itemView.setOnClickListener {
                Log.d("dev" , "index" + index)
                // The tab's index is passed straight through as the pager page number.
                viewPager?.setCurrentItem(index, true)

            }
            tabView.addView(itemView)
        }
        // Runs the scroll logic at offset 0, so tab 0 gets progress 1 and the others get 0.
        setSelect(0)
    }

    private fun setSelect(index: Int) {
        onPageChangeCallback.onPageScrolled(index, 0f, 0)
    }


    /**
     * positionOffset runs from 0 to 1 while the pager moves from page position toward position +
     * 1. Every visual value here is a linear blend between those two tabs at that fraction.
     */
    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position1: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val size = tabView.childCount
            if (size == 0) {
                return
            }
            // The modulo keeps the index inside the tab count. From the last tab, the next tab
            // wraps to tab 0.
            val position = position1 % size
            for (i in 0 until size) {
                val itemView = tabView.getChildAt(i) as ItemView
                // setTextArgb(1) gives selectColor and setTextArgb(0) gives normalColor. At offset
                // 0.3, the current tab gets 0.7 and the next tab gets 0.3.
                itemView.setTextArgb(when (i) {
                    position -> 1 - positionOffset
                    (position + 1) % size -> positionOffset
                    else -> 0f
                })
            }
            val sameView = tabView.getChildAt(position)
            val nextView = tabView.getChildAt((position + 1) % size)
            val sameViewWidth = sameView.width
            val sameViewLeft = sameView.left
            val nextViewWidth = nextView.width
            val nextViewLeft = nextView.left
            val layoutParams = indicatorView.layoutParams as FrameLayout.LayoutParams
            // Indicator width is the tab's content width less 10dp. For example, a 100px tab with
            // 16px padding on each side at density 1 gives 100 - 32 - 10 = 58px.
            val sameViewIndicatorWidth = indicatorScale * sameViewWidth - sameView.paddingLeft - sameView.paddingRight - DisplayUtil.dpToPx(context, 10)
            val nextViewIndicatorWidth = indicatorScale * nextViewWidth - nextView.paddingLeft - nextView.paddingRight - DisplayUtil.dpToPx(context, 10)
            layoutParams.width = (sameViewIndicatorWidth + (nextViewIndicatorWidth - sameViewIndicatorWidth) * positionOffset).toInt()
            // Centers the indicator under its tab. In the example above, the left edge is tab left
            // + (100 - 58) / 2 = tab left + 21.
            val sameViewIndicatorLeft = sameViewLeft + (sameViewWidth - sameViewIndicatorWidth) / 2f
            val nextViewIndicatorLeft = nextViewLeft + (nextViewWidth - nextViewIndicatorWidth) / 2f
            layoutParams.leftMargin = (sameViewIndicatorLeft + (nextViewIndicatorLeft - sameViewIndicatorLeft) * positionOffset).toInt()
            indicatorView.layoutParams = layoutParams

            // Scroll so that the tab moves towards the horizontal center of this view
            val horizontalFloat = sameViewLeft - (width - sameViewWidth) / 2f
            // Each target puts a tab's center at this view's center. A tab at left 400, 100px
            // wide, in a 360px view needs scrollX 400 - 130 = 270.
            val scrollX = horizontalFloat + (nextViewLeft - (width - nextViewWidth) / 2f - horizontalFloat) * positionOffset
            smoothScrollTo(scrollX.toInt(), 0)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        addView(frameLayout)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeTabView)
        // Falls back to an empty array when the attribute is absent, which leaves no tabs.
        val defText = typedArray.getTextArray(R.styleable.TimeTabView_time_tab_view_item_select_color) ?: arrayOf()
        val itemPadding = typedArray.getDimensionPixelSize(R.styleable.TimeTabView_time_tab_view_item_padding, DisplayUtil.dpToPx(context, 16))
        typedArray.recycle()
        setData(defText.toList().map { it.toString() }, itemPadding)
    }

    inner class IndicatorView constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
        init {
            setBackgroundResource(R.drawable.tab_view_indicator)
            layoutParams = FrameLayout.LayoutParams(
                    WRAP_CONTENT,
                    DisplayUtil.dpToPx(context, 4),
                    Gravity.BOTTOM
            )
        }
    }

    /**
     * Tab label at 11sp. Its color is set by progress, and it starts at full progress.
     */
    @SuppressLint("AppCompatCustomView")
    inner class ItemView constructor(context: Context, padding: Int) : TextView(context, null) {
        init {
            layoutParams = LinearLayout.LayoutParams(
                    WRAP_CONTENT,
                    MATCH_PARENT
            )
            setPadding(padding, 0, padding, 0)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f)
            setTextArgb(1f)
        }

        fun setTextArgb(progress: Float) {
            setTextColor(argb(progress, normalColor, selectColor))
        }

        // Interpolates each ARGB channel linearly between the two colors
        private fun argb(fraction: Float, startValue: Int, endValue: Int): Int {
            // For each channel, shr moves the bits down and and keeps the low 8 bits.
            val startA = startValue shr 24 and 0xff
            val startR = startValue shr 16 and 0xff
            val startG = startValue shr 8 and 0xff
            val startB = startValue shr 0 and 0xff

            val endA = endValue shr 24 and 0xff
            val endR = endValue shr 16 and 0xff
            val endG = endValue shr 8 and 0xff
            val endB = endValue shr 0 and 0xff

            // The sum is taken before each shl. At fraction 0.5, moving alpha from 0xff to 0x00
            // gives 255 + (-127) = 128.
            return (startA + (fraction * (endA - startA)).toInt() shl 24) or
                    (startR + (fraction * (endR - startR)).toInt() shl 16) or
                    (startG + (fraction * (endG - startG)).toInt() shl 8) or
                    startB + (fraction * (endB - startB)).toInt()
        }
    }
}
