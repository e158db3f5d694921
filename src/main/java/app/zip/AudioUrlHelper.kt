package app.zip

import app.common.AppConfig

/** Addresses of the kana sound and picture files on the resource host. */
object AudioUrlHelper {
    /** The sound of a kana, a file named after it. */
    fun buildAudioUrl(word: String) = toAudioUrl("$word.mp3")

    fun toAudioUrl(name: String): String = if (name.isEmpty()) "" else AppConfig.resolveUrl("fifty/$name")
}
