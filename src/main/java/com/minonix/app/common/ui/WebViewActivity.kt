/*
 * Shows a url passed as an intent extra in a JyMyWebView and puts each title the page reports into
 * the title bar. The activity's resume, pause and destroy are forwarded to the web view.
 */
package com.minonix.app.common.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.zalrano.ui.web.JyMyWebView

class WebViewActivity : BaseActivity() {

    /**
     * The view is looked up on first use, which must come after setContentView in onCreate.
     */
    private val webView by lazy { findViewById<JyMyWebView>(R.id.webView) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view_activity)
        applyStatusBarPadding(findViewById(R.id.v_title_bar))
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        // The back button goes through onBackPressed, so it also steps back through the web
        // history first.
        findViewById<TextView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        webView.onListener = object : JyMyWebView.OnListener {
            override fun onTitleReceived(value: String) {
                tvTitle.text = value
            }
        }
        // Only start sets this extra; if the activity is started any other way, getStringExtra
        // returns null.
        webView.loadUrl(intent.getStringExtra(KEY_URL))
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        webView.resume()
    }

    override fun onPause() {
        super.onPause()
        webView.pause()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        private const val KEY_URL = "url"

        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(KEY_URL, url))
        }
    }
}
