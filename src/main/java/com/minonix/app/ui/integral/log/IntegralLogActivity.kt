/*
 * Shows an operator's credit change log. It reads the operator id from the launching intent and
 * fetches change info through CreditApiService inside networkStateView.launch. It then shows the
 * total and fills a ViewPager with IntegralLogFragment pages. Operator 1 gets two tabbed pages;
 * any other id gets one page and the tab bar is hidden. getTabItems and currentOperatorId expose
 * the loaded lists and the id to other code.
 */
package com.minonix.app.ui.integral.log

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.minonix.app.R
import kotlinx.android.synthetic.main.hxsdk_pay_integral_log_activity.*
import app.api.response.data
import app.dimen.dp2px
import app.ui.base.BaseActivity
import app.credit.api.CreditApiService
import app.credit.CreditChangeInfo
import app.integral.log.IntegralLogFragment

class IntegralLogActivity : BaseActivity() {

    /**
     * Read lazily from the intent; if the extra is missing the id is 0, which takes the
     * single-page path.
     */
    private val operatorId: Int by lazy {
        intent.getIntExtra(INTENT_OPERATOR_ID, 0)
    }

    companion object {

        fun start(context: Context, operatorId: Int) {
            context.startActivity(
                Intent(
                    context,
                    IntegralLogActivity::class.java
                ).apply {
                    putExtra(INTENT_OPERATOR_ID, operatorId)
                })
        }

        private const val INTENT_OPERATOR_ID = "intent_operatorId"
    }

    private val fragments = arrayListOf<IntegralLogFragment>()


    /**
     * Holds a default instance until the response arrives, so getTabItems can be called before
     * loading finishes.
     */
    private var data: CreditChangeInfo = CreditChangeInfo()

    private fun loadData() = networkStateView.launch(
        this,
    ) {
        val resp = CreditApiService.getCreditChangeInfo(operatorId)
        data = resp.data()

        tv_integral.text = data.integral.toString()

        // Clearing first keeps a repeated load from adding duplicate pages.
        fragments.clear()

        if (operatorId == 1) {
            fragments.add(IntegralLogFragment.newInstance(0))
            fragments.add(IntegralLogFragment.newInstance(1))
        } else {
            fragments.add(IntegralLogFragment.newInstance(0))
        }

        // The adapter is set in onCreate before loadData runs, so this tells it to pick up the new
        // page count.
        viewPager.adapter?.notifyDataSetChanged()
    }

    // With operatorId 1, tab 0 lists income and tab 1 expenses; otherwise only expenses are listed.
    fun getTabItems(index: Int): List<CreditChangeInfo.IntegralLogItem> {
        return if (operatorId == 1) {
            if (index == 0) data.incomes else data.expenses
        } else {
            data.expenses
        }
    }

    fun currentOperatorId(): Int {
        return operatorId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_integral_log_activity)

        viewPager.adapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            // Pages come straight from the shared list, so the count stays 0 until loadData fills
            // it.
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }

        if (operatorId == 1) {
            tabView.setData(listOf("收入", "支出"))
            tabView.bind(viewPager)
        } else {
            tabView.visibility = View.GONE

            // Without the tab bar, the pager gets 16dp of top padding instead.
            viewPager.setPadding(0, dp2px(16f), 0, 0)
        }

        loadData()
    }
}
