/*
 * A horizontally scrolling tab strip that follows a ViewPager's scroll position. Tabs are
 * TextViews in a LinearLayout, which shares a FrameLayout with a bottom indicator bar; that frame
 * is the scroll view's only child. The page listener drives all visual state: on each scroll step
 * it blends tab text colors, moves and resizes the indicator between the current and next tab, and
 * scrolls to keep the tab centered. setData rebuilds the tabs and calls the listener directly for
 * page 0, while bind attaches the listener and lets tab clicks change the pager's page.
 */
package com.renvatec.sdk.circle.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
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

import app.common.ui.display.util.DisplayUtil

/**
 * 自定义圈圈头部的切换页
 *
 */
class CircleTabView(context: Context, attrs: AttributeSet?) :
    HorizontalScrollView(context, attrs) {
    /**
     * Endpoints of the color blend in ItemView.argb: fraction 0 yields normalColor and fraction 1
     * yields selectColor.
     */
    private var normalColor = 0xff333333.toInt()
    private var selectColor = 0xff333333.toInt()
    /**
     * Multiplies a tab's width before its horizontal padding and a fixed 20dp are subtracted to
     * get the indicator width.
     */
    private val indicatorScale = 1f
    /**
     * Wraps its content width so it can grow wider than this view, which is what makes horizontal
     * scrolling possible.
     */
    private val tabView: LinearLayout by lazy {
        val tabView = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        tabView
    }
    private var viewPager: ViewPager? = null

    private val indicatorView: IndicatorView by lazy {
        IndicatorView(context)
    }

    /**
     * tabView is added before indicatorView, so the indicator draws over the tabs. It is placed
     * only by its bottom gravity and the left margin set in the scroll callback.
     */
    private val frameLayout: FrameLayout by lazy {
        FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            addView(tabView)
            addView(indicatorView)
        }
    }

    private val onPageChangeCallback =
        object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Without this guard, the modulo below would divide by zero and throw when there
                // are no tabs.
                if (tabView.childCount == 0) {
                    return
                }
                // The next index wraps around, so with 3 tabs, position 2 pairs with tab 0 for the
                // blend.
                var position = position % tabView.childCount
                var slideIncreasePosition: Int =
                    (position + 1) % tabView.childCount
                for (i in 0 until tabView.childCount) {
                    // The cast assumes every child is an ItemView; setData is the only code shown
                    // that adds children.
                    val itemView: ItemView? = tabView.getChildAt(i) as ItemView
                    var progress = 0f
                    // Example: position 1 at offset 0.25 gives tab 1 a progress of 0.75, tab 2 a
                    // progress of 0.25, and every other tab 0.
                    if (i == position) {
                        progress = 1f - positionOffset
                    } else if (i == slideIncreasePosition) {
                        progress = positionOffset
                    }
                    itemView?.setTextArgb(progress)
                }
                val beginTabView = tabView.getChildAt(position)
                val endTabView = tabView.getChildAt(slideIncreasePosition)
                val beginTabWidth = beginTabView.width
                val beginTabLeft = beginTabView.left
                val endTabWidth = endTabView.width
                val endTabLeft = endTabView.left
                val params = indicatorView.layoutParams as FrameLayout.LayoutParams

                //设置滑块的宽度偏移
                val beginIndicatorWidth =
                    beginTabWidth * indicatorScale - beginTabView.paddingLeft - beginTabView.paddingRight-DisplayUtil.dpToPx(
                        context,
                        20
                    )
                val endIndicatorWidth =
                    endTabWidth * indicatorScale - endTabView.paddingLeft - endTabView.paddingRight-DisplayUtil.dpToPx(
                        context,
                        20
                    )
                // Linear interpolation: a begin width of 100px, an end width of 60px and an offset
                // of 0.5 give 80px.
                params.width =
                    (beginIndicatorWidth + ((endIndicatorWidth - beginIndicatorWidth) * positionOffset)).toInt()
                // Centers the indicator under its tab: a tab at left 200 with width 120 and an
                // indicator of 60 gives 230.
                val beginIndicatorLeft = beginTabLeft + (beginTabWidth - beginIndicatorWidth) / 2
                val endIndicatorLeft = endTabLeft + (endTabWidth - endIndicatorWidth) / 2
                params.leftMargin =
                    (beginIndicatorLeft + (endIndicatorLeft - beginIndicatorLeft) * positionOffset).toInt()
                indicatorView.layoutParams = params

                //每页左边滑动的偏移量,可以让page在切换页面的时候保持位置
                val beginScrollX = beginTabLeft - (this@CircleTabView.width - beginTabWidth) / 2f
                val endScrollX = endTabLeft - (this@CircleTabView.width - endTabWidth) / 2f
                val currentScrollX =
                    (beginScrollX + (endScrollX - beginScrollX) * positionOffset)
                // smoothScrollTo clamps the target to the scrollable range, so a negative target
                // for the first tabs ends at 0.
                smoothScrollTo(currentScrollX.toInt(), 0)
            }
        }

    /**
     * The typed array is read fully and recycled before setData runs. A missing stringArray
     * attribute yields no tabs, so the scroll callback returns at its guard.
     */
    init {
        isHorizontalScrollBarEnabled = false
        addView(frameLayout)
        //TabView属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabView)
        val list = typedArray.getTextArray(R.styleable.TabView_stringArray) ?: arrayOf()
        val itemPadding = typedArray.getDimensionPixelSize(
            R.styleable.TabView_itemPadding,
            DisplayUtil.dpToPx(context, 16)
        )
        typedArray.recycle()

        setData(list.map { it.toString() }, itemPadding)
    }

    /**
     * Its height is fixed at 4dp. Its WRAP_CONTENT width is replaced by the width the scroll
     * callback computes.
     */
    inner class IndicatorView : View {
        constructor(context: Context, attrs: AttributeSet? = null) : super(
            context,
            attrs
        ) {
            setBackgroundResource(R.drawable.tab_view_indicator)
            layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    DisplayUtil.dpToPx(context, 4)
                ).apply {
                    gravity = Gravity.BOTTOM
                }
        }

        /**
         * Replaces the resource background with a rounded rectangle of the given color; the radius
         * of 16 is in pixels, not dp.
         */
        fun setIndicatorViewColor(color: Int) {
            val drawable = GradientDrawable().apply {
                setColor(color)
                cornerRadius = 16f
                shape = GradientDrawable.RECTANGLE
            }
            setBackgroundDrawable(drawable)
        }
    }

    /**
     * Each tab is centered, bold and 16sp, with equal left and right padding and a color driven by
     * setTextArgb.
     */
    @SuppressLint("AppCompatCustomView")
    private inner class ItemView : TextView {
        constructor(context: Context, padding: Int) : super(context, null) {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            setPadding(padding, 0, padding, 0)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            // Starts each tab at fraction 1, which is selectColor, until the scroll callback sets
            // its real progress.
            setTextArgb(1f)
        }

        fun setTextArgb(fraction: Float) {
            setTextColor(argb(fraction, normalColor, selectColor))
        }

        /**
         * Splits both colors into A, R, G and B by shifting and masking, then interpolates each
         * channel separately. Example: a channel going from 0x00 to 0xff at fraction 0.5 becomes
         * 127, since toInt truncates 127.5.
         */
        private fun argb(fraction: Float, startValue: Int, endValue: Int): Int {
            val startA = startValue shr 24 and 0xff
            val startR = startValue shr 16 and 0xff
            val startG = startValue shr 8 and 0xff
            val startB = startValue and 0xff
            val endA = endValue shr 24 and 0xff
            val endR = endValue shr 16 and 0xff
            val endG = endValue shr 8 and 0xff
            val endB = endValue and 0xff
            return startA + (fraction * (endA - startA)).toInt() shl 24 or
                    (startR + (fraction * (endR - startR)).toInt() shl 16) or
                    (startG + (fraction * (endG - startG)).toInt() shl 8) or
                    startB + (fraction * (endB - startB)).toInt()
        }
    }

    //bind绑定ViewPager
    fun bind(viewPager: ViewPager?) {
        // Stores the pager for click handling. Each call adds the listener without removing it
        // from any pager bound earlier.
        this.viewPager = viewPager
        viewPager?.addOnPageChangeListener(onPageChangeCallback)
    }

    //设置数据
    fun setData(stringList: List<String>, itemPadding: Int = DisplayUtil.dpToPx(context, 16)) {
        //删除之前的子View
        tabView.removeAllViews()
        // Each click listener captures its own index. Clicks do nothing until bind has set
        // viewPager.
        stringList.forEachIndexed { index, s ->
            val itemView = ItemView(context, itemPadding)
            itemView.text = s
            itemView.setOnClickListener {
                Log.d("dev", "index" + index)
                viewPager?.setCurrentItem(index, true)
            }
            tabView.addView(itemView)
        }
        // Resets the visuals to tab 0 whatever page the pager is currently showing.
        setSelect(0)
    }

    //设置选中状态
    private fun setSelect(index: Int) {
        // Calls the listener with offset 0, so only the tab at index gets progress 1 and the
        // indicator and scroll target that tab alone.
        onPageChangeCallback.onPageScrolled(
            index, 0f, 0
        )
    }

}
