/*
 * Shows three CourseListFragment pages, created with 3, 2 and 4, in a ViewPager and binds a
 * TabView to that pager.
 */
package com.privelix.ui.main.learn.course.all

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import c.p.a.q_2
import com.renvatec.sdk.common.ui.BaseActivity
import com.privelix.R

class CourseAllActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.course_all_activity)

        // The fragments are built once here and kept by the adapter below.
        val fragmentList = arrayListOf(
            CourseListFragment.newInstance(3),
            CourseListFragment.newInstance(2),
            CourseListFragment.newInstance(4)
        )

        findViewById<ViewPager>(R.id.viewPager).adapter = object :
            q_2(supportFragmentManager, 1) {
            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getItem(position: Int): Fragment {
                // Position 0 returns the fragment made with 3, position 1 the one with 2 and
                // position 2 the one with 4, the same instance on every call.
                return fragmentList[position]
            }
        }

        findViewById<TabView>(R.id.tabView).bind(findViewById<ViewPager>(R.id.viewPager))
    }
}
