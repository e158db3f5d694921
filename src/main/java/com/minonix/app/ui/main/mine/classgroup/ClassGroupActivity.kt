/*
 * Shows a class group contact card loaded from the server and lets the user copy the contact id or
 * save the QR image. onCreate calls getdata, which passes its request block to the
 * NetworkStateView launch helper. When the request returns data, the block fills the views and
 * stores the contact id and QR URL in the two fields. The copy and long-press handlers read those
 * fields when tapped, so they use whatever the last successful load stored. An empty contact id
 * switches the layout from the contact panel to a purchase prompt.
 */
package com.minonix.app.ui.main.mine.classgroup

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.minonix.app.R
import com.minonix.app.common.view.NetworkStateView
import com.privelix.ui.home.college.CollegeMoreActivity
import de.hdodenhof.circleimageview.CircleImageView
import app.common.api.dataOrNull
import app.image.loadUrl
import app.image.loadUrlPlaceholder
import app.common.core.data.remote.ApiService
import app.common.core.feature.media.picture.save.InterceptionBitmap
import app.toast.showShortToast
import app.ui.base.BaseActivity
import java.util.UUID

class ClassGroupActivity : BaseActivity() {
    /**
     * Text that the copy button puts on the clipboard; the loaded contact id replaces it.
     */
    var weixinId: String
    /**
     * QR image URL used by the long-press save; while it is empty, saving is refused with a toast.
     */
    var img_url: String
    init {
        weixinId = "123"
        img_url = ""
    }
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ClassGroupActivity::class.java))
        }
    }
    fun getdata() = findViewById<NetworkStateView>(R.id.view_bg).launch(this) {
        // If the request gives no data, nothing here runs, so weixinId and img_url keep their initial
        // values and the copy button copies "123".
        ApiService.classGroupInfo().dataOrNull()?.let {
            findViewById<CircleImageView>(R.id.head_img).loadUrlPlaceholder(it.headImg, R.drawable.default_user_head)
            findViewById<ImageView>(R.id.qr_code).loadUrl(it.qrCode)
            findViewById<TextView>(R.id.text_name).text = it.name
            findViewById<TextView>(R.id.yv_weixin).text = it.weixin

            weixinId = it.weixin;
            img_url = it.qrCode;

            // A non-empty id shows the contact panel with the first background; an empty id hides
            // it and shows the purchase block with the alternate background.
            if ( weixinId.isNotEmpty() ) {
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

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.class_group_activity)

        getdata();
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 将文本内容放到系统剪贴板里。
            cm.setText(weixinId)
            showShortToast("复制成功")
        }
        findViewById<TextView>(R.id.liji_buy).setOnClickListener {
            CollegeMoreActivity.start(this, 0);
        }
        findViewById<ImageView>(R.id.qr_code).setOnLongClickListener {
            // Before any data loads, or when the server sends an empty qrCode, this branch runs
            // and nothing is saved.
            if ( img_url.isEmpty() ){
                showShortToast("无效图片")
            } else {
                // The random UUID prefix gives each save a new file name, so saving the same QR
                // twice makes two files. A false result shows no message.
                val save = InterceptionBitmap.savePicture(img_url, UUID.randomUUID().toString() + "hx.jpg", this)
                if (save) {
                    showShortToast("保存成功")
                }
            }
            // Returning true marks the long press as consumed, so it is not handled further as a
            // normal click.
            return@setOnLongClickListener true;
        }
    }
}
