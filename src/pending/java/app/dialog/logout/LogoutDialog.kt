/*
 * Shows a cancelable, untitled dialog from the cache layout that displays the passed text and
 * offers cancel and confirm; only confirm calls onLogout, and both then close the dialog.
 */
package app.dialog.logout

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.minonix.app.R

class LogoutDialog(context: Context, integral: String, onLogout: () -> Unit) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val contentView = layoutInflater.inflate(R.layout.cache_dialog, null)
        setContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // The dialog's own lookup needs the content set by setContentView above, so these steps
        // keep this order.
        findViewById<TextView>(R.id.tv_cache).setText(integral)
        contentView.findViewById<View>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }

        })
        contentView.findViewById<View>(R.id.confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // onLogout runs before dismiss, while the dialog is still up.
                onLogout()
                dismiss()
            }

        })
    }
}
