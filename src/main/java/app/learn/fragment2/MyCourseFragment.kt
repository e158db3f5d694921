/*
 * Hosts two MyCourseListFragment pages in a ViewPager that two tab buttons switch between, with
 * course lists pushed in from outside through setCourseData. initView wires the tab clicks to page
 * changes, recolours both tabs whenever a page is selected, and installs an adapter that serves
 * pages from fragmentList. The adapter writes each instantiated fragment back into fragmentList,
 * so setCourseData reaches the fragments actually attached to the pager.
 */
package app.learn.fragment2

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.exam.model.Course2
import app.ui.base.BaseFragment
import com.minonix.app.R

class MyCourseFragment : BaseFragment() {

    // 1. 未上课 2. 已上课
    private val fragmentList = arrayListOf(MyCourseListFragment(), MyCourseListFragment())
    /**
     * requireView throws when the fragment has no view, so this must run after the layout from
     * createContentView exists.
     */
    override fun initView() {

        requireView().findViewById<TextView>(R.id.btn_tabNot)
                .setOnClickListener(object:View.OnClickListener {
                    override fun onClick(v: View?) {
                       requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0, true)
                    }

                })

        requireView().findViewById<TextView>(R.id.btn_tabHas)
            .setOnClickListener(object:View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, true)
                }

            })

        // A limit equal to the page count (2) keeps both pages alive, so neither is torn down
        // while the other is shown.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = fragmentList.size
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // At position 0, btn_tabNot gets 0xFFFFFFFF text and the 0xFF1AA6B7 tint, while
                // btn_tabHas gets 0xFF1AA6B7 text and no tint; any other position swaps them.
                requireView().findViewById<TextView>(R.id.btn_tabNot).setTextColor(if (position == 0) 0xFFFFFFFF.toInt()  else  0xFF1AA6B7.toInt())
                requireView().findViewById<TextView>(R.id.btn_tabHas).setTextColor(if (position == 0) 0xFF1AA6B7.toInt()  else  0xFFFFFFFF.toInt())
                requireView().findViewById<TextView>(R.id.btn_tabNot).backgroundTintList = if (position == 0) ColorStateList.valueOf(0xFF1AA6B7.toInt()) else null
                requireView().findViewById<TextView>(R.id.btn_tabHas).backgroundTintList =  if (position != 0) ColorStateList.valueOf(0xFF1AA6B7.toInt()) else null
            }
        })

        requireView().findViewById<ViewPager>(R.id.viewPager).adapter =
            // behavior 1: only the current fragment is resumed
            object : FragmentPagerAdapter(childFragmentManager, 1) {
                override fun getItem(position: Int): Fragment {
                    return fragmentList[position]
                }

                override fun getCount(): Int {
                    return fragmentList.size
                }

                // The fragment manager may hand back an existing fragment found by tag instead of
                // the one from getItem; storing it keeps fragmentList pointing at the attached
                // instances.
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    return (super.instantiateItem(container, position) as MyCourseListFragment).also { fragment ->
                        fragmentList[position] = fragment
                    }
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun lazyLoadData() {
    }

    /**
     * data1 goes to page 0 and data2 to page 1, by calling setData on whatever instances
     * fragmentList currently holds.
     */
    fun setCourseData(data1: List<Course2>, data2: List<Course2>) {

      fragmentList[0].setData(data1)
      fragmentList[1].setData(data2)
    }

    /**
     * attachToRoot is false, so the view is returned unattached and the caller adds it to the
     * container.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.main_learn_fragment_my_course_fragment, container, false)
    }
}
