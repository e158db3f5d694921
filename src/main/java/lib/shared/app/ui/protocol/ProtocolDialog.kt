/*
 * Shows the protocol layout in a dialog with no title and a transparent background. Back presses
 * and outside taps cannot close it, so the user must choose a button. Each button dismisses the
 * dialog first and then runs its callback.
 */
package lib.shared.app.ui.protocol

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.minonix.app.R

class ProtocolDialog(context: Context, confirm: () -> Unit, cancel: () -> Unit) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view = layoutInflater.inflate(R.layout.launcher_protocol_dialog, null)
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(false)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
            cancel()
        }
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            dismiss()
            confirm()
        }
    }
}
