/*
 * Shows a row of three equal-width text tabs above a small rounded cursor, and keeps both in step
 * with a ViewPager. bind stores the pager and registers a scroll listener. Each scroll callback
 * then blends every tab's text color by how far the page has moved and slides the cursor. Tapping
 * a tab scrolls the stored pager, so taps do nothing until bind has been given a pager.
 */
package com.privelix.ui.main.learn.course.all

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import app.util.dimen.dp2px as dp

class TabView(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val data = arrayListOf("已上课", "已约课", "旷课")
    private val tabView = LinearLayout(context).apply {
        data.forEachIndexed { index, s ->
            val itemView = getItemView(s)
            // The listener reads viewPager at tap time, not build time, so it uses whatever pager
            // bind stores later.
            itemView.setOnClickListener {
                viewPager?.setCurrentItem(index, true)
            }
            this.addView(itemView)
        }
    }
    private val cursor = object : View(context) {

        private val paint = Paint().apply {
            color = 0xFF1AA6B7.toInt()
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), height.toFloat(),
                height.toFloat(), paint)
        }
    }.apply {
         // Fixed at 12dp by 4dp and pinned to the bottom edge; its horizontal place comes only
         // from translationX set while scrolling.
         layoutParams = LayoutParams(context.dp(12), context.dp(4)).apply {
             gravity = Gravity.BOTTOM
         }
    }
    private var viewPager: ViewPager? = null
    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val size = tabView.childCount
            if (size == 0) {
                return
            }
            // The next index wraps, so with three tabs, position 2 pairs with tab 0.
            val index = position % size
            val nextIndex = (position + 1) % size;
            for (i in (0 until size)) {
                tabView.getChildAt(i).let {
                    it as TextView
                    // Example: position 0 with offset 0.25 gives tab 0 a fraction of 0.75, tab 1 a
                    // fraction of 0.25 and tab 2 a fraction of 0.
                    if (i == index) {
                        setProportion(it, 1 - positionOffset)
                    } else if (i == nextIndex) {
                        setProportion(it, positionOffset)
                    } else {
                        setProportion(it, 0f)
                    }
                }
            }
            val currentView = tabView.getChildAt(index)
            // The current tab's width stands in for the step to the next tab, which holds because
            // all tabs share equal weight; the last term centers the cursor. With left 0, tab
            // width 300 and cursor 36 px, offset 0 gives 132 and offset 0.5 gives 282.
            cursor.translationX = currentView.left + positionOffset * currentView.width + (currentView.width - cursor.width) / 2
        }
    }

    init {
        addView(tabView)
        addView(cursor)
    }

    private fun getItemView(s: String) = TextView(context).apply {
        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(0xFF333333.toInt())
        text = s
    }

    private fun setProportion(view: TextView, fraction: Float) {
        val textNormalColor = 0xFF333333.toInt()
        val textSelectColor = 0xFF90909A.toInt()

        // Each channel is blended on its own, and fraction 1 gives 0xFF333333, the color every tab
        // starts with. For red at fraction 0.5: (51 - 144) * 0.5 + 144 = 97.5, cut to 97.
        val color = Color.argb(percent(Color.alpha(textNormalColor), Color.alpha(textSelectColor), fraction),
            percent(Color.red(textNormalColor), Color.red(textSelectColor), fraction),
            percent(Color.green(textNormalColor), Color.green(textSelectColor), fraction),
            percent(Color.blue(textNormalColor), Color.blue(textSelectColor), fraction))

        view.setTextColor(color)
    }

    fun bind(viewPager: ViewPager?) {
        this.viewPager = viewPager
        viewPager?.addOnPageChangeListener(onPageChangeCallback)
    }

    // fraction 1 gives normalColor, fraction 0 gives selectColor
    private fun percent(normalColor: Int, selectColor: Int, fraction: Float) = ((normalColor - selectColor) * fraction + selectColor).toInt()

}
