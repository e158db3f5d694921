/*
 * Hosts a tabbed order list: a row of tab views above a ViewPager of four OrderListFragment pages.
 * Tab clicks and page changes stay in step both ways. A click scrolls the pager to the tab's
 * index, and each page change checks only the Checkable tab at the new index. Tabs are matched to
 * pages purely by child position in ll_tab, so the layout's tab order must follow the fragment
 * list order.
 */
package com.renvatec.sdk.pay.ui.order.list

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import c.p.a.q_2
import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.pay.R

class OrderListActivity : BaseActivity() {

    /**
     * Keeps its tab index and looks up the pager on every click, then scrolls there with
     * animation.
     */
    class TabClickListener(private val position: Int, private val activity: OrderListActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            activity.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(position, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_order_list_activity)
        val ll_tab = findViewById<LinearLayout>(R.id.ll_tab)
        ll_tab.children.forEachIndexed { index, view -> view.setOnClickListener(TabClickListener(index, this)) }
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                findViewById<LinearLayout>(R.id.ll_tab).children.forEachIndexed { index, view ->
                    if (view is Checkable) {
                        // Children that are not Checkable are skipped, so they never show a
                        // selected state.
                        view.isChecked = index == position
                    }
                }
            }
        })
        // Pages are built with the arguments -1, 1, 0 and 2 in that order, and a page's index is
        // its position in this list.
        val fragments = arrayListOf(
                OrderListFragment.newInstance(-1),
                OrderListFragment.newInstance(1),
                OrderListFragment.newInstance(0),
                OrderListFragment.newInstance(2)
        )
        findViewById<ViewPager>(R.id.viewPager).apply {
            // A limit equal to the page count keeps every page alive off screen, so pages are not
            // recreated when the user swipes between them.
            offscreenPageLimit = fragments.size
            // The overrides return the list size and the prebuilt fragment at a position, so the
            // same four instances come back on every call.
            adapter = object : q_2(supportFragmentManager, 1) {
                override fun a(): Int {
                    return fragments.size
                }

                override fun c(position: Int): OrderListFragment {
                    return fragments[position]
                }
            }
        }
    }

}
