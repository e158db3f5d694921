/*
 * Shows a horizontally scrolling row of bold text tabs with an underline indicator that follows a
 * ViewPager's scroll progress. The init block reads tab titles and padding from XML attributes.
 * The tabs are ItemView children of a LinearLayout, which sits in a FrameLayout together with an
 * IndicatorView. After bind registers the page listener, each onPageScrolled call blends tab text
 * colors, resizes and moves the indicator, and scrolls the strip toward the current tab. Tab
 * clicks go through TabClickListener to the bound ViewPager, whose scroll callbacks then update
 * this view.
 */
package com.renvatec.sdk.circle.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.renvatec.sdk.circle.R
import base.common.ui.util.display.dp

/**
 * 横向滚动的tab组件，可绑定ViewPager
 */
class BlackTabView(context: Context, attrs: AttributeSet?) :
    HorizontalScrollView(context, attrs) {
    /**
     * Internal so TabClickListener can call setCurrentItem on it; while it is null, tab clicks
     * change nothing.
     */
    internal var viewPager: ViewPager? = null
    /**
     * argb blends from normalColor at fraction 0 to selectColor at fraction 1.
     */
    private var normalColor = 0xFF333333.toInt()
    private var selectColor = 0xFF333333.toInt()
    /**
     * Multiplies a tab's width before its padding and 20dp are subtracted to size the indicator.
     */
    private val indicatorScale = 1f
    private val indicatorView by lazy { IndicatorView(context) }
    private val tabView by lazy {
        LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * The indicator is added after tabView, so it is drawn over the tabs at the bottom of this
     * single scroll child.
     */
    private val frameLayout by lazy {
        FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            addView(tabView)
            addView(indicatorView)
        }
    }


    /**
     * 监听滚动代码
     */
    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {
        /*页面滚动*/
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val count = tabView.childCount
            if (count == 0) return

            // The modulo wraps the right neighbour of the last tab to index 0. With one tab both
            // indexes are 0, and the when below takes its first branch.
            val leftIndex = position % count
            val rightIndex = (position + 1) % count

            // 切换颜色
            for (i in 0 until count) {
                (tabView.getChildAt(i) as ItemView).setTextArgb(
                    when (i) {
                        // With offset 0.3, the left tab gets fraction 0.7, the right tab 0.3 and
                        // all others 0.
                        leftIndex -> 1f - positionOffset
                        rightIndex -> positionOffset
                        else -> 0f
                    }
                )
            }

            // 设置指示器线滚动
            val leftIndexView: View = tabView.getChildAt(leftIndex)
            val rightIndexView: View = tabView.getChildAt(rightIndex)

            val leftIndexWidth = leftIndexView.width
            val leftIndexLeft = leftIndexView.left

            val rightIndexWidth = rightIndexView.width
            val rightIndexLeft = rightIndexView.left

            val indicatorView = indicatorView
            val params = indicatorView.layoutParams as FrameLayout.LayoutParams

            // Example at density 1: a 120px tab with 16px padding per side gives 120 - 32 - 20 =
            // 68px. The width is then interpolated linearly toward the right tab's value.
            val leftW = leftIndexWidth * indicatorScale - leftIndexView.paddingLeft - leftIndexView.paddingRight - context.dp(20)
            val rightW = rightIndexWidth * indicatorScale - rightIndexView.paddingLeft - rightIndexView.paddingRight - context.dp(20)
            params.width = (leftW + (rightW - leftW) * positionOffset).toInt()


            // Centres the indicator under its tab: a tab at left 0 with width 120 and indicator 68
            // gives leftX = 26.
            val leftX = leftIndexLeft + (leftIndexWidth - leftW) / 2
            val rightX = rightIndexLeft + (rightIndexWidth - rightW) / 2
            params.leftMargin = (leftX + (rightX - leftX) * positionOffset).toInt()
            indicatorView.layoutParams = params

            // 滚动
            val leftScrollX = leftIndexLeft - (width - leftIndexWidth) / 2f
            val rightScrollX = rightIndexLeft - (width - rightIndexWidth) / 2f
            // Each target puts the tab's centre at the view's centre: a tab at left 300 with width
            // 120 in a 360px view gives 300 - 120 = 180.
            val scrollX = leftScrollX + (rightScrollX - leftScrollX) * positionOffset
            smoothScrollTo(scrollX.toInt(), 0)
        }
    }


    init {
        this.isHorizontalScrollBarEnabled = false
        addView(frameLayout)
        // If stringArray is absent, the tab list is empty; itemPadding defaults to 16dp.
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.TabView)
        val array = typedArray.getTextArray(R.styleable.TabView_stringArray) ?: arrayOf()
        val padding = typedArray.getDimensionPixelSize(
            R.styleable.TabView_itemPadding,
            context.dp(16)
        )
        typedArray.recycle()
        setData(array.map { it.toString() }, padding)
    }


    /**
     * Each call adds the listener to the given pager. No listener is removed from a pager bound
     * earlier.
     */
    fun bind(viewPager: ViewPager?) {
        this.viewPager = viewPager;
        viewPager?.addOnPageChangeListener(onPageChangeCallback);
    }


    fun setData(stringList: List<String>, itemPadding: Int = context.dp(16)) {
        // Clears old tabs so that the click index matches the position in the new list.
        tabView.removeAllViews()
        stringList.forEachIndexed { index, s ->
            tabView.addView(ItemView(context, itemPadding).apply {
                text = s
                setOnClickListener(TabClickListener(index, this@BlackTabView, itemPadding))
            })
        }
        // With an empty list, onPageScrolled returns early because count is 0.
        setSelect(0)
    }


    /**
     * 设置默认选择哪个
     * @param index Int
     */
    private fun setSelect(index: Int) {
        // Reuses the scroll routine with offset 0, so tab index gets the full select color and the
        // indicator is placed under it.
        onPageChangeCallback.onPageScrolled(index, 0f, 0)
    }


    /**
     * tab文字item
     */
    @SuppressLint("AppCompatCustomView")
    private inner class ItemView(context: Context, padding: Int) : TextView(context, null) {
        init {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // This horizontal padding is subtracted again when sizing the indicator.
            setPadding(padding, 0, padding, 0)

            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            setTextArgb(1f)
        }


        /**
         * Splits each colour into A, R, G and B with shifts and 0xff masks, then interpolates
         * every channel linearly. For example, fraction 0.5 from 0x33 to 0xFF gives 51 + 102 = 153
         * (0x99).
         */
        private fun argb(
            fraction: Float,
            startValue: Int,
            endValue: Int
        ): Int {
            val startA = startValue shr 24 and 0xff
            val startR = startValue shr 16 and 0xff
            val startG = startValue shr 8 and 0xff
            val startB = startValue and 0xff
            val endA = endValue shr 24 and 0xff
            val endR = endValue shr 16 and 0xff
            val endG = endValue shr 8 and 0xff
            val endB = endValue and 0xff
            // The infix shl and or bind more loosely than +, so each channel is summed before it
            // is shifted into place.
            return startA + (fraction * (endA - startA)).toInt() shl 24 or
                    (startR + (fraction * (endR - startR)).toInt() shl 16) or
                    (startG + (fraction * (endG - startG)).toInt() shl 8) or
                    startB + (fraction * (endB - startB)).toInt()
        }


        fun setTextArgb(fraction: Float) {
            setTextColor(argb(fraction, normalColor, selectColor))
        }
    }


    /**
     * 指示器的view
     */
    inner class IndicatorView(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs) {


        init {
            setBackgroundResource(R.drawable.blacktab_view_indicator)
            // The indicator is 4dp tall at the bottom. onPageScrolled overwrites the WRAP_CONTENT
            // width and the left margin.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                context.dp(4),
                (Gravity.BOTTOM)
            )

        }

        /**
         * Replaces the drawable resource with a rectangle in the given colour with a 16px corner
         * radius.
         */
        fun setIndicatorViewColor(color: Int) {
            val drawableId = GradientDrawable()
            drawableId.setColor(color)
            drawableId.cornerRadius = 16f
            drawableId.shape = GradientDrawable.RECTANGLE
            setBackgroundDrawable(drawableId)
        }


    }


}
