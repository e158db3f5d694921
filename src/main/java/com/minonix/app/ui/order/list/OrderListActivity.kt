/*
 * Shows a tabbed order list where the tab strip and a ViewPager stay in step through a shared
 * index. Tapping the tab at index i moves the pager to page i. Each page change checks only the
 * tab at that position. The four pages are OrderListFragment instances created with -1, 1, 0 and
 * 2, so the tab children must appear in the same order as the fragments.
 */
package com.minonix.app.ui.order.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.base.BaseActivity
import app.ui.order.list.OrderListFragment
import com.minonix.app.R

class OrderListActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, OrderListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_order_list_activity)

        val ll_tab = findViewById<LinearLayout>(R.id.ll_tab)
        // Each child gets its own position as the page index. A fifth tab or a reordered tab would
        // no longer match the fragment list.
        ll_tab.children.forEachIndexed { index, view -> view.setOnClickListener(TabClickListener(index, this)) }


        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The tab strip is looked up again on every page change. Only children that
                // implement Checkable are updated, and any others are skipped. For example,
                // selecting page 2 checks the third child and unchecks the rest.
                val ll_tab = findViewById<LinearLayout>(R.id.ll_tab)
                ll_tab.children.forEachIndexed { index, view ->
                    if (view is Checkable) {
                        view.isChecked = index == position
                    }
                }
            }
        })

        val fragmentList = arrayListOf(
            OrderListFragment.newInstance(-1),
            OrderListFragment.newInstance(1),
            OrderListFragment.newInstance(0),
            OrderListFragment.newInstance(2)
        )

        // Setting the limit to the page count keeps all four fragments attached while swiping, so
        // none is rebuilt when the user returns to it. With this adapter behaviour, only the
        // visible page reaches the resumed state.
        viewPager.offscreenPageLimit = fragmentList.size
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = fragmentList.size
            override fun getItem(position: Int) = fragmentList[position]
        }
    }

    /**
     * The ViewPager is looked up on each click rather than held, so the listener only keeps the
     * index and the activity.
     */
    class TabClickListener(private val index: Int, private val activity: OrderListActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            activity.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(index, true)
        }
    }
}
