/*
 * Shows one image, loaded from the given URL, at full screen width in a title-less, transparent
 * dialog built from the same layout as GiftDialog. Tapping the image or the close button only
 * dismisses it. The back key also cancels it, while touches outside do not.
 */
package app.ui.gift

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import app.image.loadUrl
import com.minonix.app.R

/**
 * 首页礼包 图片
 * @see [GiftDialog]
 */
class GiftPicDialog(context: Context, pic: String) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val frameView = layoutInflater.inflate(R.layout.main_gift_dialog, null)
        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val mScreenWidth = context.resources.displayMetrics.widthPixels
        val layoutGift = frameView.findViewById<ImageView>(R.id.btn_gift)
        val layoutParamsGift = layoutGift.layoutParams
        layoutParamsGift.width = mScreenWidth
        frameView.findViewById<ImageView>(R.id.btn_gift).layoutParams = layoutParamsGift

        this.setContentView(frameView, lp)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        frameView.findViewById<ImageView>(R.id.btn_close).setOnClickListener { dismiss() }
        // The tap carries no type-based routing, unlike GiftDialog; the image just closes the
        // dialog.
        frameView.findViewById<ImageView>(R.id.btn_gift).setOnClickListener {
            dismiss()
        }
        frameView.findViewById<ImageView>(R.id.btn_gift).loadUrl(pic)
    }
}
