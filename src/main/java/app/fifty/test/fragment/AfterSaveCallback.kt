/*
 * Runs after a drawing has been submitted. It stores the saved image path and the result on the
 * question, then switches the fragment to the answered layout. The word color and the hint area
 * are chosen by the result.
 */
package app.fifty.test.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.WriteView

/**
 * Implements a no-argument function type so submitRecording can take it as its completion
 * callback; invoke only forwards to onSaveComplete.
 */
class AfterSaveCallback(private val runnable: DismissAndSaveRunnable) : (() -> Unit) {
    override fun invoke() {
        onSaveComplete()
    }

    fun onSaveComplete() {
        val fragment = runnable.saveResult.callback.fragment
        val question = (runnable.saveResult.callback.question)

        question.imagePath = runnable.file.path
        // rightState keeps the Boolean as 1 for right and 0 for wrong.
        question.rightState = if ((runnable.isRight)) 1 else 0

        fragment.requireView().findViewById<TextView>(R.id.tv_word).text = question.answer
        fragment.requireView().findViewById<WriteView>(R.id.writeView).visibility = View.GONE
        fragment.requireView().findViewById<ImageView>(R.id.btn_clear).visibility = View.GONE
        fragment.requireView().findViewById<ImageView>(R.id.btn_next).visibility = View.VISIBLE

        // 更新颜色
        fragment.updateWordColor()

        // 更新提示显示状态
        if (runnable.isRight) {
            fragment.updateHintVisibility(false)
        } else {
            fragment.updateHintVisibility(true)
        }
    }
}
