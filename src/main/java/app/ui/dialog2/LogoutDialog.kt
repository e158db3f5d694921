/*
 * Shows a cancellable message dialog with the given text and a fixed label on its OK button.
 * Pressing OK runs onLogout and then dismisses the dialog. Cancel, back or an outside tap only
 * dismiss it, without calling onLogout.
 */
package app.ui.dialog2

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.minonix.app.R

/**
 * 通用的对话框
 */
class LogoutDialog(context: Context, text: String, onLogout: () -> Unit) : Dialog(context) {
    /**
     * Both views are looked up once in init from message_dialog. They must be assigned there
     * because a non-null val has to be set before init ends.
     */
    private val tvContent: TextView
    private val btnOk: TextView


    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view = layoutInflater.inflate(R.layout.message_dialog, null)
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        tvContent = view.findViewById<TextView>(R.id.tv_content)
        tvContent.text = text
        btnOk = view.findViewById<TextView>(R.id.btn_ok)
        btnOk.text = "去购买"

        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener {
            onLogout()
            dismiss()
        }
    }


}
