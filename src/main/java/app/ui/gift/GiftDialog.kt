/*
 * Shows a gift image at full screen width in a title-less, transparent dialog and routes a tap on
 * the image by the gift's type. Type 1 does nothing, type 2 opens a web page, and type 3 opens a
 * product detail screen. Any other type is handed to the caller's click callback, with the dialog
 * as receiver. The close button and the back key dismiss the dialog, but touches outside it do
 * not.
 */
package app.ui.gift

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import app.course.meal.model.GiftBean
import app.image.loadUrl
import com.minonix.app.R
import com.minonix.app.common.ui.WebViewActivity
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity

/**
 * 首页礼包
 * @see [GiftPicDialog]
 */
class GiftDialog(context: Context, bean: GiftBean, click: Dialog.(Int) -> Unit) : Dialog(context) {
    /**
     * Window features must be requested before setContentView is called below, or Android throws.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val frameView = layoutInflater.inflate(R.layout.main_gift_dialog, null)
        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val mScreenWidth = context.resources.displayMetrics.widthPixels
        val mScreenHeight = context.resources.displayMetrics.heightPixels
        val layoutGift = frameView.findViewById<ImageView>(R.id.btn_gift)
        val layoutParamsGift = layoutGift.layoutParams
        // The image view takes the screen width in pixels, for example 1080 on a 1080-pixel-wide
        // display, while the dialog content is added with WRAP_CONTENT.
        layoutParamsGift.width = mScreenWidth
        frameView.findViewById<ImageView>(R.id.btn_gift).layoutParams = layoutParamsGift

        this.setContentView(frameView, lp)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        frameView.findViewById<ImageView>(R.id.btn_close).setOnClickListener { dismiss() }
        frameView.findViewById<ImageView>(R.id.btn_gift).loadUrl(bean.picUrl)
        val url = bean.value.trim()
        frameView.findViewById<ImageView>(R.id.btn_gift).setOnClickListener {
            when (bean.type) {
                // 1: no action
                1 -> {
                }
                // 2: open the value as a web page
                2 -> {
                    if (url.startsWith("http")) {
                        WebViewActivity.start(context, url)
                    }
                    dismiss()
                }
                // 3: open the product whose id is the value
                3 -> {
                    // A value that is not an integer once trimmed is skipped.
                    bean.value.trim().toIntOrNull()?.let {
                        ProductDetailActivity.start(context, it)
                    }
                    dismiss()
                }
                // other types are handled by the caller
                else -> {
                    // Unlike types 2 and 3, nothing dismisses the dialog here, so the callback
                    // must call dismiss() on its receiver to close it.
                    click(this, bean.type)
                }
            }
        }
    }
}
