/*
 * Draws a row of text tabs with a thin bar under the selected one, and follows a ViewPager's
 * scrolling. The constructor fills the row with three labels, and bind stores the pager used by
 * tab clicks and registers the page-change callback. Each scroll event recolours every tab and
 * moves and resizes the bar between the current tab and the next by the scroll offset.
 */
package com.minonix.app.elnolix.ui.home.livelesson.record

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.shared.core.lib.util.color.ColorUtils
import app.shared.core.lib.util.dimen.DimenUtil

class TabView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Share of a tab's width the bar starts from before that tab's padding is subtracted; at 1 the
     * bar spans the tab's text area.
     */
    private val indicatorScale = 1F

    private val indicatorView by lazy { IndicatorView(context) }

    private val tabView by lazy {
        LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            // Centring the row inside this FrameLayout is why the callback adds tabView.left to
            // the bar's margin.
            layoutParams =
                LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
        }
    }


    private var viewPager: ViewPager? = null

    /**
     * Reads the tabs' current width, left and padding on every call.
     */
    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val count = tabView.childCount
            if (count == 0) return
            // Modulo keeps both indices in range; with 3 tabs at position 2, left is 2 and right
            // wraps to 0.
            val left = position % count
            val right = (position + 1) % count

            for (index in 0 until count) {
                // The cast holds because setData adds only ItemView children to the row.
                val itemView = tabView.getChildAt(index) as ItemView
                // The current tab gets 1 - offset and the next gets offset, so at offset 0.3 they
                // sit at 0.7 and 0.3 toward the second colour; all others stay at 0.
                itemView.setTextArgb(
                    when (index) {
                        left -> 1 - positionOffset
                        right -> positionOffset
                        else -> 0F
                    }
                )
            }

            val leftView = tabView.getChildAt(left)
            val rightView = tabView.getChildAt(right)

            // Interpolate the indicator's width and position between the current and the next tab
            val leftWidth = leftView.width * indicatorScale - leftView.paddingLeft - leftView.paddingRight
            // Centres the bar within its tab: a 200-pixel tab with 60 pixels of padding each side
            // gives width 80 and x = left + 60.
            val leftX = leftView.left + (leftView.width - leftWidth) / 2F

            val rightWidth = rightView.width * indicatorScale - rightView.paddingLeft - rightView.paddingRight
            val rightX = rightView.left + (rightView.width - rightWidth) / 2F

            val indicatorLayoutParams = indicatorView.layoutParams as LayoutParams
            // Linear blend: widths 100 and 140 at offset 0.5 give 120.
            indicatorLayoutParams.width = (leftWidth + (rightWidth - leftWidth) * positionOffset).toInt()
            // tabView.left turns row-relative x into this layout's coordinates, because the bar is
            // a sibling of the row, not its child.
            indicatorLayoutParams.leftMargin =
                ((leftX + (rightX - leftX) * positionOffset).toInt() + tabView.left)
            indicatorView.layoutParams = indicatorLayoutParams
        }
    }

    init {
        // The indicator is added second so it draws above the tabs.
        addView(tabView)
        addView(indicatorView)
        setData(
            listOf("已预约", "直播中", "已结束")
        )
    }

    private fun setData(data: List<String>) {
        // Clearing first makes a repeated call replace the tabs rather than append to them.
        tabView.removeAllViews()
        data.forEachIndexed { index, text ->
            val itemView = ItemView(context)
            itemView.setText(text)
            itemView.setOnClickListener {
                // Does nothing until bind supplies a pager.
                viewPager?.setCurrentItem(index, true)
            }
            tabView.addView(itemView)
        }
        // Colours tab 0 as selected and places the bar under it.
        onPageChangeCallback.onPageScrolled(0, 0F, 0)
    }

    fun bind(viewPager: ViewPager?) {
        // A null pager clears the stored one, so tab clicks then do nothing.
        this.viewPager = viewPager
        viewPager?.addOnPageChangeListener(onPageChangeCallback)
        // Always resets colours and indicator to page 0, whatever item the pager currently shows.
        onPageChangeCallback.onPageScrolled(0, 0F, 0)
    }

    private inner class ItemView(context: Context) : TextView(context, null) {
        init {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setPadding(
                DimenUtil.dpToPx(context, 34),
                0,
                DimenUtil.dpToPx(context, 34),
                0
            )
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            // Starts each tab at fraction 1; the callback call in setData then puts every tab but
            // tab 0 back to 0.
            setTextArgb(1F)
        }

        /**
         * The callback passes 1 for the current tab, 0 for unrelated tabs and values in between
         * while scrolling.
         */
        fun setTextArgb(fraction: Float) {
            setTextColor(
                ColorUtils.argbEvaluate(
                    fraction,
                    0xff666666.toInt(),
                    0xffff4950.toInt()
                )
            )
        }
    }

    @SuppressLint("ViewConstructor")
    private inner class IndicatorView constructor(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs) {
        init {
            setBackgroundColor(0xffff535a.toInt())
            // The WRAP_CONTENT width is only a start value that the callback overwrites with
            // leftMargin, and Gravity.BOTTOM keeps the 2 dp bar on the lower edge.
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DimenUtil.dpToPx(context, 2),
                Gravity.BOTTOM
            )
        }
    }

}
