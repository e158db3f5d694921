/*
 * Confirmation dialog without a title. btn_ok only closes it, while btn_cancel runs onLogout and
 * then closes it.
 */
package app.ui.dialog.logout2

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import com.minonix.app.R

class LogoutDialog(context: Context, onLogout: () -> Unit) : Dialog(context) {
  init {
    // 去掉windows框
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    // A transparent window background removes the default dialog frame around message_dialog.
    window?.setBackgroundDrawableResource(android.R.color.transparent)

    layoutInflater.inflate(R.layout.message_dialog, null).also {
      setContentView(it, ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))

      setCancelable(true)
      setCanceledOnTouchOutside(true)

      it.findViewById<View>(R.id.btn_ok).setOnClickListener {
        dismiss()
      }

      it.findViewById<View>(R.id.btn_cancel).setOnClickListener {
        // The callback runs before dismiss, so the dialog is still showing while onLogout runs.
        onLogout()
        dismiss()
      }
    }
  }
}
