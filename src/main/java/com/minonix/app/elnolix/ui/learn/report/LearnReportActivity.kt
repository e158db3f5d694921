/*
 * Shows a learning report with one pager page per unit of the id from the intent. getDate fetches
 * the units and fills two parallel lists: the unit dates as tab labels and a LearnReportFragment
 * per unit. Only after that does it attach the pager adapter and bind the tab view to the pager.
 * This makes tab i and page i refer to the same unit.
 */
package com.minonix.app.elnolix.ui.learn.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.api.response.dataOrNull
import app.api.course.CourseApiClient as LearnApi
import app.ui.base.BaseActivity
import app.learn.report.ui.LearnReportFragment
import app.util.dimen.dp2px as dpToPx
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.view.LearnTabView
import com.minonix.app.elnolix.view.NetworkStateView
import com.privelix.view.TitleBarView
import kotlinx.coroutines.Job

class LearnReportActivity : BaseActivity() {

    companion object {
        private const val EXTRA_ID = "intent_id"

        fun start(context: Context, id: String) {
            val intent = Intent(context, LearnReportActivity::class.java)
            intent.putExtra(EXTRA_ID, id)
            context.startActivity(intent)
        }
    }

    private val id by lazy {
        // Falls back to "0" when the extra is missing; getDate's toInt throws on any non-numeric
        // id.
        intent.getStringExtra(EXTRA_ID) ?: "0"
    }

    /**
     * Kept index-aligned with fragmentList: both get one entry per unit in the same loop.
     */
    private val Unitdate = arrayListOf<String>()
    private val fragmentList = arrayListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_report_activity1)

        findViewById<TitleBarView>(R.id.titleBarView).setTitle("学习报告")
        getDate()
    }

    private fun getDate(): Job {
        return findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            LearnApi.getUnits(id.toInt()).dataOrNull()!!.forEach {
                Unitdate.add(it.date)
                fragmentList.add(LearnReportFragment.newInstance(it.id.toString(), it.date))
            }

            val viewPager: ViewPager = findViewById(R.id.viewPager)
            // With this behavior only the visible fragment is resumed; the other pages stay at
            // most started.
            viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    return fragmentList[position]
                }

                override fun getCount(): Int {
                    return fragmentList.size
                }
            }
            // The labels come from Unitdate in the same order as the adapter's pages.
            findViewById<LearnTabView>(R.id.learnTabView).setData(Unitdate, dpToPx(43), dpToPx(25))
            findViewById<LearnTabView>(R.id.learnTabView).bind(findViewById<ViewPager>(R.id.viewPager))
        }
    }
}
