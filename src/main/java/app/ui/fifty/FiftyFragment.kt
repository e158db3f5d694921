/*
 * Shows a screen whose menu is filled from a network call when the fragment lazily loads, and
 * whose test button sends a signed-in user to the test list and anyone else to login. The layout
 * is inflated in createContentView, and the synthetic view references used by initView and
 * launchLoadData resolve against that layout.
 */
package app.ui.fifty

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api.response.data
import app.bus.SessionStore
import app.fifty.api.FiftyApiService
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.ui.account.login.LoginActivity
import com.minonix.app.elnolix.ui.fifty.test.list.TestListActivity
import kotlinx.android.synthetic.main.fifty_fragment.*
import kotlinx.coroutines.Job

class FiftyFragment : BaseFragment() {

    /**
     * The block is run through networkStateView.launch with this fragment, fetching type info,
     * unwrapping it with data() and passing the result to learnMenuView; the returned Job is not
     * kept by lazyLoadData.
     */
    private fun launchLoadData(): Job {
        return networkStateView.launch(this) {
            val data = FiftyApiService.getTypeInfo().data()
            learnMenuView.setData(data)
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.fifty_fragment, container, false)
    }

    override fun initView() {
        applyStatusBarPadding(titleBarView)
        btn_test.setOnClickListener {
            // Login state is read on every click, so a login completed while this fragment stays
            // open takes effect on the next tap.
            if (SessionStore.isLogin) {
                startActivity(Intent(requireContext(), TestListActivity::class.java))
            } else {
                LoginActivity.start(requireContext())
            }
        }
    }

    override fun lazyLoadData() {
        launchLoadData()
    }
}
