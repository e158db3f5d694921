/*
 * Shows a confirmation dialog that has only a title, in a transparent window. btn_ok runs the
 * caller's onConfirm callback and then closes the dialog. btn_cancel only closes it.
 */
package app.ui.dialog.entrance

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.minonix.app.R

class TestEntranceDialog(context: Context, titleText: String, onConfirm: () -> Unit) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The layout is inflated with a null parent, so the root's XML layout params are ignored
        // and the wrap-content params passed to setContentView apply instead.
        val view = layoutInflater.inflate(R.layout.test_entrance_dialog, null)
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Cancelling via back or an outside tap dismisses without running onConfirm; only btn_ok
        // runs it.
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        view.findViewById<TextView>(R.id.tv_title).text = titleText

        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener {
            // onConfirm runs before dismiss(), so the callback executes while the dialog is still
            // showing.
            onConfirm()
            dismiss()
        }
    }

}
