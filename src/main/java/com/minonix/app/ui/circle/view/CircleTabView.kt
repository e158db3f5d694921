/*
 * Draws a horizontally scrolling row of text tabs with a bar underneath that follows a ViewPager's
 * scroll position. Tab titles come from XML attributes or from setData, which rebuilds the row and
 * then runs the page callback for page 0. Once bind attaches that callback, each scroll event
 * recolours the tabs by blending between two colours. It also resizes and moves the bar between
 * the two neighbouring tabs and scrolls the strip so the active tab sits centred. Tapping a tab
 * asks the bound pager to switch to that tab's index.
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
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import app.util.dimen.DensityConverter as DisplayUtils

import com.minonix.app.R

class CircleTabView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    //未选择颜色 默认灰色
    private var normalColor = 0xFF333333.toInt()

    //选中颜色
    private var selectColor = normalColor

    //指示器宽度缩放比例
    private val indicatorScale = 1f

    //viewPager
    var viewPager: ViewPager? = null

    //指示器
    private val indicatorView by lazy {
        IndicatorView(context)
    }

    //tab view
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

    //最外层的frameLayout
    private val frameLayout by lazy {
        FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            addView(tabView)
            // Added after tabView so the bar is drawn over the tabs, and its bottom gravity pins
            // it to the lower edge.
            addView(indicatorView)
        }
    }

    //pagerChangeCallback
    private val onPageChangeCallback: ViewPager.SimpleOnPageChangeListener =
        object : ViewPager.SimpleOnPageChangeListener() {
            // Declared before the init block, so it already exists when init calls setData, which
            // reaches it through setSelect. start is the left page and offset grows from 0 to 1 as
            // the pager slides toward start + 1.
            override fun onPageScrolled(start: Int, offset: Float, offsetPixels: Int) {
                val childCount = tabView.childCount
                if (childCount == 0) return
                //当前
                val positionFromStart = start % childCount
                // On the last tab this wraps to 0. With offset 0 the wrapped tab gets fraction 0
                // and has no weight in the blend.
                val positionFromEnd = (start + 1) % childCount
                // 遍历文字 描色
                for (i in 0 until childCount) {
                    tabView.getChildAt(i).apply {
                        // setData adds every child as an ItemView, so the cast holds for children
                        // it created.
                        this as ItemView
                        if (i == positionFromStart) { // 第一个文字 偏移百分比
                            // Fraction 1 gives selectColor and 0 gives normalColor, so colour
                            // passes from the leaving tab to the arriving one as offset rises.
                            this.setTextArgb(1 - offset)
                        } else if (i == positionFromEnd) { // 第二个文字 偏移百分比
                            this.setTextArgb(offset)
                        } else {
                            this.setTextArgb(0f)
                        }
                    }
                }
                //指示器
                val startView = tabView.getChildAt(positionFromStart)
                val endView = tabView.getChildAt(positionFromEnd)

                val beforeWidth = startView.width
                val before = startView.left
                val afterWidth = endView.width
                val after = endView.left

                val params = indicatorView.layoutParams as FrameLayout.LayoutParams

                //指示器开始和结束宽度
                val widthStart =
                    beforeWidth * indicatorScale - startView.paddingLeft - startView.paddingRight - DisplayUtils.dp2px(
                        context,
                        20f
                    )
                // Example: a 100px tab with 20px padding on each side and 20dp equal to 20px gives
                // 100 - 20 - 20 - 20 = 40px. Blending toward a 60px neighbour at offset 0.5 gives
                // 50px.
                val widthEnd =
                    afterWidth * indicatorScale - endView.paddingLeft - endView.paddingRight - DisplayUtils.dp2px(
                        context,
                        20f
                    )
                //改变宽度
                params.width = (widthStart + (widthEnd - widthStart) * offset).toInt()
                //指示器起始结束位置
                val marginStart = before + (beforeWidth - widthStart) / 2
                // Centres the bar under its tab. A 100px tab at left 200 with a 40px bar gives 200
                // + 30 = 230.
                val marginEnd = after + (afterWidth - widthEnd) / 2
                //计算出 margin
                params.leftMargin = (marginStart + (marginEnd - marginStart) * offset).toInt()
                //重新设置
                indicatorView.layoutParams = params
                //滚动使选中项居中显示
                val start2 = before - (this@CircleTabView.width - beforeWidth) / 2f
                // Scroll position that centres a tab. In a 300px-wide strip, a 100px tab at left
                // 400 gives 400 - 100 = 300.
                val end2 = after - (this@CircleTabView.width - afterWidth) / 2f

                val scrollWidth = start2 + (end2 - start2) * offset
                //让hScrollView相应的做偏移
                this@CircleTabView.smoothScrollTo(scrollWidth.toInt(), 0)
            }
        }

    init {
        //滚动条
        isHorizontalScrollBarEnabled = false
        // HorizontalScrollView takes a single direct child, so the tab row and the bar are stacked
        // inside one FrameLayout.
        addView(frameLayout)

        val ta = context.obtainStyledAttributes(attrs, R.styleable.CircleTabView)
        // A missing text attribute yields an empty list, and the strip then starts with no tabs.
        val list = ta.getTextArray(R.styleable.CircleTabView_android_text)?.run {
            mutableListOf(
                *this
            )
        } ?: mutableListOf()
        // Used as both left and right padding of every tab, with 16dp as the fallback.
        val textPadding = ta.getDimensionPixelSize(
            R.styleable.CircleTabView_android_padding,
            DisplayUtils.dp2px(context, 16f)
        )
        ta.recycle()
        val strList = mutableListOf<String>()
        list.map {
            strList.add(it.toString())
        }
        setData(strList, textPadding)
    }

    fun bind(viewPager: ViewPager?) {
        this.viewPager = viewPager
        // All recolouring and bar movement after the initial setSelect comes from this listener.
        viewPager?.addOnPageChangeListener(onPageChangeCallback)
    }

    fun setData(stringList: List<String>, itemPadding: Int = DisplayUtils.dp2px(context, 16f)) {
        tabView.removeAllViews()
        stringList.forEachIndexed { index, s ->
            val view = ItemView(context, itemPadding).apply {
                this.text = s
                this.setOnClickListener {
                    // The click only requests the page. The tabs and the bar update through the
                    // scroll callback while the pager animates.
                    viewPager?.setCurrentItem(index, true)
                }
            }
            tabView.addView(view)
        }
        // Marks tab 0 as selected and clears the rest, replacing the fraction 1 each ItemView sets
        // when it is built.
        setSelect(0)
    }

    private fun setSelect(index: Int) {
        // Runs the scroll routine with offset 0, so the initial state and live scrolling share one
        // code path.
        onPageChangeCallback.onPageScrolled(index, 0f, 0)
    }

    @SuppressLint("AppCompatCustomView")
    private inner class ItemView(context: Context, padding: Int) : TextView(context, null) {
        init {
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            setPadding(padding, 0, padding, 0)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            //设置默认颜色
            setTextArgb(1f)
        }

        fun setTextArgb(fraction: Float) {
            setTextColor(argb(fraction, normalColor, selectColor))
        }

        /**
         * Blends each 8-bit channel separately. Example: at fraction 0.5, start red 51 and end red
         * 255 give 51 + (204 * 0.5) = 153.
         */
        private fun argb(fraction: Float, startValue: Int, endValue: Int): Int {
            //startValue 从    字体颜色 未选中
            var alpha_a = (-0x1000000 and startValue) ushr 24
            var red_a = (0x00FF0000 and startValue) shr 16
            var green_a = (0x0000FF00 and startValue) shr 8
            var blue_a = (0x000000FF and startValue)
            //endValue 向 字体颜色 选中
            val alpha_b = (-0x1000000 and endValue) ushr 24
            val red_b = (0x00FF0000 and endValue) shr 16
            val green_b = (0x0000FF00 and endValue) shr 8
            val blue_b = (0x000000FF and endValue)

            //这里是将起始颜色的红 绿 蓝 分别做减法得到差值 乘以百分比 + 未选中的色值 ，即渐变
            alpha_a += ((alpha_b - alpha_a) * fraction).toInt()
            red_a += ((red_b - red_a) * fraction).toInt()
            green_a += ((green_b - green_a) * fraction).toInt()
            blue_a += ((blue_b - blue_a) * fraction).toInt()

            // With fraction in 0..1 each channel stays in 0..255, so the shifted parts do not
            // overlap.
            return alpha_a shl 24 or (red_a shl 16) or (green_a shl 8) or blue_a
        }
    }

    inner class IndicatorView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
        init {
            setBackgroundResource(R.drawable.tab_view_indicator)
            // Height is fixed at 4dp. Width and leftMargin are overwritten on every onPageScrolled
            // call.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dp2px(context, 4f),
                Gravity.BOTTOM
            )
        }

        /**
         * Replaces the drawable resource with a solid rounded rectangle of the given colour. The
         * radius of 16 is in pixels, not dp.
         */
        fun setIndicatorViewColor(color: Int) {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(color)
            gradientDrawable.cornerRadius = 16f
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            setBackgroundDrawable(gradientDrawable)
        }
    }
}
