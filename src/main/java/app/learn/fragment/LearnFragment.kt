/*
 * Shows one learn item, which travels in the argument bundle, through a WordView and a
 * ControlView. initView gives the item to both views and starts with the word view marked not
 * visible. onResume marks it visible and plays its audio. onPause hides it and pauses both views,
 * so the audio follows the fragment's resumed state.
 */
package app.learn.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.fifty.api.model.LearnModels
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.learn.ControlView
import com.minonix.app.elnolix.ui.fifty.learn.WordView
import kotlinx.android.synthetic.main.fifty_learn_fragment.*

class LearnFragment : BaseFragment() {
    companion object {
        private const val DATA_KEY = "intent_data"
        fun newInstance(data: LearnModels.LearnItem): LearnFragment =
            LearnFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(DATA_KEY, data)
                }
            }
    }

    // Throws if the fragment was built without newInstance, because the arguments are missing or
    // hold another type.
    private val data by lazy { (arguments?.getSerializable(DATA_KEY) as? LearnModels.LearnItem)!! }

    override fun onPause() {
        super.onPause()
        wordView?.userVisible(false)
        wordView?.pause()
        controlView?.pause()
    }

    override fun onResume() {
        super.onResume()
        wordView?.userVisible(true)
        wordView?.playAudio()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.fifty_learn_fragment, container, false)

    override fun lazyLoadData() {
    }

    override fun initView() {
        // The word view is also handed the control view, so it can work with the playback
        // controls.
        wordView.setData(data, controlView)
        controlView.setData(data)
        wordView?.userVisible(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
