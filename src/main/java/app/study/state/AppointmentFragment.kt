/*
 * Shows a booking screen with three parts: a date strip of course plans, a schedule list for the
 * picked date, and a four-page pager of class lists with counts on the tabs. loadData runs
 * loadDataSuspend through networkStateView. It is started by lazyLoadData, by login, success and
 * cancel events, and by pull-to-refresh. loadDataSuspend replaces `data`, which the date click
 * handler later searches for the tapped date. Pull-to-refresh is on only while the app bar is
 * fully expanded and the pager is not being dragged.
 */
package app.study.state

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.minonix.app.R
import com.minonix.app.ui.account.login.LoginActivity
import com.privelix.ui.learn.schedule.ScheduleActivity
import com.minonix.app.ui.main.appointment.SelectDateView
import com.minonix.app.ui.main.learn.course.detail.CourseDetailActivity
import app.common.UserSession
import app.common.api.data
import app.ui.listeners.setOnRefreshListener
import app.course.CourseServiceClient
import app.course.api.CourseApiService
import app.schedule.model.CourseItem
import app.dimen.dp2px
import app.events.AppEvents
import app.events.CommonEvents
import app.permission.ui.LiveNavigator
import app.toast.showShortToast
import app.ui.base.BaseFragment
import kotlinx.android.synthetic.main.main_appointment_fragment.*
import kotlinx.coroutines.Job
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// 预约页面
class AppointmentFragment : BaseFragment() {
    /**
     * Pager pages in tab order Not, Has, Truant, Cancel. The position here must match the type
     * code chosen per index in loadDataSuspend.
     */
    private val classListFragments: ArrayList<ClassTypeListFragment>
    /**
     * Course plans from the last successful load, swapped whole on each reload. It stays empty
     * before the first load, so a date click then shows the empty view.
     */
    private var data: ArrayList<CourseItem> =arrayListOf()
    /**
     * Last app bar offset: 0 when fully expanded, negative once collapsed. It is kept so the pager
     * listener can restore refresh state when paging stops.
     */
    private var appBarOffset = 0
    init {
        // Each observer uses this fragment as owner, and each event reloads the plans and all four
        // lists.
        AppEvents.login.observe(this) {
            loadData()
        }
        CommonEvents.success.observe(this) {
            loadData()
        }
        CommonEvents.cancel.observe(this) {
            loadData()
        }
        classListFragments=arrayListOf(
            ClassTypeListFragment.newInstance(ClassTypeListFragment.Type2.Not),
            ClassTypeListFragment.newInstance(ClassTypeListFragment.Type2.Has),
            ClassTypeListFragment.newInstance(ClassTypeListFragment.Type2.Truant),
            ClassTypeListFragment.newInstance(ClassTypeListFragment.Type2.Cancel)
        )
    }

    //加载数据
    private fun loadData(): Job {
        // The not-logged-in exception thrown by loadDataSuspend ends the job inside this launch,
        // before any request is sent.
        return networkStateView.launch(this) {
            loadDataSuspend()
        }
    }

    private fun openLive(tableId: Int) = loadingDialog().launchWithLoading(this) {
        val result = CourseApiService.getLiveInfo(tableId).data()
        // A code of 1 opens the live room with the returned room, token and user fields; any other
        // code only shows the server message.
        if (result.code == 1) {
            LiveNavigator.open(
                requireActivity(),
                result.roomId,
                result.token,
                result.userId,
                result.nickname,
                result.role
            )
        } else {
            showShortToast(result.message)
        }

    }

    /**
     * 加载数据
     */
    private suspend fun loadDataSuspend() {
        // Failing here leaves `data` and the lists with their previous contents.
        if (!UserSession.isLoggedIn()) {
            throw Exception("请先登录")
        }
        data = CourseServiceClient.fetchCoursePlans().data()
        //初始化日期选择
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        val toYear = calendar.get(Calendar.YEAR)
        // Calendar months start at 0, so the +1 gives 1-based values, matching how each parsed
        // plan date is read below.
        val toMonth = calendar.get(Calendar.MONTH) + 1
        val toDay = calendar.get(Calendar.DAY_OF_MONTH)

        // One calendar is reused for every plan, which is why today's parts were read first. An
        // item gets the today flag only when year, month and day all match. A date not in
        // yyyy-MM-dd form makes parse throw and aborts the load.
        selectDateView
            .setData(
                data.map { item ->
                    calendar.time =
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(item.date)!!
                    val year = calendar.get(Calendar.YEAR)
                    val month = calendar.get(Calendar.MONTH) + 1
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    val week = calendar.get(Calendar.DAY_OF_WEEK)
                    // The trailing lambda tells the date view whether that day has any schedules.
                    SelectDateView.Item(
                        year, month, day, week,
                        (toYear == year && toMonth == month && toDay == day)
                    ) {
                        //当天有课
                        item.schedules.isNotEmpty()
                    }
                },
            SelectDateView.ViewType.Week)

        //fragment设置数据
        (0..3).map {
            // Maps pager index to the type code sent to fetchLiveCourses: 0→1, 1→3, 2→4, 3→2. The
            // four requests run one after another, so each list fills in turn.
            when (it) {
                0 -> 1
                1 -> 3
                2 -> 4
                3 -> 2
                else -> error(it)
            }
        }.forEachIndexed { index, it ->
            val data=CourseServiceClient.fetchLiveCourses(it).data()
            classListFragments[index].setData(data)
            //tab 数量
            classTypeTabView.setTabNum(index, if (it == 2) {
                data.filter { it.type == 6 }.count()
            } else {
                data.count()
            })
        }
    }

