/*
 * Builds a title-less confirmation dialog with a transparent window background, set up entirely in
 * the constructor. One button only closes it; the other runs the supplied callback and then closes
 * it.
 */
package app.watch.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.minonix.app.R

class DeleteWatchDialog (context: Context,
                         onLogout: () -> Unit) :
    Dialog(context) {
    init{
        // Android requires window features to be requested before content is set, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view = layoutInflater.inflate(R.layout.detel_watch_dialog, null)
        setContentView(view, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))
        // Back press or an outside tap closes the dialog without running the callback.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        view.findViewById<View>(R.id.cancel_button).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.logout_button).setOnClickListener {
            onLogout()
            dismiss()
        }
    }

}
