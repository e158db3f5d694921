/*
 * Shows a two-page pager for booking a class, by time and by teacher, switched by swiping or by
 * two tab views whose styles swap on click. On lazy init the network state view runs
 * getTimeModel(0), which fetches the available time slots, builds the pager around them and posts
 * the slots on ScheduleEvents.bus. Pull-to-refresh runs the same fetch without rebuilding the
 * pager, and a page listener allows refresh only on the first page.
 */
package app.ui.main.bookclass

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.appointment.ScheduleApi
import app.appointment.time.AppointmentTimeFragment
import app.common.api.data
import app.common.setOnRefreshCoroutine
import app.schedule.model.TimeSlot
import app.time.ScheduleEvents
import app.ui.main.bookclass.teacher.AppointmentTeacherFragment
import app.window.BaseFragment
import com.minonix.app.R
import kotlinx.android.synthetic.main.layout_bookclass_fragment.*

class BookclassFragment : BaseFragment() {

    private val onPageChangeCallback = PageChangeListener()
    // Created once with the fragment and reused as the second page, so each pager built here
    // shares this same instance.
    private val appointmentTeacherFragment = AppointmentTeacherFragment()

    private fun setupViewPager(result: ArrayList<TimeSlot>) {
        val fragmentList = arrayListOf<Fragment>(AppointmentTimeFragment.newInstance(result, arrayListOf()),
                appointmentTeacherFragment
        )
        // With the limit equal to the page count (2), both pages stay attached while the user
        // moves between them.
        bookclass_viewPager.offscreenPageLimit = fragmentList.size
        bookclass_viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = fragmentList.size
            override fun getItem(position: Int): Fragment = fragmentList[position]
        }
        bookclass_viewPager.addOnPageChangeListener(onPageChangeCallback)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? =
            inflater.inflate(R.layout.layout_bookclass_fragment, container, false)

    override fun onInitView() {
        initNetworkStateView(bookclass_NetworkStateView)

        // The chosen tab gets the filled background and white text, and the other tab gets the
        // plain background and accent text.
        tv_yuetime.setOnClickListener {
            tv_yuetime.setBackgroundResource(R.drawable.bookclass_yuetime_bg1)
            tv_yuetime.setTextColor(resources.getColor(R.color.white))
            tv_yueteacher.setBackgroundResource(R.drawable.bookclass_yueteacher_bg)
            tv_yueteacher.setTextColor(resources.getColor(R.color.text1AA6B7))
            bookclass_viewPager.setCurrentItem(0)
        }
        tv_yueteacher.setOnClickListener {
            tv_yuetime.setBackgroundResource(R.drawable.bookclass_yuetime_bg)
            tv_yuetime.setTextColor(resources.getColor(R.color.text1AA6B7))
            tv_yueteacher.setBackgroundResource(R.drawable.bookclass_yueteacher_bg1)
            tv_yueteacher.setTextColor(resources.getColor(R.color.white))
            bookclass_viewPager.setCurrentItem(1)
        }

        swipeRefreshLayout.setOnRefreshCoroutine(this) {
            getTimeModel()
        }
    }

    override fun onLazyInit() {
        bookclass_NetworkStateView.launch(this) {
            getTimeModel(0)
        }
    }

    // state 0, or any load while the pager has no adapter yet, builds the pager; other refreshes only reset it
    suspend fun getTimeModel(state: Int = 1) {
        // The fetched list is used both to build the time page and as the event posted below.
        val result = data(ScheduleApi.instance.getAvailableTimeSlotsNew()) as ArrayList<TimeSlot>
        if(state == 0 || bookclass_viewPager.adapter == null){
            setupViewPager(result)
        }
        // Every load, first or refresh, returns the pager to the time page.
        bookclass_viewPager.setCurrentItem(0)
        // A refresh does not rebuild the time page, so bus subscribers are the only path here for
        // the new slot list.
        ScheduleEvents.bus.post(result)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // pull-to-refresh is only allowed while the first page is shown
    inner class PageChangeListener : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // ViewPager reports the leftmost visible page, so while dragging from page 0 toward
            // page 1, refresh stays enabled until the scroll settles on page 1.
            swipeRefreshLayout.isEnabled = if (position == 0) {
                true
            } else {
                false
            }
        }
    }

}
