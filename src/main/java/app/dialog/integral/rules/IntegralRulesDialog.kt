/*
 * Shows a cancelable, untitled dialog that puts the given text into a panel scaled to the screen
 * width and closes from its confirm view.
 */
package app.dialog.integral.rules

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.minonix.app.R

class IntegralRulesDialog(context: Context, str: String) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val contentView = layoutInflater.inflate(R.layout.integral_rules_dialog, null)
        var params=ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        var ll_cotent=contentView.findViewById<LinearLayout>(R.id.ll_cotent);
        var tv_content=contentView .findViewById<TextView>(R.id.tv_content)
        var tv_close=contentView.findViewById<TextView>(R.id.confirm)
        // Content width is 320/375 of the screen width
        params.width=context.resources.displayMetrics.widthPixels*320/375;
        ll_cotent.layoutParams=params;
        tv_content.setText(str)
        // The same params object sizes both the inner panel and the dialog content, so both get
        // this width.
        setContentView(contentView,params)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        tv_close.setOnClickListener{
            dismiss()
        }
    }
}
