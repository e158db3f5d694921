package com.minonix.app.ui.main.mine.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.minonix.app.R
import com.minonix.app.common.ui.WebViewActivity
import app.common.AppConfig
import app.common.core.base.info.AppInfo
import app.common.core.feature.channel.RoomServer
import app.window.BaseActivity

/**
 * desc   : 关于页面
 */
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_activity)

        val tvVersion: TextView = findViewById(R.id.tv_version)
        tvVersion.text = getString(R.string.about_item_version, AppInfo.versionName(this));

        val btnComment: TextView = findViewById(R.id.btn_comment)
        btnComment.setOnClickListener {
            // The result is ignored, so with no store app installed this click does nothing.
            openAppMarket(this@AboutActivity, packageName);
        }

        val btnYonghu:TextView = findViewById(R.id.btn_agreement)
        btnYonghu.setOnClickListener{
            WebViewActivity.start(this, AppConfig.instance.protocolUrl);
        }
        val btnPrivacy:TextView = findViewById(R.id.btn_privacy)
        btnPrivacy.setOnClickListener{
            WebViewActivity.start(this, AppConfig.instance.privacyUrl);
        }

        var tvChannelCode: TextView = findViewById(R.id.tv_channelCode)
        tvChannelCode.text = RoomServer.channelCode();
    }

    /**
     * 打开应用市场
     *
     * @param packageName   目标应用的包名
     */
    private fun openAppMarket(context: Context, packageName: String): Boolean {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")
            ).takeIf {
                it.resolveActivity(context.packageManager) != null
            } ?: return false
        )
        return true
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }
}
