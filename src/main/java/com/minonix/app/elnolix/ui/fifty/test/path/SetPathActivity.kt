/*
 * Shows questions as swipeable pages, one fragment per question, with a search box that narrows
 * the pages by title. Questions come from the launching intent or, when that holds none, from the
 * write-test API. Every change to the visible list goes through setQuestionList, which rebuilds
 * the fragments, bumps pageGeneration and notifies the adapter. getQuestion serves questions by
 * that same page index. The pager opens on the first question whose type isn't 1, and a counter
 * shows position over total.
 */
package com.minonix.app.elnolix.ui.fifty.test.path

import androidx.fragment.app.FragmentPagerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.api.response.dataOrNull
import app.fifty.api.FiftyApiService
import app.fifty.api.model.FiftyQuestion
import app.ui.base.BaseActivity
import app.ui.base.BaseFragment
import app.fifty.path.write.SetPathFragment
import com.minonix.app.R
import kotlinx.android.synthetic.main.fifty_test_set_path_activity.*

class SetPathActivity : BaseActivity() {

    companion object IntentHelper {

        private const val INTENT_DATA = "intent_data"


        /**
         * Only category-2 questions are passed on; if none match, the extra is an empty list and
         * onCreate loads from the API instead.
         */
        fun createIntent(context: Context, data: ArrayList<FiftyQuestion>): Intent {
            return Intent(context, SetPathActivity::class.java).apply {
                val questions = ArrayList(data.filter {
                    it.category == 2
                })
                putExtra(INTENT_DATA, questions)
            }
        }
    }

    private val fragmentList = ArrayList<BaseFragment>()

    // Bumped whenever the page list is rebuilt, so item ids differ from earlier pages.
    private var pageGeneration = 0L

    // Behavior 1: only the current fragment is resumed
    private val viewPagerFragmentAdapter: FragmentPagerAdapter =
        object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getItem(position: Int): BaseFragment {
                return fragmentList[position]
            }

            override fun getItemId(position: Int): Long {
                // Generation goes in the high 32 bits and position in the low bits: generation 3,
                // position 5 gives 3·2^32+5, so a rebuilt list never reuses a fragment cached
                // under an older list's id.
                return (pageGeneration shl 32) + position
            }

            override fun getItemPosition(`object`: Any): Int {
                // Returning POSITION_NONE makes the pager discard every page on
                // notifyDataSetChanged, so the rebuilt fragments replace the old ones.
                return PagerAdapter.POSITION_NONE
            }
        }

    // A missing or wrongly typed extra yields an empty list, which sends onCreate down the
    // loadData path.
    private val data: ArrayList<FiftyQuestion> by lazy {
        intent.getSerializableExtra(INTENT_DATA) as? ArrayList<FiftyQuestion>
            ?: ArrayList()
    }

    private val questionList = ArrayList<FiftyQuestion>()

    private fun loadData() = networkStateView.launch(this) {
        val questions = FiftyApiService.getWriteTest().dataOrNull()!!
        // Added to data so later searches filter over the loaded questions too.
        data.addAll(questions)
        setQuestionList(questions)
        scrollToFirstUnfinished()
    }

    private fun setQuestionList(list: ArrayList<FiftyQuestion>) {
        questionList.clear()
        questionList.addAll(list)
        fragmentList.clear()
        // Must change before notifyDataSetChanged so getItemId reports new ids for the new
        // fragments.
        pageGeneration++
        for (i in 0 until questionList.size) {
            fragmentList.add(SetPathFragment.newInstance(i))
        }
        viewPagerFragmentAdapter.notifyDataSetChanged()
    }

    private fun scrollToFirstUnfinished() {
        // This is -1 when every question has type 1.
        val index = questionList.indexOfFirst {
            it.type != 1
        }
        // Posted so the jump runs after the pager has processed the rebuilt pages.
        viewPager.post {
            viewPager.setCurrentItem(index, false)
        }
    }

    // The index refers to the current filtered list, so the same index names a different question
    // after a search.
    fun getQuestion(index: Int): FiftyQuestion {
        return questionList[index]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fifty_test_set_path_activity)


        if (data.isEmpty()) {
            loadData()
        } else {
            // Data came with the intent, so pages are shown at once with no network call.
            networkStateView.success()
            setQuestionList(ArrayList(data))
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Blank input restores the full list; otherwise the match is a case-sensitive
                // substring test on the trimmed title.
                val input = s?.toString()?.trim() ?: ""
                if (input.isEmpty()) {
                    setQuestionList(ArrayList(data))
                } else {
                    setQuestionList(ArrayList(data.filter {
                        it.title.trim().contains(input.trim())
                    }))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // Runs on every scroll step; page index 0 of 12 shows "1/12", counted against the
                // filtered list.
                tv_index.text = "${(position + 1)}/${questionList.size}"
            }
        })
        viewPager.adapter = viewPagerFragmentAdapter
        // On the loadData path questionList is still empty here, so this gets -1; loadData calls
        // it again once questions arrive.
        scrollToFirstUnfinished()
    }


}
