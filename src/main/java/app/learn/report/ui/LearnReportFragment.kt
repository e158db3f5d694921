/*
 * Loads study reports for a state and name taken from the fragment arguments, then shows them in
 * the recycler view. If the list is empty, an empty placeholder is shown instead. newInstance
 * stores both strings in the arguments bundle, and the request runs when the base fragment
 * triggers lazy loading, inside the network state view.
 */
package app.learn.report.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api.response.dataOrNull
import app.api.course.CourseApiClient as ApiClient
import app.ui.base.BaseFragment
import com.minonix.app.R
import kotlinx.android.synthetic.main.learn_report_fragment.*

class LearnReportFragment : BaseFragment() {

    // Read once, on first access; loadReports converts it with toInt, so it must hold a decimal
    // integer such as "1".
    private val stateArg by lazy { arguments?.getString(BUNDLE_STATE_KEY) }

    private val nameArg by lazy { arguments?.getString(BUNDLE_NAME_KEY) }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.learn_report_fragment, container, false)
    }

    override fun initView() {

    }

    override fun lazyLoadData() {
        loadReports()
    }

    private fun loadReports() = networkStateView.launch(this) {
        // If no name argument was supplied, no request is made and the views stay as they are.
        nameArg?.let { nameArg ->
            ApiClient
                .getStudyReport(stateArg!!.toInt(),nameArg).dataOrNull()!!
        }?.let { list->
            if (list.size > 0){
                empty.visibility = View.GONE
            }else{
                empty.visibility = View.VISIBLE
            }
            learn_report_recycleView.setDate(list)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object FACTORY {
        private const val BUNDLE_STATE_KEY = "bundle_state"
        private const val BUNDLE_NAME_KEY = "bundle_name"

        fun newInstance(state: String, name: String): LearnReportFragment {
            val learnReportFragment = LearnReportFragment()
            val bundle = Bundle();
            bundle.putString(BUNDLE_STATE_KEY,state)
            bundle.putString(BUNDLE_NAME_KEY,name)
            learnReportFragment.arguments = bundle
            return learnReportFragment
        }
    }
}
