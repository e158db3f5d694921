/*
 * Hosts one HomeworkFragment per PracticeStage in a ViewPager, with three tab buttons above it.
 * Tabs and pages are paired by index. A tab click scrolls the pager, and a page change recolours
 * the tabs, giving the selected one its own colour. The start index from the Intent is clamped to
 * the stage range before it becomes the current page.
 */
package com.minonix.app.ui.main.learn.progress

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.homework.exercise.HomeworkFragment
import app.homework.exercise.HomeworkFragment.PracticeStage
import app.ui.base.BaseActivity
import com.minonix.app.R
import kotlinx.android.synthetic.main.learn_progress_activity.*

/** 学习进度：课前、口语、作业三栏 */
class LearnProgressActivity : BaseActivity() {

    companion object {
        private const val EXTRA_INDEX = "intent_index"

        /** index: 0-课前 1-口语 2-作业 */
        fun start(context: Context, index: Int) {
            context.startActivity(Intent(context, LearnProgressActivity::class.java).apply {
                putExtra(EXTRA_INDEX, index)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_progress_activity)
        btn_back.setOnClickListener { finish() }
        val stages = PracticeStage.values()
        val tabs = listOf(btn_tab0, btn_tab1, btn_tab2)
        // Keeping every page alive means that switching tabs does not recreate the fragments.
        viewPager.offscreenPageLimit = stages.size
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = HomeworkFragment.newInstance(stages[position])
            override fun getCount(): Int = stages.size
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs.forEachIndexed { i, tab -> tab.setTextColor(if (i == position) 0xFF333333.toInt() else 0xFFBBBBBB.toInt()) }
            }
        })
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { viewPager.setCurrentItem(i, true) } }
        // An out-of-range index, for example 5 with three stages, becomes 2.
        val index = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, stages.size - 1)
        viewPager.currentItem = index
        // The listener fires only when the page changes, so a start index of 0 would otherwise
        // leave the tabs uncoloured.
        tabs.forEachIndexed { i, tab -> tab.setTextColor(if (i == index) 0xFF333333.toInt() else 0xFFBBBBBB.toInt()) }
    }
}
