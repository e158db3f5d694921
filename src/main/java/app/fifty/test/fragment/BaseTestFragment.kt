/*
 * Base for test page fragments: it reads its position from the arguments, fetches its question
 * from the host TestActivity and passes navigation and answer submission to that activity, so
 * subclasses must run inside TestActivity.
 */
package app.fifty.test.fragment

import android.os.Bundle
import app.fifty.api.model.FiftyQuestion
import app.ui.base.BaseFragment
import com.minonix.app.elnolix.ui.fifty.test.TestActivity
import java.io.File

abstract class BaseTestFragment : BaseFragment() {
    /**
     * Falls back to 0 when the arguments or the key are missing.
     */
    val index by lazy {
        arguments?.getInt(ARG_INDEX, 0) ?: 0
    }

    companion object Factory {
        private const val ARG_INDEX = "intent_index"
        fun createFragment(type: Int, index: Int): BaseTestFragment {
            // Types 1 and 3 share AudioTestFragment. Any type other than 1, 2 or 3 gives null, and
            // the !! below then throws.
            val fragment = when (type) {
                3, 1 -> AudioTestFragment()
                2 -> WriteTestFragment()
                else -> null
            }
            val arg = Bundle()
            arg.putInt(ARG_INDEX, index)
            fragment!!.arguments = arg
            return fragment
        }
    }

    /**
     * Looked up again on every access, with nothing cached.
     */
    val question: FiftyQuestion
        get() = (requireActivity() as TestActivity).getQuestion(index)

    fun goToNextQuestion() {
        (requireActivity() as TestActivity).goToNextPage()
    }

    /**
     * Both submit methods send the current question's rowId and hand success to the activity to
     * call.
     */
    fun submitRecording(file: File, isTrue: Boolean, success: () -> Unit) {
        (requireActivity() as TestActivity).submitFileAnswer(
            question.rowId,
            file,
            isTrue = isTrue,
            success
        )
    }

    fun submitAnswer(answer: String, isTrue: Boolean, success: () -> Unit) {
        (requireActivity() as TestActivity).submitTextAnswer(question.rowId, answer, isTrue, success)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
