/*
 * Builds a horizontally scrolling tab strip that follows a ViewPager, with a FrameLayout stacking
 * a row of text tabs under a bottom indicator bar. Tabs come from the stringArray attribute at
 * inflation or from setData, and bind registers a page listener on the pager. On each scroll event
 * that listener blends tab colors, moves and resizes the indicator between two tabs, and scrolls
 * the strip to keep the current tab centred. Widths exist only after layout, so selection is
 * posted and retried until the tabs have a width.
 */
package com.renvatec.sdk.common.view

import android.annotation.SuppressLint
import android.content.Context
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

import app.util.dimen.DensityConverter as DisplayUtil
import com.renvatec.sdk.common.R

/**
 * 可横向滚动的标签栏，配合 ViewPager 使用，带滑动指示条
 */
class TabView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
    /**
     * Null until bind; tab clicks then do nothing and the initial selection falls back to page 0.
     */
    private var viewPager: ViewPager? = null
    /**
     * Tab text color at fraction 0; selectColor below is used at fraction 1.
     */
    private var normalColor = 0xFF999999.toInt()
    private var selectColor = 0xFF333333.toInt()
    /**
     * Share of a tab's width kept for the indicator before that tab's horizontal padding is
     * subtracted.
     */
    private val indicatorScale = 0.8f
    private val indicatorView by lazy {
        IndicatorView(context)
    }
    private val tabView by lazy {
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
     * Tab row and indicator both start at the frame's left edge, so a tab's left value can serve
     * directly as the indicator's leftMargin.
     */
    private val frameLayout by lazy {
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
     * Derives all visual state from the pager's position and offset; setSelect calls it with
     * offset 0 to snap onto one tab.
     */
    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val childCount = tabView.childCount
            if (childCount == 0) {
                return
            }
            // On the last page the next index wraps to tab 0, but the offset is then 0, so tab 0
            // gets no weight and the indicator stays on the last tab.
            val position1 = position % childCount
            val position2 = (position + 1) % childCount
            for (i in 0 until childCount) {
                val itemView = tabView.getChildAt(i) as ItemView
                // The current tab fades from selected to normal as the offset grows while the next
                // tab does the reverse; with a single tab both indices are 0 and the first branch
                // wins.
                val alpha = when (i) {
                    position1 -> {
                        1 - positionOffset
                    }
                    position2 -> {
                        positionOffset
                    }
                    else -> {
                        0f
                    }
                }
                itemView.setTextArgb(alpha)
            }
            val child1 = tabView.getChildAt(position1)
            val child2 = tabView.getChildAt(position2)
            val child1Width = child1.width
            val child1Left = child1.left
            val child2Width = child2.width
            val child2Left = child2.left
            // A zero width means the tabs are not laid out yet, so the same event is replayed
            // every 100 ms until they are.
            if (child1Width == 0 || child2Width == 0) {
                // 计算有误
                postDelayed(object : Runnable {
                    override fun run() {
                        onPageScrolled(position, positionOffset, positionOffsetPixels)
                    }
                }, 100)
                return
            }
            val layoutParams = indicatorView.layoutParams as FrameLayout.LayoutParams
            // Example: a 200 px tab with 16 px padding per side gives 200*0.8-32 = 128 px, and
            // startLeft puts it at left+36, centred under the tab.
            val start = child1Width * indicatorScale - child1.paddingLeft - child1.paddingRight
            val end = child2Width * indicatorScale - child2.paddingLeft - child2.paddingRight
            layoutParams.width = (start + (end - start) * positionOffset).toInt()
            val startLeft = child1Left + (child1Width - start) / 2f
            val endLeft = child2Left + (child2Width - end) / 2f
            layoutParams.leftMargin = (startLeft + (endLeft - startLeft) * positionOffset).toInt()
            indicatorView.layoutParams = layoutParams
            // 计算滚动
            val startX = child1Left - (width - child1Width) / 2f
            val endX = child2Left - (width - child2Width) / 2f
            // Example: a 200 px tab at left 300 in a 400 px wide strip needs scrollX 200 to sit
            // centred.
            val scrollX = (startX + (endX - startX) * positionOffset).toInt()
            smoothScrollTo(scrollX, 0)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        addView(frameLayout)
        // Declared outside let because the lambda has to return the padding instead.
        var stringArray: Array<CharSequence>? = null
        val padding = context.obtainStyledAttributes(attrs, R.styleable.TabView).let { a ->
            stringArray = a.getTextArray(R.styleable.TabView_stringArray)
            val itemPadding = a.getDimensionPixelSize(R.styleable.TabView_itemPadding, DisplayUtil.dp2px(context, 16))
            a.recycle()
            itemPadding
        }
        // A missing array gives an empty strip, and onPageScrolled returns early while there are
        // no tabs.
        setData(stringArray?.map { it.toString() } ?: emptyList(), padding)
    }

    fun bind(viewPager: ViewPager?) {
        this.viewPager = viewPager
        this.viewPager?.addOnPageChangeListener(onPageChangeCallback)
    }

    /**
     * Replaces every tab; a click asks the bound pager to scroll smoothly to that tab's index.
     */
    fun setData(stringList: List<String>, itemPadding: Int = DisplayUtil.dp2px(context, 16)) {
        tabView.removeAllViews()
        stringList.forEachIndexed { index, s ->
            tabView.addView(ItemView(context, itemPadding).apply {
                text = s
                setOnClickListener {
                    viewPager?.setCurrentItem(index, true)
                }
            })
        }
        // 等待刷新完成
        post {
            // Uses the pager's current page so a rebuilt strip keeps its selection.
            setSelect(viewPager?.currentItem ?: 0)
        }
    }

    private fun setSelect(index: Int) {
        onPageChangeCallback.onPageScrolled(index, 0f, 0)
    }

    @SuppressLint("AppCompatCustomView")
    private inner class ItemView(context: Context, padding: Int) : TextView(context, null) {
        init {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setPadding(padding, 0, padding, 0)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            // Starts in selectColor until the first onPageScrolled recolors it.
            setTextArgb(1f)
        }

        fun setTextArgb(fraction: Float) {
            setTextColor(argb(fraction, normalColor, selectColor))
        }

        // 按比例在两种颜色之间逐通道插值
        private fun argb(fraction: Float, startValue: Int, endValue: Int): Int {
            val alpha = startValue shr 24 and 0xff
            val red = startValue shr 16 and 0xff
            val green = startValue shr 8 and 0xff
            val blue = startValue and 0xff
            val alpha1 = endValue shr 24 and 0xff
            val red1 = endValue shr 16 and 0xff
            val green1 = endValue shr 8 and 0xff
            val blue1 = endValue and 0xff
            // Each channel moves linearly from start to end; with the default colors and fraction
            // 0.5, 0x99 + (0x33-0x99)*0.5 gives 0x66 for red, green and blue while alpha stays
            // 0xFF.
            return ((alpha + ((alpha1 - alpha) * fraction).toInt()) shl 24) or
                    ((red + ((red1 - red) * fraction).toInt()) shl 16) or
                    ((green + ((green1 - green) * fraction).toInt()) shl 8) or
                    (blue + (fraction * (blue1 - blue)).toInt())
        }
    }

    private inner class IndicatorView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
        init {
            // Fixed 3 dp height at the frame's bottom; width and left margin are set only by
            // onPageScrolled.
            setBackgroundResource(R.drawable.hxsdk_common_tab_view_indicator)
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dp2px(context, 3),
                Gravity.BOTTOM
            )
        }
    }
}
