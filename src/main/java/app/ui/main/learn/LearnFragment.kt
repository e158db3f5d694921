/*
 * Shows a learning screen: it loads study progress and course lists from CourseApiService into
 * four progress circles and two pager pages, and wires buttons that open test, progress and path
 * screens. Every load runs loadDataSuspend, whether it comes from lazyLoadData, from the four
 * event observers registered in init, or from pull-to-refresh. loadDataSuspend stores lastCourseId
 * and orderId, and the path button reads them later. The app bar listener and the pager listener
 * share appBarOffset to decide when swipe-refresh is enabled.
 */
package app.ui.main.learn

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.minonix.app.R
import com.minonix.app.common.view.NetworkStateView
import com.minonix.app.ui.learn.question.path.PathActivity
import com.privelix.ui.home.test.EnglishTestActivity
import com.minonix.app.ui.main.learn.CircleProgress
import com.minonix.app.ui.main.learn.PhaseTestListActivity
import com.minonix.app.ui.main.learn.progress.LearnProgressActivity
import app.common.UserSession
import app.common.api.data
import app.ui.listeners.setOnRefreshListener
import app.course.api.CourseApiService
import app.events.AppEvents
import app.events.CommonEvents
import app.events.FinishEvents
import app.learn.fragment2.MyCourseFragment
import app.learn.fragment2.TutorialFragment
import app.toast.showShortToast
import app.ui.base.BaseFragment

class LearnFragment : BaseFragment() {

    /**
     * Course id of the period in progress. It is 0 when the response has no period, and the path
     * button treats 0 as nothing to open; only loadDataSuspend writes it.
     */
    private var lastCourseId = 0
    private var orderId = 0
    /**
     * Latest vertical offset reported by the app bar: 0 when fully expanded, negative while
     * collapsing. It is read when the pager settles, to decide whether refresh may be switched
     * back on.
     */
    private var appBarOffset = 0

    init {
        // Each of the four events triggers the same full reload through loadData.
        AppEvents.login.observe(this) {
            loadData()
        }
        FinishEvents.finish.observe(this) {
            loadData()
        }
        CommonEvents.success.observe(this) {
            loadData()
        }
        CommonEvents.cancel.observe(this) {
            loadData()
        }
    }

    /**
     * These are var so instantiateItem can replace them with the instances the pager really hosts,
     * and loads then reach those instances.
     */
    private var myCourseFragment = MyCourseFragment()
    private var tutorialFragment = TutorialFragment()

    /**
     * Hands the suspend loader to the NetworkStateView in this layout, with this fragment passed
     * as the first argument.
     */
    private fun loadData() = requireView().findViewById<NetworkStateView>(R.id.networkStateView)
        .launch(this) {
            loadDataSuspend()
        }

