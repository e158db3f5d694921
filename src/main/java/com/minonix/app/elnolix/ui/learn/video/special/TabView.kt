/*
 * Draws a row of text tabs above a sliding underline and keeps both in step with a ViewPager. The
 * tabs sit in a centred horizontal LinearLayout, and the indicator is a 2dp bar pinned to the
 * bottom of the frame. On each page scroll, the listener blends the text colours of the current
 * and next tab and moves the bar between them. bind attaches that listener, and setData rebuilds
 * the tabs and re-syncs once the new layout is done.
 */
package com.minonix.app.elnolix.ui.learn.video.special

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.core.graphics.ColorUtils
import app.util.dimen.DensityConverter as DimenUtil

class TabView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var viewPager: ViewPager? = null

    //Tab衬底的大小和Tab大小的比例
    private val indicatorScale = 1f

    private val indicatorView: IndicatorView by lazy {
        IndicatorView(context)
    }
    private val tabView: LinearLayout by lazy {
        LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            layoutParams = FrameLayout.LayoutParams(-2, -1).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            //滑动的时候调用
            val count = tabView.childCount
            // With no tabs there is nothing to colour or measure.
            if (count == 0) return
            // Modulo wraps the index, so on the last page up becomes tab 0. With a single tab,
            // normal and up are both 0, and the normal branch wins.
            val normal = position % count
            val up = (position + 1) % count
            for (i in 0 until count) {
                //up增大，normal减小
                val tab: View = tabView.getChildAt(i)
                (tab as ItemView).setTextArgb(
                    when (i) {
                        normal -> 1 - positionOffset
                        up -> positionOffset
                        else -> 0f
                    }
                )
            }

            var normalView = tabView.getChildAt(normal)
            var upView = tabView.getChildAt(up)
            var normalWidth = normalView.width
            var normalLeft = normalView.left
            var upWidth = upView.width
            var upLeft = upView.left
            (indicatorView.layoutParams as LayoutParams).apply {
                // Content width is tab width times indicatorScale minus both paddings,
                // interpolated from the current tab to the next. For example, content widths 100
                // and 200 at offset 0.5 give 150.
                width = ((upWidth * indicatorScale - upView.paddingLeft - upView.paddingRight - normalWidth * indicatorScale + normalView.paddingLeft + normalView.paddingRight) * positionOffset + normalWidth * indicatorScale - normalView.paddingLeft - normalView.paddingRight).toInt()
                // The left edge of each tab's centred content is interpolated the same way.
                // tabView.left is added because the row is centred inside the frame. For example,
                // starts 100 and 400 at offset 0.5 give 250.
                leftMargin = (upLeft + (upWidth - (upWidth * indicatorScale - upView.paddingLeft - upView.paddingRight)) / 2f - normalLeft - (normalWidth - (normalWidth * indicatorScale - normalView.paddingLeft - normalView.paddingRight)) / 2f)
                    .times(positionOffset)
                    .plus(normalLeft + (normalWidth - (normalWidth * indicatorScale - normalView.paddingLeft - normalView.paddingRight)) / 2f)
                    .toInt() + tabView.left
            }.also {
                indicatorView.layoutParams = it
            }
        }
    }

    init {
        addView(tabView)
        addView(indicatorView)
        setData(listOf("简介", "评论"))
    }

    fun bind(viewPager: ViewPager?) {
        this.viewPager = viewPager
        viewPager?.addOnPageChangeListener(onPageChangeCallback)
        // This syncs to page 0 at once, but before layout the tab widths are 0, so the layout
        // listener in setData corrects it.
        onPageChangeCallback.onPageScrolled(0, 0f, 0)
    }

    fun setData(stringList: List<String>) {
        //准备若干个TextView，
        //为每个TextView设置点击事件，点击时切换到对应的页面
        tabView.removeAllViews()
        stringList.forEachIndexed { index, string ->
            ItemView(context).apply {
                text = string
                // A click moves to this tab's index with animation, and does nothing until bind
                // supplies a pager.
                setOnClickListener { viewPager?.setCurrentItem(index, true) }
                tabView.addView(this)
            }
        }
        // Once the rebuilt tabs are laid out, colours and the indicator follow the current page.
        tabView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself, so the re-sync runs only on the first layout after
                // this rebuild.
                tabView.removeOnLayoutChangeListener(this)
                onPageChangeCallback.onPageScrolled(viewPager?.currentItem ?: 0, 0f, 0)
            }
        })
    }

    private inner class IndicatorView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
        init {
            setBackgroundColor(0xffff535a.toInt())
            // The width is replaced by the scroll callback, and the height stays 2dp along the
            // bottom.
            layoutParams = FrameLayout.LayoutParams(-2, DimenUtil.dp2px(context, 2), Gravity.BOTTOM)
        }
    }

    private inner class ItemView(context: Context) : TextView(context, null) {
        init {
            setLayoutParams(LinearLayout.LayoutParams(-2, -1))
            setPadding(DimenUtil.dp2px(context, 58), 0, DimenUtil.dp2px(context, 58), 0)
            setGravity(Gravity.CENTER)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTextArgb(1f)
        }

        fun setTextArgb(fraction: Float) {
            // Fraction 0 gives the first colour and 1 the second, while values between mix each
            // channel.
            setTextColor(ColorUtils.blendARGB(0xff666666.toInt(), 0xffff4950.toInt(), fraction))
        }
    }

}
