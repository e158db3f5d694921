/*
 * Shows a cancelable logout confirmation that runs the supplied onLogout action and then closes
 * itself. The cancel button, a back press or an outside tap only close it.
 */
package app.ui.dialog.logout

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.minonix.app.R

class LogoutDialog(context: Context, private val onLogout: () -> Unit) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)
        val view = getLayoutInflater().inflate(R.layout.account_user_info_activity_logout_dialog, null)
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        // onLogout runs before dismiss(), so the action executes while the dialog is still
        // showing.
        view.findViewById<View>(R.id.btn_logout).setOnClickListener {
            onLogout.invoke()
            dismiss()
        }
    }
}
