/*
 * Wraps a WebView and a thin progress bar in one FrameLayout, and configures the page settings and
 * both client objects once, when the view is built. JavaScript alert, confirm and prompt calls
 * become AlertDialogs. The listeners on each dialog settle the pending JsResult, so the script
 * waits for the user's answer. Navigation to schemes that do not start with "http" is turned into
 * Android intents, and downloads are handed to another app. Load progress shows or hides the bar,
 * page titles go to onListener, and the public methods pass straight through to the inner WebView.
 */
package com.zalrano.ui.web

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.net.http.SslError
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.ConsoleMessage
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

import android.util.Log
import app.http.NetworkConfig
import app.util.dimen.DensityConverter as DisplayUtils

@SuppressLint("SetJavaScriptEnabled", "SuspiciousIndentation")
class JyMyWebView(
    context: Context, attrs: AttributeSet?,
) : FrameLayout(context, attrs) {

    /**
     * Gets each page title from the chrome client; a null title arrives as an empty string.
     */
    interface OnListener { fun onTitleReceived(value: String) }

    var onListener: OnListener? = null

    /**
     * Built as a property initializer, so all settings and clients are in place before the init
     * block attaches the view and before any URL can be loaded.
     */
    private val webView: WebView = WebView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        settings.apply {
            javaScriptEnabled = true                                                // 开启JavaScript支持
            domStorageEnabled = true                                                // 开启本地DOM存储
            cacheMode = WebSettings.LOAD_DEFAULT                                    // 设置缓存模式
            setAppCacheEnabled(true)                                                // 设置是否启用应用缓存
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW               // 在安全源中加载混合内容
            setSupportZoom(true)                                                    // 设置是否支持缩放
            builtInZoomControls = true                                              // 设置是否使用内置的缩放机制
            displayZoomControls = false                                             // 隐藏原生的缩放控件
            useWideViewPort = true                                                  // 启用支持 viewport
            loadWithOverviewMode = true                                             // 缩小内容以适合屏幕
            textZoom = 100                                                          // 设置字体大小
            javaScriptCanOpenWindowsAutomatically = true                            //支持通过JS打开新窗口
            setSupportMultipleWindows(false)                                        //新窗口请求在当前页面打开
            userAgentString = NetworkConfig.userAgent                //设置UA描述符
        }
        webChromeClient = object : WebChromeClient() {
            // 日志打印
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                log("[${consoleMessage?.messageLevel()}] ${consoleMessage?.message()}(${consoleMessage?.sourceId()})lineNumber:${consoleMessage?.lineNumber()}")
                // The message is logged and then still given to the default handling, so logging
                // does not replace what the superclass does.
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?,
            ): Boolean {
                AlertDialog.Builder(context).run {
                    setTitle("提示")
                    setMessage(message)
                    setPositiveButton("确定", AlertOkListener(result))
                    setOnCancelListener(AlertCancelListener(result))
                    create().show()
                }
                // Returning true tells WebView this code shows the dialog, so the script stays
                // blocked until a listener settles the result. Both OK and cancel confirm, because
                // an alert has no negative answer.
                return true
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?,
            ): Boolean {
                AlertDialog.Builder(context).run {

                    setTitle("提示")
                    setMessage(message)

                    // Only OK confirms; the negative button and cancelling the dialog both call
                    // cancel, so the script's confirm() is false on every path except OK.
                    setPositiveButton("确定", ConfirmOkListener(result))
                    setNegativeButton("取消", ConfirmNegativeListener(result))
                    setOnCancelListener(ConfirmCancelListener(result))
                    create().show()
                }
                return true
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?,
            ): Boolean {
                LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    val padding = DisplayUtils.dp2px(context, 12)
                    // The padding is 12 dp on the top and sides and zero at the bottom.
                    setPadding(padding, padding, padding, 0)

                    val editText = EditText(context).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                        // A null defaultValue leaves the field empty.
                        setText(defaultValue)
                    }

                    addView(editText)

                    AlertDialog.Builder(context).run {
                        setTitle(message)
                        // this@apply is the LinearLayout that holds the EditText, not the Builder
                        // that run makes the receiver.
                        setView(this@apply)
                        // OK returns the field's current text to the script, while the negative
                        // button and cancel both call cancel.
                        setPositiveButton("确定", PromptOkListener(result, editText))
                        setNegativeButton("取消", PromptNegativeListener(result))
                        setOnCancelListener(PromptCancelListener(result))
                        create().show()
                    }
                }
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // setProgressBar posts the change to the bar's message queue instead of changing
                // the bar directly.
                setProgressBar(newProgress)
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                onListener?.onTitleReceived(title ?: "")
            }
        }
        webViewClient = object : WebViewClient() {

            // Returns true for any URL not starting with "http" that gets through without an
            // exception, whether or not an activity resolves; http and https return false so
            // WebView loads them. Example: an intent that resolves to this app's own package
            // starts at once, while one that resolves to another package first shows a dialog
            // naming that app's label.
            private fun openExternalUrl(url: String): Boolean {
                try {
                    log(url)
                    if (!url.startsWith("http")) {
                        log(url)
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        val resolveInfo = context.packageManager.resolveActivity(
                            intent,
                            PackageManager.MATCH_DEFAULT_ONLY
                        )
                        if (resolveInfo != null) {
                            if (resolveInfo.activityInfo.packageName == context.packageName) {
                                context.startActivity(intent)
                            } else {
                                val label = resolveInfo.loadLabel(context.packageManager).toString()

                                // One dialog is reused for every request, and each call replaces
                                // its message and positive action, so only the most recent intent
                                // can be launched.
                                openUrlDialog.apply {
                                    setMessage("网页请求打开「${label}」，是否打开？")
                                    setButton(
                                        AlertDialog.BUTTON_POSITIVE,
                                        "打开"
                                    ) { dialog, which ->
                                        context.startActivity(intent)
                                    }
                                }
                                openUrlDialog.show()
                            }
                        }
                        // Reached even when no activity resolves, so that URL is consumed without
                        // loading or showing anything.
                        return true
                    }
                } catch (e: Exception) {
                    // If parsing, resolving or starting the intent throws, execution falls through
                    // to false and WebView tries the URL itself.
                    e.printStackTrace()
                }
                return false
            }

            // Created lazily on first use; the negative button has no listener, so it only
            // dismisses.
            private val openUrlDialogLazy = lazy {
                AlertDialog.Builder(context).setNegativeButton("取消", null).create()
            }

            private val openUrlDialog by openUrlDialogLazy

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?,
            ) {
                // Cancels on every SSL error, so a page whose certificate fails is never loaded.
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                val uri = request?.url
                val isOpen =
                    openExternalUrl(if (request == null || uri == null) "" else uri.toString())
                return if (isOpen) {
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }
        }

        // 下载请求交给浏览器处理
        setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            if (url != null) {
                log(url)
                // The whole download is handed to another app through download(); nothing is
                // fetched inside this view.
                download(url)
            }
        }
    }

    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        .apply {
            // The bar is 4 dp tall and pinned to the top, over the page.
            layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 4), Gravity.TOP)
            progressTintList =
                ColorStateList.valueOf(0xFF2358FC.toInt()) // 设置进度条颜色为蓝色
            // Hidden at first; setProgressBar shows it when a value below 100 arrives.
            visibility = GONE
        }

    /**
     * First tries a launch intent for the package named in the call, with the URL as its data. If
     * that package is missing, the intent is null, and any exception from starting it falls back
     * to a plain ACTION_VIEW intent that any handler may take. Failures of the fallback are only
     * printed.
     */
    private fun download(url: String) {
        try {
            val intent =
                context.packageManager.getLaunchIntentForPackage("com.android.browser")?.setAction(
                    Intent.ACTION_VIEW
                )
                    ?.setData(Uri.parse(url))
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Order matters: the bar is added second, so it draws above the WebView.
     */
    init {
        addView(webView)
        addView(progressBar)
    }

    fun goBack() {
        webView.goBack()
    }

    fun canGoBack() = webView.canGoBack()

    fun loadUrl(url: String?) {
        // Null, empty or whitespace-only input is ignored; otherwise spaces around the URL are
        // removed before loading.
        if (url != null && url.trim().isNotEmpty()) {
            webView.loadUrl(url.trim())
        }
    }

    /**
     * Pauses the inner WebView; hosts pair this with resume.
     */
    fun pause() {
        webView.onPause()
    }

    fun resume() {
        webView.onResume()
    }

    /**
     * Destroys the inner WebView; no further calls should reach it after this.
     */
    fun destroy() {
        webView.destroy()
    }

    private fun log(value: String) {
        // Logs at error level under one fixed tag, including every console message and every URL
        // checked by openExternalUrl.
        Log.e("WebViewLog", value)
    }

    /**
     * Each listener below holds the pending result and settles it when its button or cancel event
     * fires; with a null result the event does nothing.
     */
    private class AlertOkListener(private val result: JsResult?) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            result?.confirm()
        }
    }

    private class AlertCancelListener(private val result: JsResult?) :
        DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface) {
            result?.confirm()
        }
    }

    private class ConfirmOkListener(private val result: JsResult?) :
        DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            result?.confirm()
        }
    }

    private class ConfirmNegativeListener(private val result: JsResult?) :
        DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            result?.cancel()
        }
    }

    private class ConfirmCancelListener(private val result: JsResult?) :
        DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface) {
            result?.cancel()
        }
    }

    private class PromptOkListener(private val result: JsPromptResult?, private val text: EditText) :
        DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            result?.confirm(text.text.toString())
        }
    }

    private class PromptNegativeListener(private val result: JsPromptResult?) :
        DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            result?.cancel()
        }
    }

    private class PromptCancelListener(private val result: JsPromptResult?) :
        DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface) {
            result?.cancel()
        }
    }

    /**
     * At 100 the bar is hidden and its value is left as it was; any other value is set and shown.
     * For example, 35 shows the bar at 35, and 100 then hides it until the next value below 100.
     */
    private fun setProgressBar(progress: Int) {
        progressBar.post {
            if (progress == 100) {
                progressBar.visibility = GONE
            } else {
                progressBar.progress = progress
                progressBar.visibility = android.view.View.VISIBLE
            }
        }
    }


}
