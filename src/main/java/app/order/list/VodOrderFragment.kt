/*
 * Shows four order lists in a ViewPager whose tabs come from a TabView. initView builds the pages,
 * gives the pager a FragmentStatePagerAdapter and binds the TabView only after the adapter is set.
 */
package app.order.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.pay.model.Order
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.renvatec.sdk.common.view.TabView
import app.ui.order.list.OrderListFragment

class VodOrderFragment : BaseFragment() {

  override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
    return inflater.inflate(R.layout.elnolix_order_list_vod_fragment, container, false)
  }

  override fun lazyLoadData() {
  }

  override fun initView() {
    // The first page passes -1 (all orders); the rest pass an Order.OrderState value.
    val fragmentList = arrayListOf(
        OrderListFragment.newInstance(-1),
        OrderListFragment.newInstance(Order.OrderState.finish.value),
        OrderListFragment.newInstance(Order.OrderState.notPay.value),
        OrderListFragment.newInstance(Order.OrderState.cancel.value)
    )

    requireView().findViewById<ViewPager>(R.id.viewPager).apply {
      // This adapter may destroy pages away from the current one and keep only their saved state.
      // With the pager's default offscreen limit, at most the current page and its neighbours stay
      // alive. Only the visible page reaches RESUMED.
      adapter = object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
          return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
          // The same prebuilt instance from fragmentList is returned whenever the adapter asks for
          // a position again.
          return fragmentList[position]
        }
      }
    }

    // The TabView takes the pager found by id, which by now already has its adapter.
    requireView().findViewById<TabView>(R.id.tabView).bind(requireView().findViewById(R.id.viewPager))
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
