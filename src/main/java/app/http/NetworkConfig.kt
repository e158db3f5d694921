/*
 * Supplies shared HTTP settings: two OkHttp clients taken from the logging package's
 * NetworkConfig, Accept-Language and User-Agent header values rebuilt on each read from the
 * default locale and app context, and a blocking size probe for remote files.
 */
package app.http

import android.webkit.WebSettings
import app.main.AppContext
import com.minonix.app.core.common.AppInfo
import java.io.IOException
import java.util.Locale
import okhttp3.Request

object NetworkConfig {
    val apiClient = app.http.logging.NetworkConfig.apiClient
    val downloadClient = app.http.logging.NetworkConfig.downloadClient

    /**
     * 获取当前请求的 Accept-Language
     */
    val acceptLanguage: String
        get() {
            val language = Locale.getDefault().language
            // For locale zh_CN this yields "zh-CN,zh;q=0.8".
            return "$language-${Locale.getDefault().country},$language;q=0.8"
        }

    /**
     * 获取 Content-Length
     * 只要返回长度就终止，不读取响应体
     */
    @Throws(IOException::class)
    fun contentLength(url: String): Long {
        // Runs a full GET on the calling thread; closing the response in use skips reading the
        // body, and -1 means there is no body or its length is unknown.
        return downloadClient.newCall(Request.Builder()
            .url(url)
            .get()
            .build())
            .execute()
            .use { it.body?.contentLength() ?: -1L }
    }

    /**
     * 获取当前请求的 UserAgent
     */
    val userAgent: String
        get() {
            var userAgent = ""
            val context = AppContext.getAppContext()
            try {
                // This may throw, and then http.agent is tried; an empty agent remains if both
                // fail.
                userAgent = WebSettings.getDefaultUserAgent(context)
            } catch (ignored: Exception) {
                try {
                    userAgent = System.getProperty("http.agent").orEmpty()
                } catch (ignored: Exception) {
                }
            }

            // 控制字符与非 ASCII 字符替换为 '?'
            val sb = StringBuilder(userAgent.length)
            val length = userAgent.length
            var i = 0
            while (i < length) {
                val c = userAgent[i]
                // Keeps only tab and printable ASCII, as OkHttp rejects other header characters;
                // for example "é" becomes "?".
                if (c <= '\u001f' && c != '\t' || c >= '\u007f') {
                    sb.append('?')
                } else {
                    sb.append(c)
                }
                i++
            }
            userAgent = sb.toString()
            return "$userAgent ${context.packageName}/${AppInfo.getVersionName(context)}"
        }
}
