package app.common

import com.minonix.app.App
import java.io.File

/**
 * Where the app's files and documents live: the host that server-relative image and media paths
 * resolve against, the agreement pages, and the cache folders the app fills.
 */
object AppConfig {
    const val resourceHost = "http://img.service.example/"

    val protocolUrl = "${resourceHost}agreement/protocol.html"
    val privacyUrl = "${resourceHost}agreement/privacy.html"

    /** A full URL stays as it is; a path from the server is resolved against [resourceHost]. */
    fun resolveUrl(path: String): String =
        if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) path
        else resourceHost + path.trimStart('/')

    fun getCacheDirs(): List<File> = listOfNotNull(App.getContext().cacheDir, App.getContext().externalCacheDir)
}
