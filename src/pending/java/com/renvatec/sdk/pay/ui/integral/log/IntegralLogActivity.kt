/*
 * Fetches the exchange log for an operator id taken from the launch intent, shows the balance, and
 * pages the entries through fragments in a view pager. onCreate sets the pager adapter over
 * fragmentList, which stays empty until loadData fills it after the fetch and notifies the
 * adapter. Operator 1 gets two tabs and two fragments, and any other id hides the tabs and uses
 * one fragment. getList and getOperatorIdd expose the loaded data and the id.
 */
package com.renvatec.sdk.pay.ui.integral.log

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import c.p.a.q_2
import com.renvatec.sdk.common.coroutine.await
import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.common.util.DisplayUtil
import com.renvatec.sdk.pay.R
import com.renvatec.sdk.pay.api.integral.ExchangeLogApi
import com.renvatec.sdk.pay.api.integral.bean.ExchangeLogBean
import kotlinx.android.synthetic.main.hxsdk_pay_integral_log_activity.*

class IntegralLogActivity : BaseActivity() {

    companion object {
        const val INTENT_OPERATOR_ID = "intent_operatorId"

        fun launch(context: Context, operatorId: Int) {
            val intent = Intent(context, IntegralLogActivity::class.java)
            intent.putExtra(INTENT_OPERATOR_ID, operatorId)
            context.startActivity(intent)
        }
    }

    // This is read once on first use. It defaults to 0 when the extra is missing, which takes the
    // single-page path.
    private val operatorId by lazy {
        intent.getIntExtra(INTENT_OPERATOR_ID, 0)
    }

    private val fragmentList = arrayListOf<IntegralLogFragment>()

    // Holds a default-constructed bean until a fetch completes. getList reads whatever bean is
    // held at the time it is called.
    private var data = ExchangeLogBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_integral_log_activity)
        setStatusBarLight(false)
        viewPager.adapter = object : q_2(supportFragmentManager, 1) {
            // page count
            override fun a(): Int {
                return fragmentList.size
            }

            // fragment shown on the given page
            override fun c(position: Int): Fragment {
                return fragmentList[position]
            }
        }
        // Operator 1 binds the tab view to the pager. Otherwise the tabs are hidden and 16dp of
        // top padding is added to the pager.
        if (operatorId == 1) {
            tabView.setData(listOf("收入", "支出"))
            tabView.bind(viewPager)
        } else {
            tabView.visibility = View.GONE
            viewPager.setPadding(0, DisplayUtil.dpToPx(this, 16), 0, 0)
        }
        loadData()
    }

    private fun loadData() = networkStateView.launch(this) {
        // Suspends until the fetch completes, so the balance and pages below are built only from
        // the newly assigned data.
        data = ExchangeLogApi.fetchLog(operatorId).await()
        tv_integral.text = data.balance().toString()

        // The list is cleared first so that a repeated load does not append duplicate pages.
        fragmentList.clear()
        if (operatorId == 1) {
            fragmentList.add(IntegralLogFragment.newInstance(0))
            fragmentList.add(IntegralLogFragment.newInstance(1))
        } else {
            fragmentList.add(IntegralLogFragment.newInstance(0))
        }
        viewPager.adapter?.notifyDataSetChanged()
    }

    // For operator 1, index 0 maps to income and any other index maps to expense. For other
    // operators, every index returns expense.
    fun getList(index: Int): List<ExchangeLogBean.LogBean> {
        return if (operatorId == 1) {
            if (index == 0) {
                data.income()
            } else {
                data.expense()
            }
        } else {
            data.expense()
        }
    }

    fun getOperatorIdd(): Int {
        return operatorId
    }
}
