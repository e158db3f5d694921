/*
 * Shows one course's units in a looping pager of top fragments, with a table list below it whose
 * items open live rooms. launch passes the course and unit ids as intent extras. onCreate sets up
 * the page transformer, the indicator and the adapter, then calls loadData. loadData fetches the
 * course name and the course's units, refills courseList and moves the pager to the requested
 * unit. Until courseList is filled, the adapter reports no pages.
 */
package com.privelix.ui.learn.appointment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.FragmentPagerAdapter
import app.common.api.data
import app.course.api.CourseApiService
import app.permission.ui.LiveNavigator
import app.toast.showShortToast
import com.privelix.R
import com.privelix.api.learn.LearnApi
import com.privelix.api.learn.bean.CourseInfoBean
import com.privelix.api.learn.bean.CourseListBean
import app.util.dimen.DensityConverter as DensityUtil
import app.ui.base.BaseActivity
import com.privelix.ui.learn.appointment.top.TopNormalFragment
import com.privelix.ui.learn.appointment.top.TopType4Fragment
import com.privelix.ui.learn.course.CourseAllActivity
import kotlinx.android.synthetic.main.learn_appointment_activity.*

class AppointmentActivity : BaseActivity() {

    companion object {
        const val COURSE_ID_EXTRA = "intent_courseId"
        const val UNIT_ID_EXTRA = "intent_unitId"

        /**
         * unitId defaults to 0. If no loaded unit has the given id, loadData starts at the first
         * unit.
         */
        fun launch(context: Context, courseId: Int, unitId: Int = 0) {
            val intent = Intent(context, AppointmentActivity::class.java)
            intent.putExtra(COURSE_ID_EXTRA, courseId)
            intent.putExtra(UNIT_ID_EXTRA, unitId)
            context.startActivity(intent)
        }
    }

    // A missing extra yields 0, and that 0 is still sent to getCourseInfo and CourseAllActivity.
    private val courseId: Int by lazy {
        intent.getIntExtra(COURSE_ID_EXTRA, 0)
    }

    private val unitId: Int by lazy {
        intent.getIntExtra(UNIT_ID_EXTRA, 0)
    }

    private val courseList = arrayListOf<CourseInfoBean.Unit>()

    fun getCourseIdd(): Int {
        return courseId
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_appointment_activity)

        btn_courseAll.setOnClickListener {
            CourseAllActivity.start(this, courseId)
        }

        val transformer = object : BasePageTransformer(
            DensityUtil.dp2px(this, 54),
            DensityUtil.dp2px(this, 12)
        ) {
            // Cross-fades two backgrounds by the page's offset f. At f=0.3 or f=-0.3, bg1 gets
            // alpha 0.7 and bg2 gets 0.3. At exactly ±1 or beyond, only bg2 shows.
            override fun transformPage(page: View, f: Float) {
                super.transformPage(page, f)

                val bg1 = page.findViewById<View>(R.id.bg_1)
                val bg2 = page.findViewById<View>(R.id.bg_2)
                if (f >= 0 && f < 1) {
                    bg1?.alpha = 1 - f
                    bg2?.alpha = f
                } else if (f > -1 && f < 0) {
                    bg1?.alpha = 1 + f
                    bg2?.alpha = -f
                } else {
                    bg1?.alpha = 0f
                    bg2?.alpha = 1f
                }
            }
        }
        viewPager.setPageTransformer(true, transformer)
        viewPager.offscreenPageLimit = 4
        indicatorView.bind(viewPager) {
            courseList.size
        }
        v_main.clipChildren = true

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                // Clipping is off while the pager scrolls, so children may draw past v_main's
                // bounds. It comes back on once the pager is idle.
                v_main.clipChildren = state == ViewPager.SCROLL_STATE_IDLE
            }
        })
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                // Int.MAX_VALUE pages make the pager practically endless, and getItem folds each
                // position back with a modulo. With 3 units, position 305 maps to unit 2.
                // Returning 0 while the list is empty keeps getItem from taking a modulo by zero.
                return if (courseList.isEmpty()) {
                    0
                } else {
                    Int.MAX_VALUE
                }
            }

            override fun getItem(position: Int): Fragment {
                return getTopFragment(position % courseList.size)
            }
        }
        courseListView.clickItem = {

            openLive(it.tableId)
        }
        loadData()
    }

    private fun getTopFragment(position: Int): Fragment {
        val unit = getUnit(position)
        // Type 4 units get their own fragment class. Both classes receive the unit index, not the
        // pager position.
        return if (unit.type == 4) {
            TopType4Fragment.newInstance(position)
        } else {
            TopNormalFragment.newInstance(position)
        }
    }

    // Keeps the loading dialog up while the live info for the tapped table is fetched.
    private fun openLive(tableId: Int) = loadingDialog().launchWithLoading(this) {
        CourseApiService.getLiveInfo(tableId).data().apply {
            // Code 1 opens the live room; any other code shows the server's message.
            if (code == 1) {
                LiveNavigator.open(this@AppointmentActivity, roomId, token, userId, nickname, role)
            } else {
                showShortToast(message)
            }
        }
    }

    fun getUnit(position: Int): CourseInfoBean.Unit {
        return courseList[position]
    }


    private fun loadData() = networkStateView.launch(this) {
        val unitList = LearnApi.getCourseList().data()
        val data = unitList.list.firstOrNull {
            it.id == courseId
        }
        // The title is empty when courseId is not in the fetched list.
        val title = data?.name ?: ""

        val course = LearnApi.getCourseInfo(courseId).data()

        titleBarView.setTitle(title)

        // The list is replaced before notifyDataSetChanged, so getCount and getItem see the new
        // units.
        courseList.clear()
        courseList.addAll(course.unitList)

        with(viewPager) {
            adapter?.notifyDataSetChanged()
            if (courseList.isNotEmpty()) {
                // With 3 units and unitId matching index 2, the pager goes to item 302. With no
                // match, indexOfFirst gives -1, which is raised to 0, giving item 300.
                val position =
                    courseList.indexOfFirst {
                        it.id == unitId
                    }
                // start far from the edges of the virtually endless pager
                setCurrentItem((courseList.size * 100) + position.coerceAtLeast(0), false)
                // Posted so it runs after the jump. The one-pixel drag produces a scroll, so the
                // transformer sets the background alphas on the pages now shown.
                post {
                    beginFakeDrag()
                    fakeDragBy(1f)//这里只是单纯的滑动1个像素
                    endFakeDrag()
                }
            }
        }
        // These tables fill the lower list, and a click on one passes its tableId to openLive.
        courseListView.setData(course.tableList)
    }
}
