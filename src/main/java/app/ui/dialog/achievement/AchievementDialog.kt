/*
 * Dialog that shows an achievement's icon. Tapping btn_cancel closes it when status is 0; for any
 * other status it first passes the resolved imgPath to onclick. All setup runs in init.
 */
package app.ui.dialog.achievement

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.ImageView
import app.common.AppConfig
import app.image.loadUrl
import app.api.credit.model.Achievement
import com.minonix.app.R

class AchievementDialog(context: Context,
                        bean: Achievement,
                        onclick: (String) -> Unit
) : Dialog(context) {

  init {
    // 去掉windows框
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    // A transparent window background lets the layout's own shape show without the default dialog
    // frame.
    window?.setBackgroundDrawableResource(android.R.color.transparent)

    layoutInflater.inflate(R.layout.mychievement_dialog, null).also {
      setContentView(it, ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))

      setCancelable(true)
      setCanceledOnTouchOutside(true)
      // The btn_ok view is used as the icon image; it can be found on the dialog because
      // setContentView has already run.
      var iconView:ImageView = findViewById(R.id.btn_ok)
      iconView.loadUrl(AppConfig.resolveUrl(bean.iconPath))

      it.findViewById<ImageView>(R.id.btn_cancel).setOnClickListener {
        if(bean.status==0){
          dismiss()
        }else{
          onclick(AppConfig.resolveUrl(bean.imgPath))
          dismiss()
        }

      }
    }
  }
}
