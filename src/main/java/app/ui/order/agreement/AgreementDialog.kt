/*
 * Shows an agreement page in a WebView inside a dialog, with a close button. Only when needConfirm
 * is set, it also shows a confirm button that dismisses the dialog and then runs onConfirm.
 */
package app.ui.order.agreement

import android.app.Dialog
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.common.AppConfig
import com.minonix.app.R

/** Shows the purchase agreement; with [needConfirm] the user must agree before onConfirm runs. */
class AgreementDialog(context: Context, private val url: String, private val needConfirm: Boolean) : Dialog(context) {

    fun show(onConfirm: () -> Unit) {
        setContentView(R.layout.agreement_dialog)
        findViewById<WebView>(R.id.webView).loadUrl(AppConfig.resolveUrl(url))
        findViewById<TextView>(R.id.btn_confirm).apply {
            visibility = if (needConfirm) View.VISIBLE else View.GONE
            setOnClickListener {
                dismiss()
                onConfirm()
            }
        }
        findViewById<TextView>(R.id.btn_close).setOnClickListener { dismiss() }
        // This is Dialog's own no-argument show(). The layout and listeners above are set up again
        // on every call.
        show()
    }
}
