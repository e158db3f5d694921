/*
 * Shows a horizontally scrolling strip of text tabs with a sliding underline that follows a
 * ViewPager. Tabs are built from a styled text array in init or from setData. They sit in a
 * LinearLayout layered under an indicator inside one FrameLayout, which is the scroll view's only
 * child. After bind registers the page listener, each scroll offset recolors the two tabs
 * involved, resizes and moves the indicator between them, and scrolls the strip toward centering
 * them. setData reuses the same listener to place everything on tab 0, and tab clicks ask the
 * bound pager to change page.
 */
package com.privelix.ui.main.bookclass.teacher

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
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
import base.common.core.ui.util.DisplayUtil
import com.privelix.R

class TeacherTabView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
    private var normalColor = 0xFF333333.toInt()
    private var selectColor = normalColor
    /**
     * Multiplies each tab's width before its padding and the fixed 28dp are subtracted to give the
     * indicator width.
     */
    private val indicatorScale = 1F
    private val indicatorView by lazy { IndicatorView(context) }
    private val tabView by lazy {
        LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
    }
    private val frameLayout by lazy {
        FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(tabView)
            // Added after tabView, so the indicator is drawn on top of the tabs.
            addView(indicatorView)
        }
    }
    private var viewPager: ViewPager? = null

    // Moves the indicator and scrolls the strip between the current and the next tab as the page offset changes
    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val childCount = tabView.childCount
            if (childCount == 0) return
            // Modulo wraps the pair: on the last of three tabs (position 2), right becomes 0, so
            // the indicator heads back toward the first tab as the offset grows.
            val left = position % childCount
            val right = (position + 1) % childCount
            for (index in 0 until childCount) {
                val item = tabView.getChildAt(index) as ItemView
                // Fraction 1 gives selectColor and 0 gives normalColor; at offset 0.25 the left
                // tab gets 0.75, the right tab 0.25 and every other tab 0.
                item.setTextArgb(
                    if (index == left) 1 - positionOffset else if (index == right) positionOffset else 0F
                )
            }
            val leftView = tabView.getChildAt(left)
            val rightView = tabView.getChildAt(right)
            val leftViewWidth = leftView.width
            val leftViewLeft = leftView.left
            val rightViewWidth = rightView.width
            val rightViewLeft = rightView.left
            val layoutParams = indicatorView.layoutParams as FrameLayout.LayoutParams
            // Indicator width at each end: a 120px tab with 16px padding on each side and 28dp =
            // 56px gives 120 - 32 - 56 = 32px.
            val sw = leftViewWidth * indicatorScale - leftView.paddingLeft - leftView.paddingRight - DisplayUtil.dp2px(context, 28)
            val ew = rightViewWidth * indicatorScale - rightView.paddingLeft - rightView.paddingRight - DisplayUtil.dp2px(context, 28)
            layoutParams.width = (sw + (ew - sw) * positionOffset).toInt()
            // Left edge that centers an indicator of that width under the tab: a tab at 200 with
            // width 120 and sw 32 gives 200 + 44 = 244.
            val il = leftViewLeft + (leftViewWidth - sw) / 2F
            val ir = rightViewLeft + (rightViewWidth - ew) / 2F
            layoutParams.leftMargin = (il + (ir - il) * positionOffset).toInt()
            indicatorView.layoutParams = layoutParams
            // Scroll position that centers the tab in this view: a tab at 400 with width 120 in a
            // 360px view gives 400 - 120 = 280.
            val sl = leftViewLeft - (width - leftViewWidth) / 2F
            val sr = rightViewLeft - (width - rightViewWidth) / 2F
            smoothScrollTo((sl + (sr - sl) * positionOffset).toInt(), 0)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        addView(frameLayout)
        // Reads the labels from styleable index 2 and the item padding from index 1, defaulting to
        // 16dp; the values are copied out before recycle, so setData can still use them
        // afterwards.
        context.obtainStyledAttributes(attrs, com.renvatec.sdk.circle.R.styleable.TabView).apply {
            val tabs = getTextArray(2) ?: arrayOf()
            val padding = getDimensionPixelSize(
                1,
                DisplayUtil.dp2px(context, 16)
            )
            recycle()
            setData(tabs.map { it.toString() }, padding)
        }

    }

    fun bind(viewPager: ViewPager?) {
        this.viewPager = viewPager
        // Tab click handlers read viewPager when tapped, so tabs built in init still switch pages
        // once bind runs.
        viewPager?.addOnPageChangeListener(onPageChangeCallback)
    }

    fun setData(stringList: List<String>, itemPadding: Int = DisplayUtil.dp2px(context, 16)) {
        // Old tabs are dropped, so calling this again replaces the list rather than appending to
        // it.
        tabView.removeAllViews()
        stringList.forEachIndexed { index, text ->
            val item = ItemView(context, itemPadding).apply {
                this.text = text
                setOnClickListener {
                    Log.d("dev", "index$index")
                    viewPager?.setCurrentItem(index, true)
                }
            }
            tabView.addView(item)
        }
        // Puts tab 0 in the selected color and moves the indicator and scroll onto it; with no
        // tabs the callback returns at once.
        setSelect(0)
    }

    private fun setSelect(index: Int) {
        onPageChangeCallback.onPageScrolled(index, 0F, 0)
    }

    @SuppressLint("AppCompatCustomView")
    private inner class ItemView(context: Context, padding: Int) : TextView(context, null) {
        init {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            setPadding(padding, 0, padding, 0)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            // Starts fully at selectColor; the next onPageScrolled call then sets every tab's
            // fraction.
            setTextArgb(1F)
        }

        fun setTextArgb(fraction: Float) {
            setTextColor(argb(fraction, normalColor, selectColor))
        }

        // Interpolates each ARGB channel from startValue to endValue by fraction
        private fun argb(fraction: Float, startValue: Int, endValue: Int): Int {
            val a0 = (startValue shr 24) and 0xff
            val r0 = (startValue shr 16) and 0xff
            val g0 = (startValue shr 8) and 0xff
            val b0 = (startValue) and 0xff
            val a = ((endValue shr 24) and 0xff)
            val r = ((endValue shr 16) and 0xff)
            val g = ((endValue shr 8) and 0xff)
            val b = (endValue) and 0xff
            // shl binds looser than +, so each channel is summed before shifting; a channel going
            // from 0x00 to 0xFF at fraction 0.5 gives 0 + 127 = 127.
            return ((a0 + ((a - a0) * fraction).toInt() shl 24) or
                    (r0 + ((r - r0) * fraction).toInt() shl 16) or
                    (g0 + ((g - g0) * fraction).toInt() shl 8) or
                    (b0 + ((b - b0) * fraction).toInt()))
        }
    }


    private inner class IndicatorView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
        init {
            setBackgroundResource(R.drawable.tab_view_indicator)
            // 4dp high with its width set by onPageScrolled, pinned to the bottom of the
            // FrameLayout.
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dp2px(context, 4)).apply { gravity = Gravity.BOTTOM }
        }
    }
}
