/*
 * Shows an endless, auto-advancing banner carousel. setData copies banners into the shared list,
 * and the adapter reports Int.MAX_VALUE pages, mapping each position onto that list by modulo. The
 * pager starts at size*100 so the user can swipe both ways. scrollRunnable advances one page and
 * calls startScroll, which posts it again 5000 ms later. Dragging cancels this loop, going idle
 * restarts it, and attaching to or detaching from the window starts or stops it.
 */
package com.zalrano.ui.main.home.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.minonix.app.common.ui.WebViewActivity
import com.privelix.R
import app.course.model2.Banner
import app.image.loadUrlPlaceholder
import app.common.UserSession.SessionManager
import com.minonix.app.ui.account.login.LoginActivity
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity
import app.loading.ViewPagerScroller
import app.util.dimen.DensityConverter
import kotlinx.android.synthetic.main.main_home_banner_view_layout.view.*
import kotlin.math.abs

class BannerView : FrameLayout {
    private val data: ArrayList<Banner> = arrayListOf()
    private val adapter = BannerAdapter()
    private val pageTransformer = ScalePageTransformer()
    /**
     * Invoked when a logged-in user taps a type-4 banner; by default it does nothing.
     */
    var clickItem: () -> Unit = {}
    /**
     * Switches to the slower automatic duration, then moves one page on; startScroll reposts this
     * runnable, which closes the loop.
     */
    private val scrollRunnable: Runnable = object : Runnable {
        override fun run() {
            setViewPagerSpeed(auto_scroll)
            startScroll(viewPager.currentItem + 1, true)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.main_home_banner_view_layout, this)
        if (!isInEditMode) {
            viewPager.adapter = adapter
            viewPager.pageMargin= DensityConverter.dp2px(context, 16f)
            viewPager.addOnPageChangeListener(indicator)
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    // A drag switches to the faster duration and cancels the pending advance; on
                    // idle the timer restarts from the page the user settled on.
                    if(state == ViewPager.SCROLL_STATE_DRAGGING){
                        setViewPagerSpeed(hand_scroll)
                        stopScroll()
                    } else if(state == ViewPager.SCROLL_STATE_IDLE){
                        startScroll(viewPager.currentItem, true)
                    }
                }
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }
                override fun onPageSelected(page: Int) {
                }
            })
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopScroll()
    }

    /**
     * Each call builds a fresh ImageView. On a tap, type 3 passes linkUrl as a numeric product id
     * and type 2 opens the trimmed link only when it starts with http. Type 4 needs a login and
     * otherwise opens LoginActivity; type 1 and any other type do nothing.
     */
    private fun getImageView(bean: Banner): View {
        val view: ImageView = ImageView(context)
        view.loadUrlPlaceholder(bean.imageUrl, R.drawable.default_image)
        val link = bean.linkUrl.trim()
        view.setOnClickListener{
            when (bean.type) {
                3 -> {
                    if (bean.linkUrl.isNotEmpty()) {
                        ProductDetailActivity.start(context, bean.linkUrl.toInt())
                    }
                }
                2 -> {
                    if (link.startsWith("http")) {
                        WebViewActivity.start(context, link)
                    }
                }
                4 -> {
                    if (SessionManager.isLoggedIn()) {
                        clickItem()
                    } else {
                        LoginActivity.start(context)
                    }
                }
                1 -> {
                }
            }
        }
        return view
    }

    /**
     * Uses reflection to replace ViewPager's private mScroller with a new ViewPagerScroller that
     * uses the given duration. On any exception the trace is printed and the pager keeps its
     * current scroller.
     */
    private fun setViewPagerSpeed(duration: Int) {
        try {
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val mFixedSpeedScroller = ViewPagerScroller(context, LinearInterpolator())
            mScroller[viewPager] = mFixedSpeedScroller
            mFixedSpeedScroller.setDuration(duration)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null list is treated as empty, which hides the whole view.
     */
    fun setData(data: List<Banner>?) {
        setBannerData(data ?: listOf())
    }

    private fun setBannerData(data: List<Banner>) {
        // Cancels any pending advance so it cannot run against the old list.
        stopScroll()
        if (data.isEmpty()) {
            visibility = GONE
            return
        } else {
            visibility = VISIBLE
        }
        this.data.clear()
        this.data.addAll(data)
        // Goes through the adapter's override, so existing pages are rebuilt with the new banners.
        adapter.notifyDataSetChanged()

        viewPager.offscreenPageLimit = 3
        // A single banner hides the dots but keeps their space.
        if (data.size <= 1) {
            indicator.visibility = INVISIBLE
        } else {
            indicator.visibility = VISIBLE
        }
        indicator.init(viewPager.currentItem, this.data.size)
        // Posted so it runs after the adapter change. On first load the item is 0, so it becomes
        // size*100; with 3 banners that is 300, which maps to index 0. The next post steps to 299
        // and startScroll returns to 300 without animation, then schedules the timer.
        viewPager.post {
            var item = viewPager.currentItem
            if(item <=0){
                item = data.size * 100
            }
            viewPager.setCurrentItem(item, false)
            viewPager.post {
                viewPager.setCurrentItem(item - 1, false)
                startScroll(item, false)
            }
        }
    }

    /**
     * Always cancels first, so at most one runnable is queued. At or past count-1 it wraps to page
     * 0 without animation. With no data nothing is scheduled.
     */
    fun startScroll(pager: Int = viewPager.currentItem, smoothScroll: Boolean = true) {
        stopScroll()
        if (null != viewPager && data.size > 0) {
            if (pager >= adapter.count - 1) {
                viewPager.setCurrentItem(0, false)
            } else {
                viewPager.setCurrentItem(pager, smoothScroll)
            }
            viewPager.postDelayed(scrollRunnable, 5000)
        }
    }

    fun stopScroll() {
        viewPager.removeCallbacks(scrollRunnable)
    }

    inner class BannerAdapter : PagerAdapter() {
        var refreshCount: Int = 0

        /**
         * Sets refreshCount to count, which is Int.MAX_VALUE when data exists, so each page the
         * pager checks gets POSITION_NONE and is recreated.
         */
        override fun notifyDataSetChanged() {
            refreshCount=count
            super.notifyDataSetChanged()
        }

        override fun getItemPosition(`object`: Any): Int {
            if(refreshCount > 0) {
                refreshCount--
                return POSITION_NONE
            }
            return super.getItemPosition(`object`)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            // A huge count gives endless paging; 0 shows no pages when the list is empty.
            return if (data.size > 0) Int.MAX_VALUE else 0
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Example: 3 banners at position 301 gives index 1.
            val bean = data[position % data.size]
            val view = getImageView(bean)
            container.addView(view)
            return view
        }
    }

    class ScalePageTransformer : ViewPager.PageTransformer {
        private val minScale = 0.9f
        private val maxScale = 1f
        override fun transformPage(page: View, position: Float) {
            if (position < -1 || position > 1) { // [-Infinity,-1)
                // (1,+Infinity]
                page.scaleX = minScale
                page.scaleY = minScale
            } else { // [-1,1]
                // Scale is 1.0 at position 0, 0.95 at ±0.5 and 0.9 at ±1; beyond that range it
                // stays 0.9.
                val scaleFactor = minScale + (maxScale - minScale) * abs(abs(position) - 1)
                page.scaleX = scaleFactor
                page.scaleY = scaleFactor
            }
        }
    }

    /**
     * Durations passed to setViewPagerSpeed; auto-advance uses 350 and dragging uses 150.
     */
    companion object {
        // 自动滚动 speed
        const val auto_scroll = 350

        // 手动滚动 speed
        const val hand_scroll = 150
    }
}
