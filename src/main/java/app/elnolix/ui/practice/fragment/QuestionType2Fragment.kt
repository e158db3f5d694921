/*
 * Shows a hearing question where the user picks option words from a list, with the prompt audio
 * stopped on pause. Each tap hands back the picked words. Once their count reaches the number of
 * ';'-separated parts in the question's answer, they are posted joined with ';' under the loading
 * indicator and the list is marked answered.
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
import com.minonix.app.elnolix.ui.practice.view.HearingOptionsListView

/**
 * A hearing question: the user picks the words heard from the options. Once as many words are
 * picked as the answer has, they are posted in the order picked, joined with ';'.
 */
class QuestionType2Fragment : BaseFragment() {
    companion object {
        fun newInstance(index: Int) = QuestionType2Fragment().apply { arguments = Bundle().apply { putInt(bundle_index, index) } }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.question_type2_fragment, container, false)

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_content).text = question().testName
        bindAudio()
        val words = requireView().findViewById<HearingOptionsListView>(R.id.hearingOptionsListView)
        words.setData(question().testOptions, isResult())
        words.onItemClick = { picked ->
            if (picked.size >= question().testAnswer.split(";").size) {
                val answer = picked.joinToString(";")
                loadingProgress.runWithLoading(this) {
                    postAnswer(answer)
                    words.update(true)
                }
            }
        }
        bindAnalysis(question().testAnswer)
    }

    override fun lazyLoadData() {}

    override fun onPause() {
        super.onPause()
        AudioPlayer.stop()
    }

    override fun onLoadComplete() = toggleAnalysis()
}
