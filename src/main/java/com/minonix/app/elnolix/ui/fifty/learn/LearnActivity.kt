/*
 * Shows learning items as swipeable pages, one LearnFragment each, opening at a chosen page.
 * newIntent packs the item list and start index as extras. onCreate reads them through the lazy
 * properties and wires the pager to bottomView, which gets the titles and follows page changes as
 * a listener.
 */
package com.minonix.app.elnolix.ui.fifty.learn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import app.fifty.api.model.LearnModels
import app.learn.fragment.LearnFragment
import app.ui.base.BaseActivity
import com.minonix.app.R
import kotlinx.android.synthetic.main.fifty_learn_activity.*

/**
 * 学习
 */
class LearnActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fifty_learn_activity)
        setLightStatusBar(false)
        // The title uses only the first item, so title "A" with count 12 shows "A/12行", and later
        // page changes do not update it.
        list.first().apply {
            titleBarView.setTitle("$title/${count}行")
        }
        val fragmentList = ArrayList<LearnFragment>()
        val titleList = ArrayList<String>()
        list.forEach {
            titleList.add(it.title)
            fragmentList.add(LearnFragment.newInstance(it))
        }
        bottomView.setData(viewPager, titleList)
        viewPager.addOnPageChangeListener(bottomView)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getItem(position: Int): LearnFragment {
                return fragmentList[position]
            }
        }
        // The adapter must be set before this call, because ViewPager ignores setCurrentItem while
        // it has no adapter. Passing false skips the scroll animation, so index 2 opens the third
        // page at once.
        viewPager.setCurrentItem(index, false)
    }

    companion object {

        private const val LIST_EXTRA_KEY = "intent_list"
        private const val INDEX_EXTRA_KEY = "intent_index"

        fun newIntent(context: Context, list: ArrayList<LearnModels.LearnItem>, index: Int): Intent {
            return Intent(context, LearnActivity::class.java).apply {
                putExtra(LIST_EXTRA_KEY, list)
                putExtra(INDEX_EXTRA_KEY, index)
            }
        }

    }

    // A missing extra, or one that is not a list, gives an empty list.
    private val list: ArrayList<LearnModels.LearnItem> by lazy {
        intent.getSerializableExtra(LIST_EXTRA_KEY) as? ArrayList<LearnModels.LearnItem> ?: arrayListOf()
    }

    private val index: Int by lazy {
        intent.getIntExtra(INDEX_EXTRA_KEY, 0)
    }

}
