/*
 * Shows four order lists in a ViewPager that is driven by a tab strip built from the children of
 * ll_tab. initView first makes each tab child jump to the page with its own index. It then keeps
 * every Checkable tab's checked state in step with the selected page. Last, it builds the four
 * OrderListFragment pages and sets the adapter, so the tab children and fragmentList must stay in
 * the same order.
 */
package app.order.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.order.list.OrderListFragment
import app.ui.base.BaseFragment
import com.minonix.app.R

class LiveOrderFragment : BaseFragment() {

	override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
		return inflater.inflate(R.layout.elnolix_order_list_live_fragment, container, false)
	}

	override fun lazyLoadData() {
	}

	override fun initView() {
		// A child's position in ll_tab is the page it opens, so tapping the fourth child selects
		// page 3.
		requireView().findViewById<LinearLayout>(R.id.ll_tab).children.forEachIndexed { index, view ->
			view.setOnClickListener {
				requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(index, true)
			}
		}

		requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) {

			}

			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

			}

			override fun onPageSelected(position: Int) {
				// Only the tab whose index equals the new page is checked and all others are
				// unchecked; children that are not Checkable are skipped.
				requireView().findViewById<LinearLayout>(R.id.ll_tab).children.forEachIndexed { i, view ->
					if (view is Checkable) {
						(view as Checkable).isChecked = i == position
					}
				}
			}

		})

		// The list index decides which argument each tab gets: index 0 passes -1, index 1 passes
		// 1, index 2 passes 0 and index 3 passes 2.
		val fragmentList = arrayListOf(
				OrderListFragment.newInstance(-1),
				OrderListFragment.newInstance(1),
				OrderListFragment.newInstance(0),
				OrderListFragment.newInstance(2)
		)

		requireView().findViewById<ViewPager>(R.id.viewPager).apply {
			// With a limit of 4 and only 4 pages, every page stays attached while the user swipes
			// and none is torn down.
			offscreenPageLimit = fragmentList.size
			// Only the visible page reaches RESUMED; the others stay at STARTED.
			adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
				override fun getCount(): Int {
					return fragmentList.size
				}

				override fun getItem(position: Int): OrderListFragment {
					return fragmentList[position]
				}
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
