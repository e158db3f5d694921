package app.bus

import app.common.AppConfig
import app.main.AppContext
import java.io.File

/** Where an audio of the given address is played from: its copy in the cache when one is there, else the address. */
class AudioCacheUtil private constructor() {

    companion object {
        private val cache by lazy { AudioCacheUtil() }

        fun getInstance() = cache
    }

    fun getCachePath(url: String): String {
        val file = File(File(AppContext.getAppContext().cacheDir, "audio"), url.substringAfterLast('/'))
        return if (file.exists()) file.path else AppConfig.resolveUrl(url)
    }
}
