/*
 * Shows a title-less confirmation dialog on a transparent background with cancel and logout
 * buttons. Logout runs the caller's onLogout and then closes the dialog. A back press or a tap
 * outside dismisses it without calling onLogout.
 */
package app.dialog.logout2

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.Window
import com.minonix.app.R

@SuppressLint("InflateParams")
class LogoutDialog(context: Context, onLogout: () -> Unit) : Dialog(context) {

    init {
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window?.setBackgroundDrawableResource(android.R.color.transparent);
        //加载dialog布局
        val root = layoutInflater.inflate(R.layout.account_user_info_activity_logout_dialog, null);
        // WRAP_CONTENT lets the dialog take its size from the layout rather than filling the
        // window.
        setContentView(root, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        root.findViewById<View>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }

        root.findViewById<View>(R.id.logoutButton).setOnClickListener {
            // If onLogout throws, dismiss is never reached and the dialog stays open.
            onLogout()
            dismiss()
        }
    }
}
