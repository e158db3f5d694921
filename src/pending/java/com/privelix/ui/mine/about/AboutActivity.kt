/*
 * Shows the app's about screen. onCreate inflates the layout and fills the version line from
 * AppUtils and the channel code from ChannelHelper. It also wires buttons that open the app's
 * store listing or two web pages in JyWebViewActivity. Other screens open it through start, which
 * needs only a Context.
 */
package com.privelix.ui.mine.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.zalrano.ui.web.JyWebViewActivity
import com.privelix.R
import com.privelix.common.util.AppUtils
import com.privelix.ui.BaseActivity
import com.sdk.core.channel.ChannelHelper

class AboutActivity : BaseActivity() {

    companion object {
        fun start(context: Context): Unit =
            context.startActivity(Intent(context, AboutActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_activity)

        findViewById<TextView>(R.id.tv_version).apply {
            // The version name is passed as the format argument of the about_item_version string
            // resource, so the surrounding wording comes from resources.
            text = getString(R.string.about_item_version, AppUtils.getVersionName(this@AboutActivity))
        }
        findViewById<TextView>(R.id.btn_comment).setOnClickListener {
            openMarket(this, packageName)
        }
        findViewById<TextView>(R.id.btn_agreement).setOnClickListener {
            JyWebViewActivity.start(this, "http://www.company.example/app/protocol/index.html")
        }
        findViewById<TextView>(R.id.btn_privacy).setOnClickListener {
            JyWebViewActivity.start(this, "http://www.company.example/app/protocol/privacy.html")
        }

        findViewById<TextView>(R.id.tv_channelCode).text= ChannelHelper.getChannelCode()
    }

    /**
     * Builds a market details URI for the given package and starts it only when an installed
     * activity resolves it, so a device without a store app gets no ActivityNotFoundException; the
     * returned flag is ignored by the click handler.
     */
    private fun openMarket(context: Context, packageName: String): Boolean {
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        return if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
            true
        } else {
            false
        }
    }
}
