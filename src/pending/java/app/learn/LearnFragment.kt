/*
 * Shows the list returned by getMyMeals, loading it on first lazy display, on pull-to-refresh, and
 * whenever one of three event sources posts. Every path runs the same suspend loader, which clears
 * the list for a signed-out user or fetches data, sets the empty-state layout and hands the result
 * to the list view. All view lookups use requireView, so loads need the content view to exist.
 */
package app.learn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.response.data
import app.bus.SessionStore
import app.bus.setOnRefreshListener
import app.events2.DataEventCenter
import app.events2.LearnClassEvents
import app.order.list.PayManager
import app.remote.api.ApiClient
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.main.learn.view.LearnRecycleView
import com.minonix.app.elnolix.view.NetworkStateView

class LearnFragment : BaseFragment() {

    /**
     * These observers are registered at construction, before any view is inflated, yet their
     * callbacks call requireView, so they rely on an event arriving only while the content view
     * exists.
     */
    init {
        // Reload the list whenever one of these events is posted
        DataEventCenter.instance.observe(this) {
            val networkStateView = requireView().findViewById<NetworkStateView>(R.id.learn_networkStateView)
            networkStateView.launch(this) { loadDate() }
        }
        PayManager.instance.observe(this) {
            // PayManager posts a Boolean; only true starts a reload and false is ignored.
            if (!it) return@observe
            val networkStateView = requireView().findViewById<NetworkStateView>(R.id.learn_networkStateView)
            networkStateView.launch(this) { loadDate() }
        }
        LearnClassEvents.instance.observe(this) {
            val networkStateView = requireView().findViewById<NetworkStateView>(R.id.learn_networkStateView)
            networkStateView.launch(this) { loadDate() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.learn_fragment, container, false)
    }



    override fun onInitView() {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.learn_swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener(this) { loadDate() }
    }

    override fun onLazyLoad() {
        val networkStateView = requireView().findViewById<NetworkStateView>(R.id.learn_networkStateView)
        networkStateView.launch(this) { loadDate() }
    }

    /**
     * For a signed-out user the list is cleared and the API is not called, leaving ll_empty as it
     * was. Otherwise a null or empty result shows ll_empty, while any other result hides it.
     */
    private suspend fun loadDate() {
        if (!SessionStore.isLogin()) {
            val learnRecycleView = requireView().findViewById<LearnRecycleView>(R.id.learnRecycleView)
            learnRecycleView.setDate(arrayListOf())
            return
        }
        val result = ApiClient.getMyMeals().data()
        if (result.isNullOrEmpty()) {
            val llEmpty = requireView().findViewById<LinearLayout>(R.id.ll_empty)
            llEmpty.visibility = View.VISIBLE
        } else {
            val llEmpty = requireView().findViewById<LinearLayout>(R.id.ll_empty)
            llEmpty.visibility = View.GONE
        }
        // The list gets the result in both branches, so an empty result still replaces the
        // previous rows.
        val learnRecycleView = requireView().findViewById<LearnRecycleView>(R.id.learnRecycleView)
        learnRecycleView.setDate(result)
    }


}
