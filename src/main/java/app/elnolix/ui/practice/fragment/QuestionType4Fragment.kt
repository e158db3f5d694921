/*
 * Shows a question of several parts, adding for each option entry, in order, a caption with its
 * optionName and a choice list bound to it. A tap on any list posts only once every entry has a
 * non-empty userAnswer. It sends the answers joined with ';' in entry order, then marks every list
 * answered.
 */
package app.elnolix.ui.practice.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.base.BaseFragment
import app.ui.fifty.AudioPlayer
import com.minonix.app.R
import com.minonix.app.elnolix.ui.practice.view.ManyOptionListView

/**
 * A question of several parts, each option entry one part with its own choices. Once every part
 * has an answer, the parts' answers are posted joined with ';'.
 */
class QuestionType4Fragment : BaseFragment() {
    companion object {
        fun newInstance(index: Int) = QuestionType4Fragment().apply { arguments = Bundle().apply { putInt(bundle_index, index) } }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.question_type4_fragment, container, false)

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_content).text = question().testName
        bindAudio()
        val parts = requireView().findViewById<LinearLayout>(R.id.ll_parts)
        // map both adds the views and keeps the lists, so the post can update each of them.
        val lists = question().testOptions.map { part ->
            parts.addView(TextView(requireContext()).apply { text = part.optionName })
            ManyOptionListView(requireContext(), null).apply {
                setData(part, isResult())
                parts.addView(this)
            }
        }
        lists.forEach { list ->
            list.onClickItem = {
                if (question().testOptions.all { it.userAnswer.isNotEmpty() }) {
                    val answer = question().testOptions.joinToString(";") { it.userAnswer }
                    loadingProgress.runWithLoading(this) {
                        postAnswer(answer)
                        lists.forEach { it.update(true) }
                    }
                }
            }
        }
        bindAnalysis(question().testAnswer)
    }

    override fun lazyLoadData() {}

    override fun onPause() {
        super.onPause()
        // Stopping here ends the prompt audio when the page is left.
        AudioPlayer.stop()
    }

    override fun onLoadComplete() = toggleAnalysis()
}
