/*
 * Holds the app's shared OkHttp clients and builds the header values that HeaderInterceptor sets.
 * Each client is built lazily on first use. The two header properties are recomputed on every
 * read, so they follow the current locale.
 */
package app.http.logging

import android.webkit.WebSettings
import app.http.BackendOverride
import com.minonix.app.core.common.AppInfo
import com.minonix.app.App
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object NetworkConfig {
    /**
     * Default OkHttp timeouts; only BackendOverride is installed.
     */
    val downloadClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(BackendOverride)
            .build()
    }
    // 10-second timeouts and the header interceptor.
    val apiClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(BackendOverride)
            .build()
    }
    val acceptLanguage: String
        get() {
            val locale = Locale.getDefault()
            val language = locale.language
            // For language "en" and country "US" this gives "en-US,en;q=0.8".
            return "$language-${locale.country},$language;q=0.8"
        }
    val userAgent: String
        get() {
            var property = ""
            val application = App.getContext()
            try {
                // Falls back to the http.agent system property. If both lookups fail, the value is
                // only the package suffix appended below.
                property = WebSettings.getDefaultUserAgent(application)
            } catch (e: Exception) {
                try {
                    property = System.getProperty("http.agent") ?: property
                } catch (e2: Exception) {
                }
            }
            val length = property.length
            val sb = StringBuilder(length)
            // Characters that are not allowed in a header value are replaced with '?'.
            for (i in 0 until length) {
                var charAt = property[i]
                // For example, a tab is kept, while 0x1F, DEL and any non-ASCII character such as
                // 'é' become '?'.
                if ((charAt <= '\u001f' && charAt != '\t') || charAt >= '\u007f') {
                    charAt = '?'
                }
                sb.append(charAt)
            }
            // Appends " packageName/versionName" after the sanitized agent string.
            sb.append(
                " ${application.packageName}/${
                    AppInfo.getVersionName(
                        application
                    )
                }"
            )
            return sb.toString()
        }
    val glideClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(BackendOverride)
            .build()
    }
}
