/*
 * Shows a single-choice listening question with its text, prompt audio and the choices of its
 * first option entry. The question is picked from the exercise by the index that newInstance
 * stores in the arguments. A tap on a choice posts it under the loading indicator, then marks the
 * list answered; the analysis panel shows that entry's answer.
 */
package app.elnolix.ui.practice.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.BaseFragment
import app.ui.fifty.AudioPlayer
import com.minonix.app.R
import com.minonix.app.elnolix.ui.practice.view.ManyOptionListView

/** A listening question with one choice: the prompt audio, then the options of its one answer. */
class QuestionType1Fragment : BaseFragment() {
    companion object {
        fun newInstance(index: Int) = QuestionType1Fragment().apply { arguments = Bundle().apply { putInt(bundle_index, index) } }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.question_type1_fragment, container, false)

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_content).text = question().testName
        bindAudio()
        val options = requireView().findViewById<ManyOptionListView>(R.id.optionListView)
        // With no option entry the list gets no data, and the analysis falls back to the
        // question's own answer.
        question().testOptions.firstOrNull()?.let { options.setData(it, isResult()) }
        options.onClickItem = {
            loadingProgress.runWithLoading(this) {
                postAnswer(it)
                options.update(true)
            }
        }
        bindAnalysis(question().testOptions.firstOrNull()?.answer ?: question().testAnswer)
    }

    override fun lazyLoadData() {}

    override fun onPause() {
        super.onPause()
        AudioPlayer.stop()
    }

    override fun onLoadComplete() = toggleAnalysis()
}