    /**
     * Makes four requests in a fixed order: progress, then course lists with arguments 2 and 3,
     * then with argument 1. If any step throws, the later steps do not run, so views updated
     * earlier keep the new data.
     */
    private suspend fun loadDataSuspend() {
        // A logout posts the login event too: with no user, the load stops before any request.
        if (!UserSession.isLoggedIn()) {
            // The exception ends the load before any request is made. Its message is left for the
            // caller of this method to handle.
            throw Exception("请先登录")
        }
        val process = CourseApiService.getStudyProcess().data()
        //学习中的课程
        lastCourseId = process.period?.courseId ?: 0
        orderId = process.period?.orderId ?: 0
        //我的课程 的 进度
        requireView().findViewById<CircleProgress>(R.id.cp_beforeClass)
            .setData(process.beforeClassDone, process.total)
        requireView().findViewById<CircleProgress>(R.id.cp_spoken)
            .setData(process.spokenDone, process.total)
        requireView().findViewById<CircleProgress>(R.id.cp_homework)
            .setData(process.homeworkDone, process.total)
        requireView().findViewById<CircleProgress>(R.id.cp_path)
            .setData(process.pathDone, process.pathTotal)
        //我的课程
        val myCourse2 = CourseApiService.getMyCourse(2).data()
        val myCourse3 = CourseApiService.getMyCourse(3).data()
        myCourseFragment.setCourseData(myCourse2, myCourse3)
        //教程
        val myCourse1 = CourseApiService.getMyCourse(1).data()
        tutorialFragment.setData(myCourse1)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.main_learn_fragment, container, false)
    }

    override fun initView() {
        //等级测试
        requireView().findViewById<LinearLayout>(R.id.btn_levelTest).setOnClickListener {
            EnglishTestActivity.start(requireActivity())
        }
        //阶段测试
        requireView().findViewById<LinearLayout>(R.id.btn_phaseTest).setOnClickListener {
            startActivity(Intent(requireContext(), PhaseTestListActivity::class.java))
        }
        //进度 课前
        requireView().findViewById<LinearLayout>(R.id.btn_beforeClass).setOnClickListener {
            // The before-class, spoken and homework buttons pass 0, 1 and 2 respectively to the
            // same progress activity.
            LearnProgressActivity.start(requireContext(), 0)
        }
        //进度 口语
        requireView().findViewById<LinearLayout>(R.id.btn_spoken).setOnClickListener {
            LearnProgressActivity.start(requireContext(), 1)
        }
        //进度 作业
        requireView().findViewById<LinearLayout>(R.id.btn_homework).setOnClickListener {
            LearnProgressActivity.start(requireContext(), 2)
        }
        //闯关
        requireView().findViewById<LinearLayout>(R.id.btn_path).setOnClickListener {
            // lastCourseId stays 0 until a load returns a period, so a tap before the first
            // successful load shows the toast.
            if (lastCourseId == 0) {
                showShortToast("老师正在拼命组卷")
            } else {
                PathActivity.start(requireContext(), lastCourseId, orderId)
            }
        }
        //我的课程
        requireView().findViewById<TextView>(R.id.btn_tabMyCourse).setOnClickListener {
            // Index 0 matches the position of myCourseFragment in the page list built below, and
            // index 1 matches tutorialFragment.
            requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0, true)
        }
        //教程
        requireView().findViewById<TextView>(R.id.btn_tabTutorial).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, true)
        }
        //viewPager
        val data = mutableListOf<BaseFragment>()
        data.add(myCourseFragment)
        data.add(tutorialFragment)
        requireView().findViewById<ViewPager>(R.id.viewPager).apply {
            // A limit equal to the page count (2) keeps both pages in place when they are off
            // screen, so they are not torn down as the user switches tabs.
            offscreenPageLimit = data.size
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The tab of the selected page gets 0xFF333333 and the other tab gets
                    // 0xFFBBBBBB. Position 1 swaps the two colors.
                    requireView().findViewById<TextView>(R.id.btn_tabMyCourse).setTextColor(
                        if (position == 0) 0xFF333333.toInt() else 0xFFBBBBBB.toInt()
                    )
                    requireView().findViewById<TextView>(R.id.btn_tabTutorial).setTextColor(
                        if (position == 0) 0xFFBBBBBB.toInt() else 0xFF333333.toInt()
                    )
                }
            })
            adapter = object :
                FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    return data[position]
                }

                override fun getCount(): Int {
                    return data.size
                }

                // keep references to the fragments the pager actually shows (e.g. after restore)
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    // FragmentPagerAdapter reuses a fragment it finds in childFragmentManager
                    // instead of calling getItem. The object returned here can therefore differ
                    // from the entries in the page list, so the fields are updated to point at it.
                    return super.instantiateItem(container, position).apply {
                        if (this is MyCourseFragment) {
                            myCourseFragment = this
                        }
                        if (this is TutorialFragment) {
                            tutorialFragment = this
                        }
                    }
                }
            }
        }
        //swipeLayout
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(this) {
                // Pull-to-refresh runs the same loader directly, without going through loadData.
                loadDataSuspend()
            }
        //appBarLayout
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                appBarOffset = verticalOffset
                // Refresh is enabled only when the bar is fully expanded. An offset of -40
                // disables it, so a downward drag expands the bar instead of refreshing.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled =
                    verticalOffset >= 0
            })
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Refresh is turned off while the pager is dragged sideways and turned back on
                    // when the pager is idle again, if the app bar is fully expanded.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled =
                            false
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // The stored offset is used here because the app bar reports only when its
                        // offset changes. With appBarOffset -40, refresh stays off after the swipe
                        // ends.
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled =
                            appBarOffset >= 0
                    }
                }
            })
    }

    override fun lazyLoadData() {
        loadData()
    }

}
