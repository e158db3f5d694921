/*
 * A horizontal tab strip built from a list of schedule beans, where each tab can move a ViewPager
 * to its own page. setDate adds one TabItemView per bean and gives it an ItemClickListener that
 * carries the bean's index. bind stores the ViewPager and registers a page-change listener. While
 * the pager scrolls, that listener cross-fades each tab between two overlaid sets of views. The
 * click listeners read viewPager only when a click happens, so tabs respond once bind has been
 * called, whether they were added before or after it.
 */
package com.privelix.ui.main.bookclass.teacher.schedule

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.privelix.R
import com.privelix.api.bookclass.bean.AppointmentScheduleBean

class AppointmentScheduleTabView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Null until bind runs, so clicks made before then do nothing.
     */
    var viewPager: ViewPager? = null
    var item_View: ArrayList<TabItemView> = arrayListOf()
    fun bind(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(onPageChangeCallback)
    }

    init {
        orientation = LinearLayout.HORIZONTAL
        item_View.forEachIndexed { index, o -> o.setOnClickListener(TabItemClickListener(index, this)) }

    }

    public fun setDate(appointmentScheduleBean: ArrayList<AppointmentScheduleBean>) {
        appointmentScheduleBean.forEachIndexed { index, appointmentScheduleBean ->
            val view = TabItemView(this@AppointmentScheduleTabView.context).setItem(appointmentScheduleBean)
            Log.d("dev", "view"+view)
            // This replaces the EmptyClickListener set in TabItemView's init. The index starts at
            // 0 for each call, so it matches the child position only when the strip starts empty.
            view.setOnClickListener(ItemClickListener(index, this@AppointmentScheduleTabView))
            addView(view)
        }

    }

    private val onPageChangeCallback = object : ViewPager.SimpleOnPageChangeListener() {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val childCount = childCount
            if (childCount == 0) {
                return
            }
            // The modulo wraps the last page onto the first tab: with 3 tabs, position 2 gives
            // currentIndex 2 and nextIndex 0.
            val currentIndex = position % childCount
            val nextIndex = (position + 1) % childCount
            (0 until childCount).forEach { index ->
                (getChildAt(index) as TabItemView)
                        .setAlphaScale(
                                when (index) {
                                    // The outgoing tab fades as the incoming one appears: offset
                                    // 0.3 gives the current tab 0.7, the next tab 0.3 and every
                                    // other tab 0.
                                    currentIndex -> 1 - positionOffset
                                    nextIndex -> positionOffset
                                    else -> 0F
                                }
                        )
            }
        }
    }

    /**
     * Holds two overlaid sets of the same labels, the _0 set and the unsuffixed set, which
     * setAlphaScale shows in complementary amounts.
     */
    class TabItemView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
        //内容
        val view = inflate(context, R.layout.appoinment_schedule_tab_item, this)
        val ll_tabView_bg_0 = view.findViewById<ConstraintLayout>(R.id.ll_tabView_bg_0)
        //周几
        val tv_week_0 = view.findViewById<TextView>(R.id.tv_week_0)
        //时间
        val tv_month_0 = view.findViewById<TextView>(R.id.tv_month_0)
        //上课节数
        val tv_class_num_0 = view.findViewById<TextView>(R.id.tv_class_num_0)

        val ll_tabView_bg = view.findViewById<ConstraintLayout>(R.id.ll_tabView_bg)

        val tv_week = view.findViewById<TextView>(R.id.tv_week)

        val tv_month = view.findViewById<TextView>(R.id.tv_month)

        val tv_class_num = view.findViewById<TextView>(R.id.tv_class_num)

        init {
            // Width 0 with weight 1 makes the tabs share the strip equally, and -1 fills the
            // parent's height.
            layoutParams = LinearLayout.LayoutParams(0, -1, 1.0f)
            // Gives the tab a default listener that does nothing, so it takes clicks until setDate
            // assigns a real one.
            setOnClickListener(EmptyClickListener)
        }

        fun setAlphaScale(f: Float) {
            // Only values above 0.8 or below 0.1 are applied; a value such as 0.5 leaves the
            // previous alphas unchanged, so the swap happens near the ends of a scroll.
            if (f > 0.8 || f < 0.1) {
                ll_tabView_bg.alpha = (f)
                tv_week.alpha = (f)
                tv_month.alpha = (f)
                tv_class_num.alpha = (f)

                // The _0 set gets the complement, so when one set is fully shown the other is
                // hidden.
                ll_tabView_bg_0.alpha = (1 - f)
                tv_week_0.alpha = (1 - f)
                tv_month_0.alpha = (1 - f)
                tv_class_num_0.alpha = (1 - f)
            }
        }

        /**
         * Returns this so setDate can chain the call onto the constructor.
         */
        fun setItem(date: AppointmentScheduleBean): TabItemView {
            val weekCharSequence = date.week
            tv_week_0.setText(weekCharSequence)
            tv_week.setText(weekCharSequence)
            val monCharSequence = date.month
            tv_month_0.setText(monCharSequence)
            tv_month.setText(monCharSequence)
            // A count of "3" shows "3节课", while an empty count or "0" hides both labels with GONE.
            if (date.classNum.length > 0 && date.classNum != "0") {
                tv_class_num_0.visibility= View.VISIBLE
                tv_class_num.visibility= View.VISIBLE
                tv_class_num_0.setText(date.classNum + "节课")
                tv_class_num.setText(date.classNum + "节课")
            } else {
                tv_class_num_0.visibility= View.GONE
                tv_class_num.visibility= View.GONE
            }
            return this
        }

    }
}
