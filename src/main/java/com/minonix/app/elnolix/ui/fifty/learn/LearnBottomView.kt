/*
 * Builds one equal-width title per pager page; tapping a title switches the pager to that page,
 * and the selected page's title gets its own color.
 */
package com.minonix.app.elnolix.ui.fifty.learn

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/** One title per learn page; tapping a title shows its page, the shown page's title is marked. */
class LearnBottomView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), ViewPager.OnPageChangeListener {

    fun setData(viewPager: ViewPager, titles: List<String>) {
        removeAllViews()
        titles.forEachIndexed { index, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                textSize = 18f
                // index is captured for each title, so tapping the third title shows page 2.
                setOnClickListener { viewPager.currentItem = index }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        // The pager's current page is marked right away. Later marks only happen if this view is
        // added as the pager's page change listener, and setData does not add it.
        onPageSelected(viewPager.currentItem)
    }

    override fun onPageSelected(position: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(if (i == position) 0xFF1AA6B7.toInt() else 0xFF333333.toInt())
        }
    }

    /**
     * Scroll events change nothing here; only the selected page matters.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
