/*
 * Builds a cancelable, untitled confirmation dialog. Its panel is sized from the screen width, and
 * isBuy picks the confirm button's label. Confirm runs the caller's callback and then closes the
 * dialog, while the other button only closes it.
 */
package app.dialog.buyclass

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import app.util.DensityUtils
import com.minonix.app.R

class BuyClassDialog(context: Context, isBuy: Boolean, onclick: () -> Unit) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val contentView = layoutInflater.inflate(R.layout.buy_class_dialog, null)
        // Computed before the width below; if it came back as 150 on a 1080-pixel-wide screen, the
        // panel would be 1080 - 300 = 780 pixels wide.
        val sideMargin = DensityUtils.dpToPx(context, 50f)
        setContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val screenWidth = context.resources.displayMetrics.widthPixels
        val height = context.resources.displayMetrics.heightPixels
        // Dialog width: screen width minus a 50dp margin on each side
        val layoutParam = findViewById<LinearLayout>(R.id.ll_dialog).layoutParams
        layoutParam.width=(screenWidth-sideMargin*2f).toInt()
        // The changed params object is set back on the view so the new width takes effect.
        findViewById<LinearLayout>(R.id.ll_dialog).setLayoutParams(layoutParam);
        // Only the label differs between the two cases; the click handling below is the same for
        // both.
        if (isBuy) {
            findViewById<TextView>(R.id.buy_class_ok).text = "前往学习"
        } else {
            findViewById<TextView>(R.id.buy_class_ok).text = "前往购买"
        }
        contentView.findViewById<TextView>(R.id.buy_class_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The callback runs first, while the dialog is still showing, and dismissal
                // follows unless onclick throws.
                onclick()
                dismiss()
            }

        })
        contentView.findViewById<TextView>(R.id.buy_class_no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }

        })
    }
}
