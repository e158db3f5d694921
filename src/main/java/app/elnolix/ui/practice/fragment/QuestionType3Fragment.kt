/*
 * Shows a fill-in question with a text field and a submit button. A submit trims the text, refuses
 * an empty one with a toast, and posts it under the loading indicator. It then colors the text
 * from the result that postAnswer stored.
 */
package app.elnolix.ui.practice.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.toast.showShortToast
import app.ui.base.BaseFragment
import com.minonix.app.R

/** A fill-in question: the typed answer is posted and shown green when right, red when wrong. */
class QuestionType3Fragment : BaseFragment() {
    companion object {
        fun newInstance(index: Int) = QuestionType3Fragment().apply { arguments = Bundle().apply { putInt(bundle_index, index) } }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.question_type3_fragment, container, false)

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_content).text = question().testName
        val input = requireView().findViewById<EditText>(R.id.et_answer)
        val submit = requireView().findViewById<TextView>(R.id.btn_submit)
        // A result shows the answer given and takes no new one.
        if (isResult()) {
            // The earlier answer is read from the first option entry's userAnswer.
            input.setText(question().testOptions.firstOrNull()?.userAnswer)
            input.isEnabled = false
            submit.visibility = View.GONE
        }
        // In result mode the listener is still set, but the hidden button can't be tapped.
        submit.setOnClickListener {
            val answer = input.text.toString().trim()
            if (answer.isEmpty()) {
                showShortToast("请输入答案")
                return@setOnClickListener
            }
            loadingProgress.runWithLoading(this) {
                postAnswer(answer)
                // Result 1, from a score of exactly 1.0, turns the text green, 0 turns it red, and
                // 2, any other score, keeps the color; a failed post leaves the stored result as
                // it was.
                if (question().result != 2) input.setTextColor(Color.parseColor(if (question().result == 1) "#37B73D" else "#FF5C62"))
            }
        }
        bindAnalysis(question().testAnswer)
    }

    override fun lazyLoadData() {}

    override fun onLoadComplete() = toggleAnalysis()
}
