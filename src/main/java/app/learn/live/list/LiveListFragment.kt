/*
 * Shows the live sessions for one meal id in one of two modes picked by the index argument, and
 * sends each tap to the live screen or the recording player. Arguments are written by newInstance
 * and read lazily, so each is fixed once first read. The list is reloaded from both onResume and
 * lazyLoadData, and each load replaces the shown data through setData. Before the recording player
 * opens, the history detail is checked for a playable URL.
 */
package app.learn.live.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api.response.data
import app.api.course.CourseApiClient
import app.toast.showShortToast
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.live.LiveActivity
import com.minonix.app.elnolix.ui.learn.live.list.LiveListView
import com.minonix.app.elnolix.ui.learn.live.vod.VodActivity
import com.minonix.app.elnolix.view.NetworkStateView

class LiveListFragment : BaseFragment() {

    /**
     * A missing argument falls back to 0, which selects the full-list mode.
     */
    private val index: Int by lazy {
        arguments?.getInt(indexKey, 0) ?: 0
    }
    private val mealId: Int by lazy {
        arguments?.getInt(mealIdKey, 0) ?: 0
    }
    private val mealName: String by lazy {
        arguments?.getString(mealNameKey, "") ?: ""
    }
    private val dueTime: String by lazy {
        arguments?.getString(dueTimeKey, "") ?: ""
    }

    companion object Factory {
        private const val indexKey = "intent_index"
        private const val mealIdKey = "intent_mealId"
        private const val mealNameKey = "intent_mealName"
        private const val dueTimeKey = "intent_dueTime"

        /**
         * The lazy properties read these same keys, so a fragment created any other way gets 0 and
         * empty strings.
         */
        fun newInstance(index: Int, mealId: Int, mealName: String, dueTime: String): LiveListFragment {
            val fragment = LiveListFragment()
            val bundle = Bundle().apply {
                putInt(indexKey, index)
                putInt(mealIdKey, mealId)
                putString(mealNameKey, mealName)
                putString(dueTimeKey, dueTime)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun openDetail(id: Int) {
        LiveActivity.start(requireContext(), id, mealId)
    }

    /**
     * Index 0 shows getLiveList without status 5 items, index 1 shows getMyLiveList, and any other
     * index leaves the list unchanged.
     */
    private fun loadData() = requireView().findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
        if (index == 0) {
            // The !! throws when the response carries null data.
            CourseApiClient.getLiveList(mealId, dueTime).data()!!
                .filter {
                    it.status != 5
                }.run {
                    requireView().findViewById<LiveListView>(R.id.liveListView).setData(this)
                }

        } else if (index == 1) {
            // status 5 opens the recording, so every item here is marked that way
            CourseApiClient.getMyLiveList(mealId).data()!!.onEach { it.status = 5 }.run {
                requireView().findViewById<LiveListView>(R.id.liveListView).setData(this)
            }
        }
    }

    /**
     * A match needs the same id and a non-empty url, so an entry with that id but url "" still
     * ends in the toast.
     */
    private fun openVod(liveId: Int, name: String) = loadingProgress.runWithLoading(this) {
        CourseApiClient.getHistoryLiveDetail(liveId).data()!!.find {
            it.id == liveId && it.url.isNotEmpty()
        }?.run {
            VodActivity.start(requireContext(), liveId, mealId, mealName, name)
        } ?: showShortToast("暂时没有录播")
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.learn_live_list_fragment, container, false)
    }

    override fun initView() {
        requireView().findViewById<LiveListView>(R.id.liveListView).setOnClickItem {
            // In mode 0, statuses 1 to 4 all start LiveActivity with the same id and mealId, and
            // any status other than 1 to 5 does nothing.
            if (index == 0) {
                if (it.status == 2) {
                    openDetail(it.id)
                } else if (it.status == 1 || it.status == 3 || it.status == 4) {
                    LiveActivity.start(requireContext(), it.id, mealId)
                } else if (it.status == 5) {
                    openVod(it.id, it.name)
                }
            } else if (index == 1) {
                openVod(it.id, it.name)
            }

        }
    }

    override fun lazyLoadData() {
        loadData()
    }

}
