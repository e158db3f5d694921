/*
 * Runs resumable downloads of ResourceItem files into filesDir/fifty. A url's state is read from
 * the calls map and the disk: a live call means running, the final file means done, and a leftover
 * .part file means paused. start asks for the bytes after the part file's length and renames the
 * part file once the body is fully written. Every state change is broadcast on the main thread,
 * limited to this package.
 */
package com.minonix.app.elnolix.ui.fifty.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import app.common.AppConfig
import app.fifty.api.model.ResourceItem
import app.http.NetworkConfig
import app.main.AppContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads the offline voice packs into filesDir/fifty. A paused download keeps its part file and
 * resumes from it; every change of a url's state is sent to the registered UrlBroadcast receivers.
 */
class AudioUrlHelper private constructor(private val context: Context) {

    enum class State { NONE, RUNNING, PAUSED, DONE }

    companion object {
        private const val ACTION = "com.minonix.app.fifty.download.URL"
        private const val URL_KEY = "url"

        val helper by lazy { AudioUrlHelper(AppContext.getAppContext().applicationContext) }
    }

    /**
     * A url counts as RUNNING exactly while its key is in this map; both the UI thread and OkHttp
     * threads write to it.
     */
    private val calls = ConcurrentHashMap<String, Call>()
    private val progress = ConcurrentHashMap<String, Int>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The file is named after the url's last segment, so "voice/a.zip" becomes
     * filesDir/fifty/a.zip.
     */
    fun file(item: ResourceItem) = File(File(context.filesDir, "fifty"), item.url.substringAfterLast('/'))

    private fun partFile(item: ResourceItem) = File(file(item).path + ".part")

    /**
     * RUNNING is checked first because the part file also exists during a download, and DONE is
     * checked before PAUSED.
     */
    fun state(item: ResourceItem): State = when {
        calls.containsKey(item.url) -> State.RUNNING
        file(item).exists() -> State.DONE
        partFile(item).exists() -> State.PAUSED
        else -> State.NONE
    }

    fun progress(item: ResourceItem): Int = if (file(item).exists()) 100 else progress[item.url] ?: 0

    fun start(item: ResourceItem) {
        if (state(item) == State.RUNNING || state(item) == State.DONE) return
        val part = partFile(item).apply { parentFile?.mkdirs() }
        // The bytes already on disk; File.length is 0 when no part file exists, so the first
        // request asks for bytes=0-.
        val done = part.length()
        val call = NetworkConfig.downloadClient.newCall(
            Request.Builder().url(AppConfig.resolveUrl(item.url)).header("Range", "bytes=$done-").build()
        )
        // The call is registered before the request is queued, so state already reports RUNNING
        // when this broadcast arrives.
        calls[item.url] = call
        notifyUrl(item.url)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = finish(item, call)

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        // Returning here still runs the finally block, so the call leaves the map.
                        if (!it.isSuccessful) return
                        // A server that ignores Range sends the whole file again.
                        val append = it.code == 206
                        var written = if (append) done else 0L
                        // For example, 1000 bytes on disk plus a 206 body of 3000 gives a total of
                        // 4000. An unknown body length (-1) with nothing on disk gives -1, and
                        // then no percent is set.
                        val total = written + it.body!!.contentLength()
                        // Appending keeps the earlier bytes, while a full 200 reply truncates the
                        // part file.
                        FileOutputStream(part, append).use { out ->
                            val input = it.body!!.byteStream()
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) break
                                out.write(buffer, 0, read)
                                written += read
                                // The percent is whole: 2000 of 4000 written gives 50. A broadcast
                                // follows every read.
                                if (total > 0) progress[item.url] = (written * 100 / total).toInt()
                                notifyUrl(item.url)
                            }
                        }
                        part.renameTo(file(item))
                    }
                } catch (e: IOException) {
                    // Paused or cancelled: the part file stays for the next start.
                } finally {
                    finish(item, call)
                }
            }
        })
    }

    fun pause(item: ResourceItem) {
        // Removing the call ends RUNNING at once; cancelling it makes the running read throw, and
        // the part file is left in place.
        calls.remove(item.url)?.cancel()
        notifyUrl(item.url)
    }

    fun cancel(item: ResourceItem) {
        calls.remove(item.url)?.cancel()
        partFile(item).delete()
        file(item).delete()
        progress.remove(item.url)
        notifyUrl(item.url)
    }

    private fun finish(item: ResourceItem, call: Call) {
        // The call is removed only if the map still holds this exact call, so a download started
        // again after a pause is not dropped when the old call ends.
        calls.remove(item.url, call)
        notifyUrl(item.url)
    }

    private fun notifyUrl(url: String) {
        mainHandler.post {
            context.sendBroadcast(Intent(ACTION).setPackage(context.packageName).putExtra(URL_KEY, url))
        }
    }

    /** Receives the url whose download state changed. */
    class UrlBroadcast : BroadcastReceiver() {
        private var callback: (String) -> Unit = {}

        fun setCallback(callback: (String) -> Unit) {
            this.callback = callback
        }

        fun register(context: Context) {
            context.registerReceiver(this, IntentFilter(ACTION))
        }

        fun unregister(context: Context) {
            context.unregisterReceiver(this)
        }

        override fun onReceive(context: Context, intent: Intent) {
            callback(intent.getStringExtra(URL_KEY) ?: return)
        }
    }
}
