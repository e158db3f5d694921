/*
 * Shows a horizontally scrollable row of bold text tabs with a 4dp bar under the selected tab,
 * kept in step with a ViewPager. The tab row and the bar share a FrameLayout inside the scroll
 * view. setData fills the row, and bind registers the page-change listener. That listener sets tab
 * colors, the bar's width and position, and the scroll offset from the pager's position and
 * offset. After each setData, a one-shot layout listener replays the listener at the pager's
 * current page (0 when unbound), so the new tabs start in the selected state.
 */
package com.minonix.app.ui.circle.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.viewpager.widget.ViewPager
import app.common.utils.display.DisplayUtils
import com.minonix.app.R

class BlackTabView constructor(context: Context, attrs: AttributeSet?) :
    HorizontalScrollView(context, attrs) {

    /**
     * Null until bind is called, so tab clicks do nothing and the post-layout selection uses page
     * 0 before a pager is bound.
     */
    private var viewPager: ViewPager? = null

    private val indicatorView: IndicatorView by lazy { IndicatorView(context) }
    private val tabView: LinearLayout by lazy {
        LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
    /**
     * indicatorView is added after tabView, so the bar is drawn over the tabs, placed at the
     * bottom by its own layout params.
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

    /**
     * Tab color at fraction 0, while selectColor is the color at fraction 1; both start equal.
     */
    private var normalColor = 0xFF333333.toInt()
    private var selectColor = normalColor

    /**
     * Multiplies a tab's width before its padding and 20dp are subtracted; at 1 the bar spans the
     * tab's text area minus 20dp.
     */
    private val indicatorScale = 1f

    /**
     * Only stores the pager and adds the listener; the tabs change when the pager next reports a
     * scroll or when a pending setData layout pass runs.
     */
    fun bind(viewPager: ViewPager?) {
        this.viewPager = viewPager
        viewPager?.addOnPageChangeListener(onPageChangeCallback)
    }

    fun setData(
        stringList: List<String>,
        itemPadding: Int = DisplayUtils.dpToPx(context, 16f)
    ) {
        // Old tabs are dropped, and setSelect below re-applies colors and the indicator of the
        // pager's current page for the new list once its tabs are laid out.
        tabView.removeAllViews()
        // Each click handler captures its own index and moves the pager to that page with
        // animation.
        stringList.forEachIndexed { index, text ->
            val view = ItemView(context, itemPadding)
            with(view) {
                setText(text)
                setOnClickListener {
                    viewPager?.setCurrentItem(index, true)
                }
            }
            tabView.addView(view)
        }
        // Tab widths and lefts are zero until the new tabs are laid out, so the selection waits
        // for the first global layout, and the listener removes itself so it runs only once.
        tabView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                tabView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                setSelect(viewPager?.currentItem ?: 0)
            }
        })
    }

    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // With no tabs there is nothing to color or measure, and the modulo below would divide
            // by zero.
            if (tabView.childCount == 0) return
            // The modulo wraps the index, so on the last page the next tab is the first one: with
            // 3 tabs, position 2 gives current 2 and next 0.
            val currentIndex = position % tabView.childCount
            val nextIndex = (position + 1) % tabView.childCount
            // The current tab gets 1 - offset and the next tab gets offset, so their colors
            // cross-fade as the page moves; all other tabs get 0, which is normalColor.
            for (index in 0 until tabView.childCount) {
                (tabView.getChildAt(index) as ItemView).setTextArgb(
                    when (index) {
                        currentIndex -> 1 - positionOffset
                        nextIndex -> positionOffset
                        else -> 0f
                    }
                )
            }

            val currentView = tabView.getChildAt(currentIndex)
            val nextView = tabView.getChildAt(nextIndex)

            val currentWidth = currentView.width
            val currentLeft = currentView.left

            val nextWidth = nextView.width
            val nextLeft = nextView.left

            val indicatorLayoutParams =
                indicatorView.layoutParams as FrameLayout.LayoutParams

            // Example at 1dp = 1px: a 120px tab with 16px padding on each side gives 120 - 32 - 20
            // = 68px.
            val currentIndicatorWidth =
                currentWidth * indicatorScale - currentView.paddingLeft - currentView.paddingRight - DisplayUtils.dpToPx(
                    context,
                    20f
                )
            val nextIndicatorWidth =
                nextWidth * indicatorScale - nextView.paddingLeft - nextView.paddingRight - DisplayUtils.dpToPx(
                    context,
                    20f
                )

            // Width and left margin blend linearly between the two tabs by positionOffset; at
            // offset 0.5, with widths of 68 and 88, the bar is 78px wide.
            indicatorLayoutParams.width =
                (currentIndicatorWidth + (nextIndicatorWidth - currentIndicatorWidth) * positionOffset).toInt()
            // Centers the bar under its tab: the 120px tab above gets a 26px inset from its left
            // edge.
            val currentIndicatorLeft = currentLeft + (currentWidth - currentIndicatorWidth) / 2
            val nextCurrentIndicatorLeft = nextLeft + (nextWidth - nextIndicatorWidth) / 2
            indicatorLayoutParams.leftMargin =
                (currentIndicatorLeft + (nextCurrentIndicatorLeft - currentIndicatorLeft) * positionOffset).toInt()
            indicatorView.layoutParams = indicatorLayoutParams
            // Scroll position that puts a tab's center at the middle of this view: a 100px tab at
            // left 500 in a 400px view gives 500 - 150 = 350, then blends toward the next tab the
            // same way.
            val currentScroll = currentLeft - (width - currentWidth) / 2f
            val percentScroll =
                currentScroll + ((nextLeft - (width - nextWidth) / 2f) - currentScroll) * positionOffset
            smoothScrollTo(percentScroll.toInt(), 0)
        }
    }

    /**
     * Runs after the property initializers above it, so onPageChangeCallback and the colors exist
     * before setData; viewPager is still null here, so the first selection is tab 0.
     */
    init {
        isHorizontalScrollBarEnabled = false
        addView(frameLayout)
        // Reads attributes by index: index 2 as a text array of tab labels (empty when absent) and
        // index 1 as item padding (16dp by default). recycle comes before setData because the
        // values are already copied out.
        context.obtainStyledAttributes(attrs, R.styleable.K1).apply {
            val list = getTextArray(2)?.toList() ?: listOf()
            val itemPadding =
                getDimensionPixelSize(1, DisplayUtils.dpToPx(context, 16f))
            recycle()
            val result = arrayListOf<String>()
            list.forEach { result.add(it.toString()) }
            setData(result, itemPadding)
        }
    }

    /**
     * Replays the page listener at offset 0, so the given tab takes full selectColor and the bar
     * and scroll settle on it.
     */
    private fun setSelect(item: Int) {
        onPageChangeCallback.onPageScrolled(item, 0f, 0)
    }

    inner class IndicatorView(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs) {
        init {
            setBackgroundResource(R.drawable.blacktab_view_indicator)
            // Width starts as WRAP_CONTENT and is then set explicitly by the page listener; height
            // is fixed at 4dp.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dpToPx(context, 4f),
                Gravity.BOTTOM
            )
        }

        /**
         * Replaces the resource background with a solid rectangle in the given color, with 16px
         * corners.
         */
        fun setIndicatorViewColor(@ColorInt color: Int) {
            val drawable = GradientDrawable()
            drawable.setColor(color)
            drawable.cornerRadius = 16f
            drawable.shape = GradientDrawable.RECTANGLE
            background = drawable
        }
    }

    @SuppressLint("AppCompatCustomView")
    private inner class ItemView(context: Context, itemPadding: Int) :
        TextView(context, null) {
        init {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setPadding(itemPadding, 0, itemPadding, 0)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            // Starts at full selectColor until the page listener recolors it after layout.
            setTextArgb(1f)
        }

        fun setTextArgb(fraction: Float) {
            setTextColor(argb(fraction, normalColor, selectColor))
        }

        // Linearly interpolates each ARGB channel from startValue to endValue.
        private fun argb(fraction: Float, startValue: Int, endValue: Int): Int {
            // Example at fraction 0.5 for a channel going from 51 to 255: 51 + (204 * 0.5) = 153;
            // toInt truncates any remainder toward zero.
            val startA = startValue shr 24 and 0xff
            val startR = startValue shr 16 and 0xff
            val startG = startValue shr 8 and 0xff
            val startB = startValue and 0xff
            return ((startA + (((endValue shr 24 and 0xff) - startA) * fraction).toInt()) shl 24) or
                    ((startR + (((endValue shr 16 and 0xff) - startR) * fraction).toInt()) shl 16) or
                    ((startG + (((endValue shr 8 and 0xff) - startG) * fraction).toInt()) shl 8) or
                    (startB + (fraction * ((endValue and 0xff) - startB)).toInt())
        }
    }
}
