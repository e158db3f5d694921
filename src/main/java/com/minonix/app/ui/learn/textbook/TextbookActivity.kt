/*
 * Shows a textbook PDF whose URL arrives in the launching intent. onCreate sets the layout and
 * calls loadData, which runs through the NetworkStateView's launch. On the IO dispatcher,
 * downloadFile turns the URL into a local file, downloading only when no copy named by the URL's
 * MD5 exists under filesDir. The PDFView then loads that file. A download is written to a temp
 * file under cacheDir and is moved into place only after the whole body has been copied.
 */
package com.minonix.app.ui.learn.textbook

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.github.barteksc.pdfviewer.PDFView
import com.minonix.app.R
import com.minonix.app.common.view.NetworkStateView
import app.crypto.HashUtil
import app.http.logging.NetworkConfig
import app.toast.showShortToast
import app.ui.base.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File

class TextbookActivity : BaseActivity() {

    companion object {
        private const val INTENT_URL_KEY = "intent_url"

        /**
         * An empty url shows a toast and opens nothing.
         */
        fun start(context: Context, url: String) {
            if (url.isEmpty()) {
                context.showShortToast("暂无教材")
                return
            }
            val intent = Intent(context, TextbookActivity::class.java)
            intent.putExtra(INTENT_URL_KEY, url)
            context.startActivity(intent)
        }
    }

    /**
     * A missing extra becomes an empty string, so loadData skips the download and the viewer.
     */
    private val url by lazy { intent.getStringExtra(INTENT_URL_KEY) ?: "" }

    private fun loadData(): Job =
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            url.takeIf(String::isNotEmpty)
                ?.let { downloadFile(url) }
                ?.let { file ->
                    findViewById<PDFView>(R.id.pdfView)
                        .fromFile(file)
                        .load()
                }
        }

    suspend fun downloadFile(textbookUrl: String): File = withContext(Dispatchers.IO) {
        // The MD5 of the URL names both this file and its temp file, so each URL maps to one
        // cached copy.
        val file = File(filesDir, "/Learn/Textbook/${HashUtil.md5Hex(textbookUrl)}.pdf")
        if (file.exists()) {
            return@withContext file
        }
        val tmpFile = File(cacheDir, "/Learn/Textbook/${HashUtil.md5Hex(textbookUrl)}.tmp")
            .run { parentFile?.mkdirs(); delete(); this }
        NetworkConfig.downloadClient.newCall(Request.Builder().url(textbookUrl).get().build()).execute()
            .also { if (!it.isSuccessful) { it.close(); throw Exception("暂无教材") } }
            .body!!
            .also { body -> body.byteStream().use { tmpFile.outputStream().use { output -> it.copyTo(output) } } }
        // Clears any old target before the finished temp file is renamed into it.
        file.run { parentFile?.mkdirs(); delete() }
        tmpFile.renameTo(file)
        tmpFile.delete()
        file
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_textbook_activity)
        loadData()
    }
}
