/*
 * Shows the about screen: it fills in the version label and channel code when created, and wires
 * three buttons to outside targets. The rating button asks the system for an app-store details
 * page for this app's own package. The agreement and privacy buttons open the configured URLs in
 * an in-app web view. Other screens open it through the companion start helper.
 */
package com.minonix.app.ui.main.mine.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.minonix.app.R
import com.minonix.app.common.ui.WebViewActivity
import app.common.AppConfig
import com.minonix.app.core.common.AppInfo
import app.util.channel.ChannelUtils
import app.ui.base.BaseActivity

/**
 * desc   : 关于页面
 */
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_activity)

        val tvVersion: TextView = findViewById(R.id.tv_version)
        // The version name is formatted into the string resource, so the resource's placeholder
        // sets the label's wording.
        tvVersion.text = getString(R.string.about_item_version, AppInfo.getVersionName(this));

        val btnComment: TextView = findViewById(R.id.btn_comment)
        btnComment.setOnClickListener {
            // The Boolean result is ignored, so a tap does nothing visible when no store app is
            // installed.
            openAppMarket(this@AboutActivity, packageName);
        }

        val btnYonghu:TextView = findViewById(R.id.btn_agreement)
        btnYonghu.setOnClickListener{
            WebViewActivity.start(this, AppConfig.protocolUrl);
        }
        val btnPrivacy:TextView = findViewById(R.id.btn_privacy)
        btnPrivacy.setOnClickListener{
            WebViewActivity.start(this, AppConfig.privacyUrl);
        }

        var tvChannelCode: TextView = findViewById(R.id.tv_channelCode)
        tvChannelCode.text = ChannelUtils.getChannelId();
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
                // takeIf yields null when no activity can handle the market URI, and the elvis
                // then returns false before startActivity runs, so a missing store never reaches
                // startActivity.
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
