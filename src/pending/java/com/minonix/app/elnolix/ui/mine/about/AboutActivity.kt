/*
 * Runs the about screen. It shows the formatted version name and the channel code. Its buttons
 * open the app's store listing, a remote agreement page, or the bundled privacy page in
 * WebViewActivity.
 */
package com.minonix.app.elnolix.ui.mine.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.minonix.app.R
import com.minonix.app.elnolix.ui.web.WebViewActivity
import com.minonix.app.elnolix.common.utils.VersionUtils
import com.minonix.app.elnolix.ChannelCode
import app.ui.base.BaseActivity

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_activity)
        val tvVersion = findViewById<TextView>(R.id.tv_version)
        // Formats the about_item_version string with the version name as its argument.
        tvVersion.text = getString(R.string.about_item_version, VersionUtils.getVersionName(this))

        findViewById<TextView>(R.id.btn_comment).setOnClickListener {
            openMarket(this,packageName)
        }

        findViewById<TextView>(R.id.btn_agreement).setOnClickListener {
            WebViewActivity.open(this, "http://h.app.example/newapp/protocol/index.html")
        }
        findViewById<TextView>(R.id.btn_privacy).setOnClickListener {
            // The privacy page is loaded from the app's assets folder, so it opens without a
            // network connection.
            WebViewActivity.open(this, "file:///android_asset/protocol.html")
        }

        findViewById<TextView>(R.id.tv_channelCode).text = ChannelCode.getChannel()
    }

    private fun openMarket(context: Context, packageName: String): Boolean {
        val uri: Uri = Uri.parse("market://details?id=$packageName")
        val it = Intent(Intent.ACTION_VIEW, uri)
        if (it.resolveActivity(context.packageManager) != null) {
            context.startActivity(it)
            return true
        }
        return false
    }


    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }
}
