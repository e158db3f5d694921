package app.order.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.pay.model.Order
import app.window.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.view.TabView

class VodOrderFragment : BaseFragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
    return inflater.inflate(R.layout.elnolix_order_list_vod_fragment, container, false)
  }

  override fun lazyLoad() {
  }

  override fun initView() {
    // The first page passes null; the rest pass an Order.OrderState value.
    val fragmentList = arrayListOf(
        OrderListFragment.newInstance(null),
        OrderListFragment.newInstance(Order.OrderState.finish),
        OrderListFragment.newInstance(Order.OrderState.notPay),
        OrderListFragment.newInstance(Order.OrderState.cancel)
    )

    requireView().findViewById<ViewPager>(R.id.viewPager).apply {
      // The state adapter may destroy off-screen pages and restore their saved state when they
      // return.
      adapter = object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
          return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
          return fragmentList[position]
        }
      }
    }

    // Binding comes after the adapter is set, so the pager already has its pages.
    requireView().findViewById<TabView>(R.id.tabView).bind(requireView().findViewById(R.id.viewPager))
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
