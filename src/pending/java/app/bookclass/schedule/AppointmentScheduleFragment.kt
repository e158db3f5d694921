/*
 * Turns a list of schedule beans passed in the arguments into a tabbed pager with one page per
 * day. setupViews makes a tab date for each bean, labels today's tab and creates one
 * ScheduleListFragment per tab, giving it the bean with that day (or null) and the shared chooseId
 * list. Dates and pages are added in the same loop, so tab index and page index match. Create
 * instances through newInstance so the arguments and chooseId are set before setupViews runs.
 */
package app.bookclass.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.schedule.model.AppointmentDate
import app.schedule.model.TableAndTeacherInfoBean
import app.window.BaseFragment
import com.minonix.app.R
import kotlinx.android.synthetic.main.appointment_schedule_fragment.*
import java.util.Calendar

class AppointmentScheduleFragment : BaseFragment() {

    var fragmentlist = ArrayList<Fragment>()
    var time = ArrayList<AppointmentDate>()
    var chooseId = ArrayList<String>()

    /**
     * Read on first access from the bundle that newInstance writes under INTENT_DATA_KEY.
     */
    private val schedules: ArrayList<TableAndTeacherInfoBean> by lazy {
        arguments?.getSerializable(INTENT_DATA_KEY) as ArrayList<TableAndTeacherInfoBean>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.appointment_schedule_fragment, container, false)
    }

    override fun setupViews() {

        schedules.forEach {
            val appointmentDate = AppointmentDate()
            appointmentDate.day = it.day.toString()
            appointmentDate.label = it.teacherName
            time.add(appointmentDate)
        }

        Calendar.getInstance().run {
            val year = get(Calendar.YEAR)
            val month = get(Calendar.MONTH) + 1  // Month 從 0 開始，所以要 +1
            val day = get(Calendar.DAY_OF_MONTH)
            // Qualified, since Calendar has its own "time" property
            this@AppointmentScheduleFragment.time.forEachIndexed { _, appointmentDate ->
                if (appointmentDate.day.toInt() == day) {
                    appointmentDate.label = "今天"
                }
                // find takes the first bean with that day, so duplicate days all get the first
                // bean's page; the fallback branch still adds a page so page and tab counts stay
                // equal.
                schedules.find { it.day == appointmentDate.day.toInt() }?.run {
                    fragmentlist.add(ScheduleListFragment.create(this, chooseId))
                    appointmentDate.status = this.status
                } ?: kotlin.run {
                    fragmentlist.add(ScheduleListFragment.create(null, chooseId))
                    appointmentDate.status = ""
                }
            }
            tv_thecurrent_date.text = "$year" + "年" + "$month" + "月"

        }

        // 设置View

        val fragmentPagerAdapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragmentlist.size
            }

            override fun getItem(position: Int): Fragment {
                return fragmentlist.get(position)
            }
        }
        // Set to the page count so every day's page stays created while swiping.
        AppointmentSchedule_ViewPager.offscreenPageLimit = fragmentlist.size
        AppointmentSchedule_ViewPager.adapter = fragmentPagerAdapter
        appointmentSchedule_TabView.bind(AppointmentSchedule_ViewPager)

        appointmentSchedule_TabView.setDate(time)

        // Refreshing only hides the spinner again; nothing is reloaded.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing=false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private val INTENT_DATA_KEY = "intent_data"

        fun newInstance(data: ArrayList<TableAndTeacherInfoBean>, chooseId: ArrayList<String>): AppointmentScheduleFragment {
            val fragment = AppointmentScheduleFragment()
            val args = Bundle()
            // The list is set on the instance, not in the bundle, and the same list reaches every
            // page.
            fragment.chooseId = chooseId
            args.apply {
                putSerializable(INTENT_DATA_KEY, data)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onReady() {

    }
}
