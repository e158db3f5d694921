/*
 * Shows two pages of live lists for one meal, reached through the companion's start method, which
 * packs the meal id, name and due time into the launching intent. The activity reads those extras
 * lazily and passes them to two list fragments that differ only by their first argument, 0 or 1. A
 * view pager hosts the fragments, two buttons jump to either page, and a page listener swaps the
 * buttons' text colors to mark the selected page.
 */
package com.minonix.app.elnolix.ui.learn.live.list

import androidx.fragment.app.FragmentPagerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import app.ui.base.BaseActivity
import app.learn.live.list.LiveListFragment
import com.minonix.app.R
import kotlinx.android.synthetic.main.learn_live_list_activity.*

class LiveListActivity : BaseActivity() {

    // These keys are shared by start, which writes the extras, and the lazy properties, which read
    // them back.
    companion object {
        private const val mealIdExtraKey = "intent_mealId"
        private const val mealNameExtraKey = "intent_mealName"
        private const val dueTimeExtraKey = "intent_dueTime"

        fun start(context: Context, mealId: Int, mealName: String, dueTime: String) {
            val intent = Intent(context, LiveListActivity::class.java)
            intent.putExtra(mealIdExtraKey, mealId)
            intent.putExtra(mealNameExtraKey, mealName)
            intent.putExtra(dueTimeExtraKey, dueTime)
            context.startActivity(intent)
        }
    }

    // Read on first use, after the intent is set; a missing id falls back to 0 and missing strings
    // to empty.
    private val mealId: Int by lazy { intent.getIntExtra(mealIdExtraKey, 0) }
    private val mealName: String by lazy { intent.getStringExtra(mealNameExtraKey) ?: "" }
    private val dueTime: String by lazy { intent.getStringExtra(dueTimeExtraKey) ?: "" }

    // Each fragment is built once per activity instance.
    private val liveListFragment0: LiveListFragment by lazy {
        LiveListFragment.Factory.newInstance(0, mealId, mealName, dueTime)
    }
    private val liveListFragment1: LiveListFragment by lazy {
        LiveListFragment.Factory.newInstance(1, mealId, mealName, dueTime)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_live_list_activity)

        val vPagerList = arrayListOf(
            liveListFragment0,
            liveListFragment1
        )
        // With this behavior only the visible page is resumed.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): LiveListFragment = vPagerList[position]
            override fun getCount(): Int = vPagerList.size
        }
        // Button and page indices match: the start button selects page 0 and the end button page
        // 1.
        btn_start.setOnClickListener { viewPager.setCurrentItem(0, true) }
        btn_end.setOnClickListener { viewPager.setCurrentItem(1, true) }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The selected page's button gets the first color, the other button the second.
                when (position) {
                    0 -> {
                        btn_start.setTextColor(0xFFFF5C62.toInt())
                        btn_end.setTextColor(0xFF333333.toInt())
                    }
                    1 -> {
                        btn_start.setTextColor(0xFF333333.toInt())
                        btn_end.setTextColor(0xFFFF5C62.toInt())
                    }
                }
            }
        })
    }
}
