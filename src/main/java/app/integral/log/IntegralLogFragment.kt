/*
 * Shows one tab page of a point log screen. The host activity creates one fragment per tab index.
 * When the base class triggers the lazy load, the page reads that tab's items and the current
 * operator id from the activity and passes both to the log view.
 */
package app.integral.log

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.credit.CreditChangeInfo
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.ui.integral.log.IntegralLogActivity
import com.renvatec.sdk.pay.ui.integral.log.IntegralLogView

class IntegralLogFragment :BaseFragment() {
    companion object Factory {
        private const val ARG_INDEX = "bundle_index"

        /**
         * The index goes into arguments so it is kept when the system recreates the fragment.
         */
        fun newInstance(index: Int): IntegralLogFragment {
            val args = Bundle()
            args.putInt(ARG_INDEX, index)
            val fragment = IntegralLogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val index by lazy {
        // Missing arguments or a missing key fall back to tab 0.
        arguments?.getInt(ARG_INDEX, 0) ?: 0
    }

    //加载数据
    private val list: List<CreditChangeInfo.IntegralLogItem>
        get() {
            // This is read again on each access, not cached. It throws if the fragment is not
            // attached to an IntegralLogActivity.
            val activity = requireActivity() as IntegralLogActivity
            return activity.getTabItems(index)
        }
    private val operatorId :Int
        get() {
            val activity = requireActivity() as IntegralLogActivity
            return activity.currentOperatorId()
        }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.hxsdk_pay_integral_log_fragment, container, false)
    }

    override fun lazyLoadData() {
        // The content view must already exist when this runs, because requireView throws
        // otherwise.
        requireView().findViewById<IntegralLogView>(R.id.integralLogView) .setData(list, operatorId)
    }

    override fun initView() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