    //选择对应类型的 tab
    fun selectTab(type: ClassTypeListFragment.Type2) {
        viewPager?.apply {
            // The index is looked up by type, so callers need not know the page order.
            var index = classListFragments.indexOfFirst { it.type == type }
            setCurrentItem(index, true)
        }
        //收起顶部
        appBarLayout?.apply {

            // Collapsing the bar changes its offset, and the offset listener then turns
            // pull-to-refresh off.
            setExpanded(false, true)
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.main_appointment_fragment, container, false)

    override fun initView() {
        //fragment初始化、监听等
        applyStatusBarPadding(v_titleBar)

        //课表
        btn_schedule.setOnClickListener {
            // A logged-out user is sent to login instead of the schedule.
            if (!UserSession.isLoggedIn()) {
                LoginActivity.start(requireContext())
                return@setOnClickListener
            }
            startActivity(Intent(requireContext(), ScheduleActivity::class.java))
        }


        //viewpager
        viewPager.apply {
            // The limit equals the page count, so no list page is destroyed while paging.
            offscreenPageLimit = classListFragments.size
            // Keeps the tab highlight in step with swipes.
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    classTypeTabView
                        .setSelectIndex(position)
                }
            })
            adapter = object : FragmentPagerAdapter(
                childFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                override fun getCount(): Int {
                    return classListFragments.size
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val fragment = super.instantiateItem(container, position)
                    // After state restore, FragmentPagerAdapter may hand back a fragment the
                    // manager rebuilt instead of calling getItem. Storing it here makes later
                    // setData calls reach the fragments on screen.
                    classListFragments[position] = fragment as ClassTypeListFragment
                    return fragment
                }

                override fun getItem(position: Int): Fragment {
                    return classListFragments[position]
                }
            }
        }

        //classTypeTabView
        classTypeTabView.setClick {
            // The pager move feeds back into the tab highlight through onPageSelected.
            viewPager.setCurrentItem(it, true)
        }

        //日期选择
        selectDateView
            .click = {
                val schedules = data.firstOrNull { d -> d.date == it.formatDate() }?.schedules ?: arrayListOf()
                //课程列表
                scheduleListView
                    .setData(schedules)
                //无数据显示
                v_empty.visibility =
                    if (schedules.isEmpty()) View.VISIBLE else View.GONE
            }


        //日期选择滑动时，移动箭头
        fun animation(dragging: Boolean, view: View?) {
            // Centres the arrow under the selected date view: its window x plus half of (view
            // width − arrow width). For example, x 100, width 80 and arrow 20 give 130. The arrow
            // shows only when strictly between 26dp and the strip width minus 26dp minus the arrow
            // width; outside that range it fades out.
            val location = intArrayOf(0, 0)
            view?.getLocationInWindow(location)
            val offsetX =
                location[0].toFloat() + (((view?.width ?: 0) - iv_dateArrow.width) * 0.5f)//居中
            val left = dp2px(26f)
            val right = selectDateView.width - dp2px(26f)
            val min = right - iv_dateArrow.width
            if ((offsetX > left) && (offsetX < min)) {
                // While dragging, or when the arrow is hidden, it jumps straight to the spot so it
                // does not lag or slide in from an old place; otherwise it moves over 200 ms.
                if (iv_dateArrow.alpha <= 0f || dragging) {
                    iv_dateArrow.setTranslationX(offsetX)
                } else {
                    iv_dateArrow
                        .animate().translationX(offsetX).setDuration(200).start()
                }
                iv_dateArrow
                    .animate().alpha(1f).setDuration(200).start()
            } else {
                iv_dateArrow
                    .animate().alpha(0f).setDuration(200).start()
            }
        }
        // Called by the date strip as it scrolls, with the dragging flag and the selected view.
        selectDateView.selectViewScroll = { dragging, view ->
            animation(dragging, view)
        }

        scheduleListView.openLive = {
            //开始直播
            openLive(it.liveId)
        }
        // Items of type 1 open nothing; all other types open the course detail.
        scheduleListView.click = {
            if (it.type != 1) {
                //跳转课程详情
                CourseDetailActivity.start(requireContext(), it.courseId)
            }

        }
        //刷新
        swipeRefreshLayout.setOnRefreshListener(this) {
            // Refresh runs the same full load as the event observers.
            loadDataSuspend()
        }

        appBarLayout
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                //完全展开才能刷新
                appBarOffset = verticalOffset
                // Only offset 0 or above, meaning fully expanded, enables refresh, so a downward
                // drag first expands the bar.
                swipeRefreshLayout.isEnabled =
                    verticalOffset >= 0
            })
        viewPager
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Turned off while paging and back on when the pager is idle, if the app bar
                    // is fully expanded.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        swipeRefreshLayout.isEnabled = false
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        swipeRefreshLayout.isEnabled = appBarOffset >= 0
                    }
                }
            })

    }

    /**
     * The first load waits for this lazy hook rather than view creation.
     */
    override fun lazyLoadData() {
        loadData()
    }


}
