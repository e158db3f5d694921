/*
 * A horizontal bar of four tab views, built in init, where each view gets a ClickListener that
 * holds its index. After bind, the bar listens to the ViewPager's scrolling and cross-fades each
 * tab's two icon-and-label layers, so the highlight follows the swipe. A tap goes first to the
 * clickItem callback and reaches the pager only when that callback returns false. Until bind runs,
 * viewPager is null and tab taps cannot switch pages. Nothing here sets the alphas before the
 * first onPageScrolled call.
 */
package com.privelix.ui.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.viewpager.widget.ViewPager
import com.privelix.R

//底部tab
class BottomTabView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val homeItem =
        TabItemView(context).setItem(R.string.tab_home, R.drawable.icon_mian_home_0, R.drawable.icon_main_home_1)
    private val bookclassItem =
        TabItemView(context).setItem(R.string.tab_bookclass, R.drawable.icon_main_boockclass_0, R.drawable.icon_main_bookclass_1)
    private val learnItem = TabItemView(context).setItem(R.string.tab_learn, R.drawable.icon_main_learn_0, R.drawable.icon_main_learn_1)
    private val mineItem = TabItemView(context).setItem(R.string.tab_mine, R.drawable.icon_main_mine_0, R.drawable.icon_main_mine_1)

    /**
     * Only bind registers this listener. It reads childCount on every call, so it works with
     * however many tabs are attached.
     */
    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val chilCount = childCount
            if (chilCount == 0) return

            //滑动时当前tab渐隐，下一个tab渐显
            val currentIndex = position % chilCount
            // The modulo wraps the last tab onto the first: with four tabs, position 3 gives next
            // index 0.
            val nextIndex = (position + 1) % chilCount
            for (i in 0 until chilCount) {
                (getChildAt(i) as TabItemView).setAlphaScale(
                    when (i) {
                        // Example: position 1 with offset 0.3 gives tab 1 a weight of 0.7 and tab
                        // 2 a weight of 0.3. Tabs 0 and 3 get 0, so they show only their normal
                        // layer.
                        currentIndex -> 1 - positionOffset
                        nextIndex -> positionOffset
                        else -> 0F
                    }
                )
            }
        }
    }

    init {
        orientation = HORIZONTAL
        // The list order fixes each tab's index. ClickListener later passes that index both to
        // clickItem and to setCurrentItem as the page number.
        val list = listOf(homeItem, bookclassItem, learnItem, mineItem)
        list.forEachIndexed { index, itemView ->
            addView(itemView)
            itemView?.setOnClickListener(ClickListener(index, this, context))
        }
    }

    var viewPager: ViewPager? = null

    /**
     * Return true to consume a tap. The default of false lets ClickListener handle it.
     */
    var clickItem: (Int) -> Boolean = { false }

    /**
     * The property's generated setter already uses the JVM name setClickItem with the same
     * signature, so this function needs a different one.
     */
    @JvmName("updateClickItem")
    fun setClickItem(click: (Int) -> Boolean) {
        clickItem = click
    }

    /**
     * This must run before tab taps can move pages. Calling it twice adds the same listener twice.
     */
    fun bind(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(onPageChangeCallback)
    }

    class TabItemView(
        context: Context,
        attrs: AttributeSet? = null
    ) : FrameLayout(
        context, attrs
    ) {

        private val view: View = inflate(context, R.layout.main_home_bottom_tab_item, this)
        private val normalIcon = view.findViewById<ImageView>(R.id.iv_0)
        private val selectedIcon = view.findViewById<ImageView>(R.id.iv_1)
        private val normalLabel = view.findViewById<TextView>(R.id.tv_0)
        private val selectedLabel = view.findViewById<TextView>(R.id.tv_1)

        /**
         * A value of 0 shows only the normal icon and label, and 1 shows only the selected ones.
         * Values in between blend the two layers so that their opacities sum to 1.
         */
        fun setAlphaScale(alphaScale: Float) {
            selectedIcon.alpha = alphaScale
            selectedLabel.alpha = alphaScale
            normalIcon.alpha = 1 - alphaScale
            normalLabel.alpha = 1 - alphaScale
        }

        /**
         * The first icon is the normal state and the second is the selected state. The method
         * returns itself so it can be chained straight after construction in the field
         * initializers.
         */
        fun setItem(@StringRes labelId: Int, @DrawableRes icon0: Int, @DrawableRes icon1: Int): TabItemView {
            normalIcon.setImageResource(icon0)
            selectedIcon.setImageResource(icon1)
            normalLabel.setText(labelId)
            selectedLabel.setText(labelId)
            return this
        }

        init {
            // Zero width with weight 1 makes the tabs share the bar's width equally.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F)
        }
    }

}
