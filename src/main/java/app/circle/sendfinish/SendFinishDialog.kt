/*
 * A borderless confirmation popup with no title bar. Tapping OK closes it and then calls the
 * listener passed in at construction. Cancel, the back key or a touch outside only close it.
 */
package app.circle.sendfinish

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.minonix.app.R

class SendFinishDialog(activity: Activity, onListener: OnConfirmListener) :Dialog(activity) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view = layoutInflater.inflate(R.layout.circle_posts_send_finish_dialog, null)
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        view.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // Dismissing before the callback means the popup is already closing if onConfirm opens
            // another screen or dialog.
            dismiss()
            onListener.onConfirm()
        }
        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
    }

    interface OnConfirmListener{
        fun onConfirm()
    }
}
