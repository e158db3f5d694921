/*
 * lazyLoadData loads all three lists. Only my circles reload, when the type picker changes or a
 * CircleUpdate event arrives. Each load runs under loadingDialog.launchWithLoading, and a null
 * result from dataOrNull leaves its list unchanged.
 */
package app.ui.circle.fragment.dynamic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.client.core.ui.main.page.community.post.circle.CircleEvents
import app.common.UserSession.SessionManager
import app.common.api.dataOrNull
import app.minonix.ring.api.RingApi
import app.ui.base.BaseFragment
import com.minonix.app.R
import kotlinx.android.synthetic.main.circle_home_fragment.*

/** The 圈子 page of the circle tab (the tab builds it directly): hot circles, the four topic circles and my circles. */
class DynamicFragment : BaseFragment() {

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.circle_home_fragment, container, false)

    override fun initView() {
        // The picker's chosen type goes straight to the my-circles request.
        mineCircleView.type = { loadMine(it) }
        CircleEvents.CircleUpdate.observe(this) { loadMine(0) }
    }

    override fun lazyLoadData() {
        loadingDialog.launchWithLoading(this, false) {
            RingApi.getHotRings().dataOrNull()?.let { hotCircleView.setDate(it) }
            // Both requests run in one block, one after the other, so the topic list waits for the
            // hot one.
            RingApi.getFourRings().dataOrNull()?.let { topicCircleView.setDate(it) }
        }
        loadMine(0)
    }

    private fun loadMine(type: Int) = loadingDialog.launchWithLoading(this, false) {
        // A user who is not logged in gets no my-circles request, so the list keeps whatever it
        // showed before.
        if (SessionManager.isLoggedIn()) RingApi.getMyRings(type).dataOrNull()?.let { mineCircleView.setDate(it) }
    }
}
