/*
 * Keeps a horizontally scrolling row of text tabs in step with a ViewPager. As a page scrolls, the
 * two tabs at either side of the scroll position blend their text color and weight. An indicator
 * view's width and left margin are interpolated between those two tabs, and the strip scrolls so
 * the blended position stays centered. Labels come from styled attributes in the constructor or
 * from setData, and tapping a tab moves the bound pager. The label row and the indicator are
 * created lazily inside a FrameLayout that init adds. Call bind to register the scroll listener;
 * setData resets the look to tab 0 through the same callback.
 */
package com.minonix.app.elnolix.view

import android.content.Context
import android.graphics.Typeface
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
import com.minonix.app.R
import framework.utils.app.ui.internal.common.DimenUtil

class TabView : HorizontalScrollView {


    /**
     * Text color used at fraction 0; selectColor is the color at fraction 1.
     */
    private var normalColor: Int = 0xFF999999.toInt()
    private var selectColor: Int = 0xFFFF5C62.toInt()
    /**
     * Indicator width is this share of a tab's width, before that tab's horizontal padding is
     * subtracted.
     */
    private val indicatorScale = 0.8f


    /**
     * Replays a settled scroll at index, so the colors, indicator and strip position are set
     * without the pager moving.
     */
    private fun setSelect(index: Int){
        onPageChangeCallback.onPageScrolled(index,0F,0)
    }


    private val onPageChangeCallback = object : ViewPager.OnPageChangeListener{
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

            val count = tabView.childCount

            if (count == 0)
                return

            // Wraps with modulo, so with 3 tabs at position 2 the end tab is 0; with a single tab
            // both indices are 0 and the startIndex branch wins.
            val startIndex = position % count
            val endIndex = (position + 1) % count


            //计算色值
            for (i in 0 until count){
                val itemView = tabView.getChildAt(i) as ItemView
                when(i){
                    startIndex -> {
                        // Offset 0.3 gives the start tab 0.7 and the end tab 0.3, so color and
                        // boldness move across as the page slides.
                        itemView.setTextArgb(1 - positionOffset)
                    }
                    endIndex -> {
                        itemView.setTextArgb(positionOffset)
                    }
                    else -> {
                        itemView.setTextArgb(0F)
                    }
                }
            }


            val startView = tabView.getChildAt(startIndex)
            val endView = tabView.getChildAt(endIndex)

            val startViewWidth = startView.width
            val startViewLeft = startView.left

            val endViewWidth = endView.width
            val endViewLeft = endView.left

            //指示器处理
            val layoutParams = indicatorView.layoutParams as LayoutParams

            //指示器移动
            val indicatorStartWidth =
                startViewWidth * indicatorScale - startView.paddingLeft - startView.paddingRight
            val indicatorEndWidth =
                endViewWidth * indicatorScale - endView.paddingLeft - endView.paddingRight

            layoutParams.width =
                (indicatorStartWidth + (indicatorEndWidth - indicatorStartWidth) * positionOffset).toInt()


            // Centers the indicator under each tab: a 100px tab with a 48px indicator starts 26px
            // past its left edge.
            val start = startViewLeft + (startViewWidth - indicatorStartWidth) / 2F
            val end = endViewLeft + (endViewWidth - indicatorEndWidth) / 2F

            layoutParams.leftMargin = (start + (end - start) * positionOffset).toInt()

            indicatorView.layoutParams = layoutParams

            //滚动视图
            val pageStart = startViewLeft - (width - startViewWidth) / 2F
            val pageEnd = endViewLeft - (width - endViewWidth) / 2F
            smoothScrollTo((pageStart + (pageEnd - pageStart) * positionOffset).toInt(), 0)

        }

        override fun onPageSelected(position: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    private var viewPager: ViewPager? = null
    /**
     * Also stores the pager so tab clicks can call setCurrentItem.
     */
    fun bind(viewPager: ViewPager?) {
        this.viewPager = viewPager
        this.viewPager?.addOnPageChangeListener(onPageChangeCallback)
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        isHorizontalScrollBarEnabled = false
        // Reads the labels from styleable index 2 and the item padding from index 1; the padding
        // defaults to 16dp.
        val array = context.obtainStyledAttributes(attrs, R.styleable.TabView)
        val stringArray = array.getTextArray(2) ?: arrayOf<String>()
        val itemPadding = array.getDimensionPixelSize(
            1,
            DimenUtil.dpToPx(context, 16)
        )
        array.recycle()

        setData(stringArray.map { it.toString() }, itemPadding)
    }

    /**
     * Rebuilds every tab. Each click listener captures its own index, so tab i selects page i.
     */
    fun setData(stringList: List<String>, itemPadding: Int = DimenUtil.dpToPx(context, 16)) {
        tabView.removeAllViews()
        stringList.forEachIndexed { index, s ->
            val itemView = ItemView(context, itemPadding)
            itemView.text = s
            itemView.setOnClickListener {
                viewPager?.setCurrentItem(index, true)
            }
            tabView.addView(itemView)
        }
        setSelect(0)
    }


    private inner class ItemView constructor(
        context: Context,
        itemPadding: Int
    ) : TextView(context, null) {
        init {
            layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,)
            setPadding(itemPadding, 0, itemPadding, 0)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            // Starts in the select color until setSelect applies the real state.
            setTextArgb(1F)
        }

        fun setTextArgb(fraction: Float) {

            setTextColor(argb(fraction, normalColor, selectColor))

            // Bold only above 0.5, so at exactly halfway both tabs are regular.
            if (fraction > 0.5F) {
                this.typeface = Typeface.DEFAULT_BOLD
            } else{
                this.typeface = Typeface.DEFAULT
            }

        }


        //ARGB插值评估器
        private fun argb(fraction: Float, startValue: Int, endValue: Int): Int {
            // Splits each color into 8-bit channels and interpolates each channel linearly,
            // truncating the result. At 0.5 the red channel goes 0x99=153 → 153+(255-153)/2 = 204.
            val startA = (startValue shr 24) and 0xff
            val startR = (startValue shr 16) and 0xff
            val startG = (startValue shr 8) and 0xff
            val startB = startValue and 0xff

            val endA = (endValue shr 24) and 0xff
            val endR = (endValue shr 16) and 0xff
            val endG = (endValue shr 8) and 0xff
            val endB = endValue and 0xff

            return (startA + (fraction * (endA - startA)).toInt() shl 24) or
                    (startR + (fraction * (endR - startR)).toInt() shl 16) or
                    (startG + (fraction * (endG - startG)).toInt() shl 8) or
                    (startB + (fraction * (endB - startB)).toInt())
        }

    }


    private val indicatorView: IndicatorView by lazy {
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
     * tabView is added before indicatorView, so the indicator is drawn over the labels.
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
     * Runs after the lazy properties above are declared and before the constructor body calls
     * setData.
     */
    init {
        addView(frameLayout)
    }

    private inner class IndicatorView constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : View(context, attrs)
}
