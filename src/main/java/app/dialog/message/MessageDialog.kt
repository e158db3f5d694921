/*
 * Builds a titleless confirmation dialog from message_dialog, sized to its content and closable by
 * back or an outside tap; btn_cancel only dismisses, while btn_ok calls onLogout first and then
 * dismisses.
 */
package app.dialog.message

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.minonix.app.R

class MessageDialog(context: Context, onLogout: () -> Unit) : Dialog(context){
    init {
        // Must run before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view = layoutInflater.inflate(R.layout.message_dialog, null)
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener {
            onLogout()
            dismiss()
        }
    }

}
