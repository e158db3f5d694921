/*
 * Supplies a fragment whose content is an inflated chat layout, with no view setup or data loading
 * of its own.
 */
package app.live.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.BaseFragment
import com.minonix.app.R

class LiveChatFragment : BaseFragment() {


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {

        // Passing false leaves attaching the view to the caller.
        return inflater.inflate(R.layout.learn_live_chat_fragment, container, false)
    }

    override fun initView() {

    }

    override fun lazyLoadData() {
    }

}
