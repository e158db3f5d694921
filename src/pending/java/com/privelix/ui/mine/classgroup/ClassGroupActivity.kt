/*
 * Shows the user's class group. onCreate starts getdata, which loads the group through ApiService
 * inside NetworkStateView's launch and fills the avatar, QR code, name and WeChat id. It then
 * switches between the joined panel and the buy-class panel. The fields img_url and tv_wx are
 * shared state: getdata writes them, and the copy click and QR long-press read them, so until the
 * load finishes those handlers see the initial values.
 */
package com.privelix.ui.mine.classgroup

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvatec.sdk.common.view.NetworkStateView
import com.privelix.R
import com.privelix.common.toast.ToastUtils
import com.privelix.data.api.ApiService
import com.privelix.image.setImage
import com.privelix.ui.BaseActivity
import com.privelix.ui.home.college.CollegeMoreActivity
import com.privelix.ui.widget.bitmap.InterceptionBitmap
import com.sdk.core.net.call.Calls
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Job
import java.util.UUID

class ClassGroupActivity : BaseActivity() {

    /**
     * Holds the WeChat id after a successful load; the copy button puts this value on the
     * clipboard.
     */
    var img_url = "123"
    /**
     * Holds the QR code image URL after a successful load; while it is empty, long-press saving is
     * refused.
     */
    var tv_wx = ""

    companion object {
        fun start(context: Context): Unit =
                context.startActivity(Intent(context, ClassGroupActivity::class.java))
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.class_group_activity)

        getdata()
        findViewById<TextView>(R.id.tv_copy).setOnClickListener { //点击复制
            var cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setText(img_url)
            ToastUtils.show(this@ClassGroupActivity, "")
        }
        findViewById<TextView>(R.id.liji_buy).setOnClickListener {
            CollegeMoreActivity.start(this, 0)
        }

        // Long-press on the QR code saves the image at tv_wx, and a toast appears only if the save
        // reports success.
        findViewById<ImageView>(R.id.qr_code).setOnLongClickListener {
            if(tv_wx.isEmpty()){
                ToastUtils.show(this@ClassGroupActivity, "")
            }else{
                // A random UUID gives each saved picture a distinct name, so repeated saves do not
                // overwrite each other.
                var sava_clark = InterceptionBitmap.savePicture(tv_wx, UUID.randomUUID().toString() + "", this@ClassGroupActivity)
                if (sava_clark) {
                    ToastUtils.show(this@ClassGroupActivity, "")
                }
            }


            // Returning true consumes the long press, so no ordinary click follows it.
            return@setOnLongClickListener true
        }

    }

    /**
     * Returns the Job from NetworkStateView.launch. When Calls.await yields null, nothing on
     * screen changes and both fields keep their earlier values.
     */
    fun getdata(): Job = findViewById<NetworkStateView>(R.id.view_bg).launch(this@ClassGroupActivity) {
        var data = Calls.await(ApiService.getClassGroup())
        if (data != null) {
            findViewById<CircleImageView>(R.id.head_img).setImage(
                findViewById<CircleImageView>(R.id.head_img),
                data.avatarUrl, R.drawable.default_user_head
            )
            findViewById<ImageView>(R.id.qr_code).setImage(findViewById<ImageView>(R.id.qr_code),data.qrCodeUrl)
            findViewById<TextView>(R.id.text_name).text = data.name
            findViewById<TextView>(R.id.yv_weixin).text = data.wechat
            img_url = data.wechat
            tv_wx = data.qrCodeUrl
            // Example: a non-empty wechat shows ll_has, hides ll_buy_class and uses
            // class_group_view_bg; an empty one shows the purchase prompt with
            // class_group_view_bg2.
            if (img_url.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.ll_has).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_buy_class).visibility = View.GONE
                findViewById<NetworkStateView>(R.id.view_bg).setBackgroundResource(R.drawable.class_group_view_bg)
            } else {
                findViewById<LinearLayout>(R.id.ll_has).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_buy_class).visibility = View.VISIBLE
                findViewById<NetworkStateView>(R.id.view_bg).setBackgroundResource(R.drawable.class_group_view_bg2)
            }
        }
    }


}
