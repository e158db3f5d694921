/*
 * Shows a PDF downloaded from a URL passed in the launch intent. onCreate sets the layout and
 * calls loadData. loadData runs inside networkStateView.launch, gets the file through downloadFile
 * on the IO dispatcher and loads it into the PDFView. Finished downloads are kept in filesDir
 * under a name built from the URL's hash(), so a later launch with the same URL skips the network.
 */
package com.privelix.ui.learn.textbook

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.github.barteksc.pdfviewer.PDFView
import app.ui.base.BaseActivity
import com.renvatec.sdk.common.utils.hash
import com.privelix.R
import com.toolkit.common.util.toast
import kotlinx.android.synthetic.main.learn_textbook_activity.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream

//教材
class TextbookActivity : BaseActivity() {

    companion object {
        const val EXTRA_URL = "intent_url"

        /**
         * An empty url shows a toast and starts nothing.
         */
        fun launch(context: Context, url: String) {
            if (url.isEmpty()) {
                toast(context, "")
            } else {
                context.startActivity(Intent(context, TextbookActivity::class.java).apply {
                    putExtra(EXTRA_URL, url)
                })
            }
        }
    }

    /**
     * A missing extra becomes an empty string, which loadData treats as nothing to load.
     */
    private val url by lazy { intent.getStringExtra(EXTRA_URL).orEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_textbook_activity)
        loadData()
    }

    private fun loadData() = networkStateView.launch(this) {
        if (url.isEmpty()) return@launch

        val file = downloadFile(url)

        findViewById<PDFView>(R.id.pdfView).fromFile(file).load()
    }

    /**
     * An existing cache file is returned as is, with no check of its contents. A non-successful
     * HTTP status throws before anything is written to the cache path.
     */
    suspend fun downloadFile(url: String): File = withContext(Dispatchers.IO) {
        val cacheFile = File(filesDir, "/Learn/Textbook/" + url.hash() + ".pdf")
        if (cacheFile.exists()) {
            return@withContext cacheFile
        }

        //先下载到临时文件，完成后再移动到正式位置
        val tmpFile = File(cacheDir, "/Learn/Textbook/" + url.hash() + ".tmp")
        tmpFile.parentFile?.mkdirs()
        // Removes a leftover partial file from an earlier interrupted download before writing
        // again.
        tmpFile.delete()

        val request = Request.Builder().url(url).get().build()
        // execute blocks the calling thread, which is why this runs on Dispatchers.IO.
        val response = OkHttpClient().newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw Exception("")
        }
        response.body()!!.byteStream().use { ins ->
            FileOutputStream(tmpFile).use { ous ->
                ins.copyTo(ous)
            }
        }

        cacheFile.parentFile?.mkdirs()
        // This clears any file already at the target before the rename.
        cacheFile.delete()
        tmpFile.renameTo(cacheFile)
        tmpFile.delete()

        return@withContext cacheFile
    }
}
