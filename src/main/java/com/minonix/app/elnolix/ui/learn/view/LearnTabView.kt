/*
 * A horizontally scrolling tab strip. setData builds one centered TextView per title inside a
 * single horizontal LinearLayout, and bind links the strip to a ViewPager. Tapping a tab
 * smooth-scrolls the pager to that index unless tabIsOnClick(false) has turned taps off, and every
 * page change recolors the tabs through select. The two calls can come in either order, because
 * each ends by highlighting the pager's current page, or tab 0 when no pager is bound yet.
 */
package com.minonix.app.elnolix.ui.learn.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * 学习页的标签栏：每个标签对应 ViewPager 的一页，点击切换页面，选中的标签高亮。
 */
class LearnTabView(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    /**
     * A HorizontalScrollView takes a single direct child, so every tab lives inside this
     * container.
     */
    private val container = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private var viewPager: ViewPager? = null
    private var clickable = true

    init {
        isHorizontalScrollBarEnabled = false
        addView(container)
    }

    /** [itemWidth] 是标签的最小宽度，[itemHeight] 是标签高度（像素）。 */
    fun setData(titles: List<String>, itemWidth: Int, itemHeight: Int) {
        // Clearing first means a repeated call replaces the tabs rather than adding to them.
        container.removeAllViews()
        titles.forEachIndexed { index, title ->
            container.addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                minWidth = itemWidth
                textSize = 14f
                // The side padding is a third of the height, using integer division: itemHeight 90
                // gives 30 px per side, and 100 gives 33.
                setPadding(itemHeight / 3, 0, itemHeight / 3, 0)
                // The clickable flag is read at tap time, so tabIsOnClick also affects tabs that
                // already exist.
                setOnClickListener { if (clickable) viewPager?.setCurrentItem(index, true) }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight))
        }
        select(viewPager?.currentItem ?: 0)
    }

    fun bind(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Page changes from swipes and from tab taps both arrive here and recolor the strip.
            override fun onPageSelected(position: Int) = select(position)
        })
        select(viewPager.currentItem)
    }

    /** 编辑时标签不可点击 */
    fun tabIsOnClick(isClick: Boolean) {
        clickable = isClick
    }

    private fun select(position: Int) {
        // The highlight color goes to the tab at position and the plain color to all the others. A
        // position with no tab, such as 5 with three tabs, leaves every tab plain. The cast holds
        // because setData adds only TextViews.
        for (i in 0 until container.childCount) {
            (container.getChildAt(i) as TextView).setTextColor(if (i == position) 0xFFFF5C62.toInt() else 0xFF333333.toInt())
        }
    }
}
