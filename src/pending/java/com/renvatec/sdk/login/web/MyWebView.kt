/*
 * Hosts web pages in a WebView with a thin progress bar layered over its top edge. JavaScript
 * alert, confirm and prompt calls are shown as native AlertDialogs, links without an http prefix
 * are handed to other activities, and downloads go to a browser. The init block builds and
 * configures both child views before adding them. WebChromeClient progress callbacks drive
 * setProgressBar, and page titles reach the host through onListener. The host starts loading with
 * loadUrl and forwards its lifecycle through pause, resume and destroy.
 */
package com.renvatec.sdk.login.web

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.net.http.SslError
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.DownloadListener
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import base.shared.kit.core.info.AppInfoUtil
import base.shared.kit.core.log.LogUtil
import base.shared.kit.core.ui.DisplayUtil

/**
 * Takes an AttributeSet so it can be inflated from XML, but every child view is created in init,
 * so it needs no layout resource.
 */
class MyWebView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val webView: WebView
    private val progressBar: ProgressBar

    /**
     * Optional host callback; while it is null, received titles are dropped.
     */
    var onListener: OnListener? = null

    init {

        // Fills the whole frame and is added first, so the progress bar added later draws over it.
        webView = WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                cacheMode = WebSettings.LOAD_DEFAULT
                setAppCacheEnabled(true)
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

                // Pinch zoom works through the built-in gestures while the on-screen zoom buttons
                // stay hidden; textZoom of 100 pins text scaling at 100 percent.
                setSupportZoom(true)
                builtInZoomControls = true//缩放
                displayZoomControls = false//缩放控制
                useWideViewPort = true//缩放至屏幕大小
                loadWithOverviewMode = true
                textZoom = 100
                javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
                setSupportMultipleWindows(false)
                // Reads the userAgent getter below, which rebuilds the string on each access, so
                // the value is fixed here once at construction.
                val ua = this@MyWebView.userAgent
                userAgentString = ua
            }

            webChromeClient = object : WebChromeClient() {

                // Logs the level, text, source and line of each console message, then keeps the
                // default return value.
                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    log("[${consoleMessage?.messageLevel()}] ${consoleMessage?.message()}(${consoleMessage?.sourceId()})lineNumber:${consoleMessage?.lineNumber()}")
                    return super.onConsoleMessage(consoleMessage)
                }

                // Returning true tells the WebView this alert is handled here, and the script
                // stays blocked until result is settled. The button and a cancel by back press or
                // outside tap both confirm it.
                override fun onJsAlert(view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?): Boolean {
                    val dialog = AlertDialog.Builder(context).apply {
                        setTitle("提示")
                        setMessage(message)
                        setPositiveButton("确定") { dLog, wh ->
                            result?.confirm()
                        }
                        setOnCancelListener {
                            result?.confirm()
                        }
                    }.create()
                    dialog.show()
                    return true
                }

                // The positive button confirms (true in the script), while the negative button and
                // a cancel both call cancel (false), so every way of closing the dialog settles
                // the result.
                override fun onJsConfirm(view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?): Boolean {
                    val dialog = AlertDialog.Builder(context).apply {
                        setTitle("提示")
                        setMessage(message)
                        setPositiveButton("确定") { dLog, wh ->
                            result?.confirm()
                        }
                        setNegativeButton("取消") { dLog, wh ->
                            result?.cancel()
                        }
                        setOnCancelListener {
                            result?.cancel()
                        }
                    }.create()
                    dialog.show()
                    return true
                }

                // Uses the message as the dialog title and builds a vertical layout with 12dp
                // padding on the left, top and right and none at the bottom. It holds an 18sp
                // EditText prefilled with defaultValue. Confirm hands the typed text back to the
                // script; the negative button or a cancel cancels the prompt.
                override fun onJsPrompt(view: WebView?,
                    url: String?,
                    message: String?,
                    defaultValue: String?,
                    result: JsPromptResult?): Boolean {
                    val textLog = LinearLayout(context)
                    textLog.orientation = LinearLayout.VERTICAL
                    val padding = DisplayUtil.dpToPx(context, 12)
                    textLog.setPadding(padding, padding, padding, 0)
                    val editText = EditText(context).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                        setText(defaultValue)
                    }
                    textLog.addView(editText)
                    val dialog = AlertDialog.Builder(context).apply {
                        setTitle(message)
                        setView(textLog)
                        setPositiveButton("确定") { dLog, wh ->
                            result?.confirm(editText.text.toString())
                        }
                        setNegativeButton("取消") { dLog, wh ->
                            result?.cancel()
                        }
                        setOnCancelListener {
                            result?.cancel()
                        }
                    }.create()
                    dialog.show()
                    return true
                }

                // Each progress value goes to setProgressBar, which decides whether the bar is
                // shown.
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    setProgressBar(newProgress)
                    super.onProgressChanged(view, newProgress)
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // A null title reaches the listener as an empty string.
                    onListener?.onTitleReceived(title ?: "")
                }

            }

            webViewClient = object : WebViewClient() {
                // Created once on first use and reused for every external link; its message and
                // positive button are replaced before each show.
                private val openUrlDialog by lazy {
                    AlertDialog.Builder(context)
                        .setNegativeButton("取消", null)
                        .create()
                }

                override fun onReceivedSslError(view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?) {
                    handler?.cancel() //证书有误时不加载页面内容
                }

                override fun shouldOverrideUrlLoading(view: WebView?,
                    request: WebResourceRequest?): Boolean {

                    // A null request or URL becomes an empty string, which does not start with
                    // http and so takes the external path.
                    var url = request?.url?.toString() ?: ""
                    // True means the link was consumed here and the WebView does not navigate;
                    // otherwise the default handling decides.
                    if (handleExternalUrl(url)) return true

                    return super.shouldOverrideUrlLoading(view, request)
                }

                // Treats any URL not starting with http as an app link, for example tel:123 or a
                // custom scheme; https passes the prefix check too. The link is resolved to an
                // activity and launched directly when that activity belongs to this app. When it
                // belongs to another app, the link is offered through the reused dialog. Returns
                // true even when nothing resolves, so such links never load in the page; if any
                // step throws, it returns false and the WebView handles the URL.
                private fun handleExternalUrl(url: String): Boolean {
                    try {
                        log(url)
                        if (!url.startsWith("http")) {
                            log(url)
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            val packageManager = context.packageManager
                            val componentName = packageManager.resolveActivity(intent,
                                PackageManager.MATCH_DEFAULT_ONLY)
                            if (null != componentName) {
                                val packageName = componentName.activityInfo.packageName
                                // 如果系统处理的activity是自己，那么就启动
                                if (packageName == context.packageName) {
                                    context.startActivity(intent)
                                } else {
                                    // 由其他应用处理时，先询问用户是否打开
                                    val title = componentName.loadLabel(packageManager) as String
                                    // The label of the resolving activity names the target app in
                                    // the question.
                                    openUrlDialog.setMessage("网页请求打开「${title}」，是否打开？")
                                    openUrlDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                        "打开") { dialog, which -> context.startActivity(intent) }
                                    openUrlDialog.show()
                                }
                            }

                            return true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return false
                }

            }

            // Downloads are not handled inside the WebView; a non-null URL is logged and passed to
            // download.
            setDownloadListener(object : DownloadListener {
                override fun onDownloadStart(url: String?,
                    userAgent: String?,
                    contentDisposition: String?,
                    mimetype: String?,
                    contentLength: Long) {
                    if (url != null) {
                        log(url)
                        download(url)
                    }
                }

            })

        }

        // Full width, 4dp tall and pinned to the top by Gravity.TOP; it starts hidden until a
        // progress value below 100 arrives.
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(context, 4),
                Gravity.TOP)
            progressTintList =
                ColorStateList.valueOf(0xFF2358FC.toInt())
        }
        progressBar.visibility = View.GONE

        addView(webView)
        addView(progressBar)
    }

    /**
     * First takes the launch intent of the package com.android.browser and retargets it to view
     * the URL. If starting it throws, a plain ACTION_VIEW intent lets the system pick a handler,
     * and a second failure is only printed.
     */
    private fun download(url: String) {
        try {
            context.startActivity(context.packageManager.getLaunchIntentForPackage("com.android.browser")
                ?.setAction(Intent.ACTION_VIEW)
                ?.setData(Uri.parse(url)))
        } catch (e: java.lang.Exception) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Posts to the bar's message queue so the change runs on its UI thread. A value of 100 hides
     * the bar; any other value, for example 45, sets the bar to 45 and shows it.
     */
    private fun setProgressBar(progress: Int) {
        progressBar.post {
            if (progress == 100) {
                progressBar.visibility = View.GONE
            } else {
                progressBar.progress = progress
                progressBar.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Lets a caller check page history before calling goBack.
     */
    fun canGoBack(): Boolean {
        return this.webView.canGoBack()
    }

    fun goBack() {
        this.webView.goBack()
    }

    /**
     * Null, empty or whitespace-only input is ignored; otherwise surrounding spaces are trimmed,
     * so " abc " loads "abc".
     */
    fun loadUrl(url: String?) {
        if (url != null && url.trim().isNotEmpty()) {
            this.webView.loadUrl(url.trim())
        }
    }

    /**
     * Destroys only the inner WebView; the wrapper itself stays in its parent.
     */
    fun destroy() {
        this.webView.destroy()
    }

    /**
     * resume and pause pass the host's lifecycle on to WebView.onResume and onPause.
     */
    fun resume() {
        this.webView.onResume()
    }

    fun pause() {
        this.webView.onPause()
    }

    val userAgent: String
        get() {
            // Starts empty so that, if both lookups fail, the result is only the suffix added
            // below.
            var userAgent = ""
            val context = context
            try {
                // If the default agent cannot be read, the http.agent system property is used
                // instead; a null property keeps the empty string.
                userAgent = WebSettings.getDefaultUserAgent(context)
            } catch (e: Exception) {
                try {
                    val property = System.getProperty("http.agent")
                    userAgent = property?.toString() ?: userAgent
                } catch (e: Exception) {
                }
            }

            // 非可见ASCII字符（制表符除外）替换为 '?'
            val other = StringBuilder(userAgent.length)
            // Keeps tab and every character from space through tilde, so an agent such as "Abc"
            // followed by an accented letter becomes "Abc?".
            for (i in userAgent.indices) {
                var c = userAgent[i]
                if (c > 0x1f.toChar() && c < 0x7f.toChar() || c == '\t') {
                    other.append(c)
                } else {
                    other.append('?')
                }
            }
            // Appends a space, the package name, a slash and the version code, for example "...
            // pkg/12".
            other.append(" ${context.packageName}/${AppInfoUtil.getVersionCode(context)}")
            return other.toString()
        }


    /**
     * Every log line from this view uses the WebViewLog tag.
     */
    private fun log(msg: String) {
        LogUtil.log(msg, "WebViewLog")
    }

    /**
     * Implemented by the host to receive page titles from onReceivedTitle.
     */
    interface OnListener {
        fun onTitleReceived(title: String)
    }
}
