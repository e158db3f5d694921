/*
 * Shows a small popup with one answer button, which closes the popup and then reports a fixed
 * choice to the listener. showAlignedRight measures the content so the popup's right edge lines up
 * with the anchor's right edge.
 */
package app.live.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.minonix.app.R

class AnswerPopupWindow constructor(context: Context?,    private val listener: AnswerListener) : PopupWindow(context) {


    private val answerButton: View


    interface AnswerListener {
        fun onSelected(multiple: String)
    }

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.answer_popupwindow, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable())

        answerButton = contentView.findViewById(R.id.btn_answer)


        answerButton.setOnClickListener {
            dismiss()
            listener.onSelected("1")
        }
    }

    fun showAlignedRight(v: View) {
        // Zero specs mean unspecified, so measuredWidth is known before the popup has been shown.
        contentView.measure(0, 0)
        // Example: for an anchor 300 px wide and content 120 px wide, xoff is 180, which shifts
        // the popup right until both right edges meet.
        val xoff = v.width - contentView.measuredWidth
        super.showAsDropDown(v, xoff, 0)
    }
}
