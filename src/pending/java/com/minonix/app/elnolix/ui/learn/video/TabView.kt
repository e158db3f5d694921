/*
 * A tab header for a ViewPager, built from a row of text tabs centered in this FrameLayout and a
 * thin bar view pinned to the bottom. The row is filled from a fixed list of labels at
 * construction, and tapping a tab asks the bound pager to move to that page with animation. A
 * page-change listener blends each tab's text color and slides and resizes the bar between the
 * current and next tab as the pager scrolls. Call bind to attach that listener; until then, clicks
 * do nothing because no pager is set.
 */
package com.minonix.app.elnolix.ui.learn.video

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import lib.base.app.ui.view.color.ColorUtils
import lib.base.app.ui.view.dimen.DimenUtil

class TabView(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {
    private val indicatorView by lazy {
        IndicatorView(context)
    }

    private val tabView by lazy {
        LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    private val indicatorScale = 1F

    private var viewPager: ViewPager? = null

    /**
     * Runs both for real scroll events and for manual calls with (0, 0F, 0), which place the bar
     * and colors for page 0.
     */
    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            val childCount = tabView.childCount
            if (childCount == 0) {
                return
            }
            // The indices wrap with modulo, so on the last page the next index is tab 0. With two
            // tabs at position 0 and offset 0.25, tab 0 gets fraction 0.75 and tab 1 gets 0.25.
            val currentIndex = position % childCount
            val nextIndex = (position + 1) % childCount
            (0 until childCount).forEach { index ->
                val itemView: ItemView = tabView.getChildAt(index) as ItemView
                itemView.setTextArgb(
                    when (index) {
                        currentIndex -> 1F - positionOffset
                        nextIndex -> positionOffset
                        else -> 0F
                    }
                )
            }

            val currentItemView = tabView.getChildAt(currentIndex)
            val nextItemView = tabView.getChildAt(nextIndex)

            val currentWidth = currentItemView.width
            val currentStart = currentItemView.left
            val nextWidth = nextItemView.width
            val nextStart = nextItemView.left

            // The cast holds because IndicatorView sets FrameLayout params in its own init.
            val layoutParams: LayoutParams = indicatorView.layoutParams as LayoutParams
            // With indicatorScale at 1, the bar spans the tab's width minus its horizontal
            // padding. For example, a 300px tab with 100px padding on each side gives 100px, a
            // 260px next tab gives 60px, and offset 0.5 gives 80px.
            val currentIndicatorWidth =
                indicatorScale * currentWidth - currentItemView.paddingLeft - currentItemView.paddingRight
            val nextIndicatorWidth =
                indicatorScale * nextWidth - nextItemView.paddingLeft - nextItemView.paddingRight
            layoutParams.width =
                ((nextIndicatorWidth - currentIndicatorWidth) * positionOffset + currentIndicatorWidth).toInt()

            // Indicator is centered under each tab and interpolated between the current and next one
            val currentIndicatorStart = currentStart + (currentWidth - currentIndicatorWidth) / 2F
            val nextIndicatorStart = nextStart + (nextWidth - nextIndicatorWidth) / 2F
            // Child lefts are measured inside the centered tab row, so adding tabView.left turns
            // them into this frame's coordinates.
            layoutParams.leftMargin =
                (currentIndicatorStart + (nextIndicatorStart - currentIndicatorStart) * positionOffset).toInt() + tabView.left
            // Reassigning the params makes the new width and margin take effect.
            indicatorView.layoutParams = layoutParams
        }
    }

    init {
        addView(tabView)
        addView(indicatorView)
        setData(listOf("简介","目录"))
    }


    private fun setData(data:List<String>){
        // Clearing first stops repeated calls from adding duplicate tabs.
        tabView.removeAllViews()
        data.forEachIndexed { index, s ->
            val itemView = ItemView(context).apply {
                setText(s)
                setOnClickListener {
                    viewPager?.setCurrentItem(index,true)
                }
            }
            tabView.addView(itemView)
        }
        onPageChangeCallback.onPageScrolled(0,0F,0)
    }

    fun bind(viewPager: ViewPager?) {
        this.viewPager = viewPager
        viewPager?.addOnPageChangeListener(onPageChangeCallback)
        onPageChangeCallback.onPageScrolled(0,0F,0)

    }

    internal inner class ItemView(context: Context) : TextView(context, null) {
        init {
            // The item sets its own LinearLayout params, so addView keeps them inside the tab row.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            setPadding(DimenUtil.dpToPx(context, 58), 0, DimenUtil.dpToPx(context, 58), 0)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            setTextArgb(1F)
        }

        /**
         * Passes the fraction and the two fixed colors to ColorUtils.evaluate.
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

    inner class IndicatorView(context: Context,attr: AttributeSet?= null) : View(context,attr) {
        init {
            setBackgroundColor(0xFFFF535A.toInt())
            // The width here is replaced on every scroll callback, and the height stays fixed at
            // 2dp.
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, DimenUtil.dpToPx(context, 2),Gravity.BOTTOM)
        }
    }
}
