/*
 * Plays one audio url at a time through a single lazily created MediaPlayer and reports each state
 * change as an Event subclass on the callback EventBus. When play() gets a new url, it resets and
 * prepares that source. Urls starting with "http" are first downloaded on a background thread into
 * a cache file, then prepared from that file on the main thread; other urls are prepared directly.
 * The prepared and playing flags link the calls to the listeners: the prepared listener starts
 * playback only if play was requested while loading. A main-looper runnable posts progress every
 * second while playing and calls reset once the end is reached.
 */
package app.audio.player

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.livedata2.EventBus
import app.http.logging.NetworkConfig
import com.minonix.app.App
import okhttp3.Request
import java.io.File
import java.io.IOException

class AudioPlayer(private val context: Context) {


    /**
     * Every event carries the url it concerns; StopEvent and ResetEvent may carry "" when no
     * source is loaded.
     */
    open class Event(val url: String)

    class LoadEvent(url: String, val isLoad: Boolean) : Event(url)
    class ErrorEvent(url: String, val error: Exception) : Event(url)
    class PlayEvent(url: String) : Event(url)
    class StopEvent(url: String) : Event(url)

    class ProgressEvent(url: String, val current: Long, val max: Long, val buffered: Long) :
            Event(url)

    class ResetEvent(url: String) : Event(url)


    /**
     * An empty string means no source; play, getProgressFor, isPlayingUrl and the finished
     * download all compare against it.
     */
    var currentUrl = ""
        private set
    private var playing = false
    /**
     * The last posted progress; reset zeroes current and url but keeps max and buffered.
     */
    private var currentProgress = ProgressEvent("", 0, 0, 0)

    private val handler = Handler(Looper.getMainLooper())


    val callback = EventBus<Event>()

    /**
     * Nothing touches player until prepared is true or a source is prepared, so the MediaPlayer is
     * only built when first needed.
     */
    private val playerLazy = lazy {

        MediaPlayer().also {

            it.setOnPreparedListener { mp ->
                log("onPrepared")
                prepared = true
                // Every source is a whole file by now, so all of it counts as buffered.
                bufferedPosition = mp.duration.toLong()
                this@AudioPlayer.callback.postEvent(LoadEvent(currentUrl, false))
                // playing may have been set by play() while preparation was still running, so
                // playback starts here instead.
                if (playing) mp.start()
            }

            it.setOnInfoListener { _, what, _ ->
                log("onInfo:" + what)
                // isLoad is true only while buffering.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    this@AudioPlayer.callback.postEvent(
                            LoadEvent(
                                    currentUrl,
                                    what == MediaPlayer.MEDIA_INFO_BUFFERING_START
                            )
                    )
                }
                false
            }

            it.setOnSeekCompleteListener {
                log("onSeekProcessed")
                this@AudioPlayer.startProgressUpdates()
            }

            // Returning true marks the error as handled, so MediaPlayer does not go on to call its
            // completion listener.
            it.setOnErrorListener { _, what, extra ->
                val error = IOException("MediaPlayer error $what/$extra")
                error.printStackTrace()
                prepared = false
                val failedUrl = currentUrl
                // currentUrl is cleared before pause, so the StopEvent carries "" while the
                // ErrorEvent keeps failedUrl.
                currentUrl = ""
                this@AudioPlayer.pause()
                callback.postEvent(ErrorEvent(failedUrl, error))
                log("onPlayerError")
                true
            }
        }


    }
    private val player: MediaPlayer by playerLazy
    private var prepared = false
    private var bufferedPosition = 0L


    /**
     * For example, 5 gives "05" and 12 gives "12".
     */
    private fun padTwoDigits(value: Int): String {
        return (if (value <= 9) "0" else "") + value.toString()
    }


    // Publishes the playback progress once a second while playing
    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            // Before preparation both values are -1, so nothing is posted, but the loop keeps
            // running while playing.
            val position = if (prepared) player.currentPosition.toLong() else -1L
            val duration = if (prepared) player.duration.toLong() else -1L
            val buffered = bufferedPosition
            log(position.toString() + "," + buffered + "," + duration)
            if (position >= 0 && duration >= 0 && buffered >= 0) {
                this@AudioPlayer.currentProgress =
                        ProgressEvent(currentUrl, position, duration, buffered)

                callback.postEvent(currentProgress)

                // Reaching the duration calls reset, which pauses, so playing turns false and the
                // loop ends below.
                if (position >= duration) {
                    reset();
                }
            }


            if (playing)
                handler.postDelayed(this, 1000)
        }

    }
    private fun startProgressUpdates() {
        // Removing first keeps a single loop running; a finished seek calls this to post the new
        // position at once.
        handler.removeCallbacks(progressRunnable)
        handler.post(progressRunnable)
    }

    private object CacheFactory : () -> File {
        override fun invoke(): File =
                File(App.instance().cacheDir, "AudioCache").apply { mkdirs() }

    }

    private val simpleCacheInstance: File get() = cacheLazy.value

    private fun prepareSource(url: String) {
        currentUrl = url
        prepared = false
        bufferedPosition = 0L
        player.reset()
        // Any url starting with "http", including "https", goes through the shared disk cache,
        // filled over the app's download client; every other url is played as it is.
        if (url.startsWith("http")) {
            // The file is named by the url's hash, so a later play of the same url skips the
            // download.
            val file = File(simpleCacheInstance, url.hashCode().toString())
            Thread {
                try {
                    if (!file.exists()) {
                        NetworkConfig.downloadClient.newCall(
                                Request.Builder().url(url).header("User-Agent", NetworkConfig.userAgent).build()
                        ).execute().use { response ->
                            if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                            // Bytes go to a .tmp file that is renamed only after a full copy, so
                            // the exists() check never sees a partial file.
                            val tmp = File(file.path + ".tmp")
                            tmp.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                            tmp.renameTo(file)
                        }
                    }
                    // If another url was chosen during the download, currentUrl differs and the
                    // file is not prepared.
                    handler.post { if (currentUrl == url) prepareFile(file.path) }
                } catch (e: Exception) {
                    handler.post {
                        e.printStackTrace()
                        currentUrl = ""
                        pause()
                        callback.postEvent(ErrorEvent(url, e))
                    }
                }
            }.start()
        } else {
            // The prepared listener fires later, once prepareAsync finishes.
            player.setDataSource(context, Uri.parse(url))
            player.prepareAsync()
        }
    }

    private fun prepareFile(path: String) {
        player.setDataSource(path)
        player.prepareAsync()
    }

    fun togglePlayback(url: String) {
        if (playing) {
            pause()
        } else {
            play(url)
        }
    }

    /**
     * Posts a StopEvent through pause, then zeroed progress, then a ResetEvent that still carries
     * the old url, and only then clears currentUrl.
     */
    fun reset() {
        pause()
        if (prepared) player.seekTo(0)
        this.currentProgress = ProgressEvent("", 0, currentProgress.max, currentProgress.buffered)
        callback.postEvent(currentProgress)
        callback.postEvent(ResetEvent(currentUrl))
        this.currentUrl = ""
    }

    // Duration of a media file in milliseconds, 0 if it cannot be read
    fun getFileDuration(file: File): Long {
        var duration = 0L
        try {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(file.path)
                val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // A missing duration key parses as "0"; any exception, including a non-numeric
                // value, is logged and leaves 0.
                duration = Integer.parseInt(durationStr ?: "0").toLong() //毫秒
            } finally {
                mmr.release()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return duration
    }


    /**
     * Callers asking about any url other than the loaded one get an all-zero event.
     */
    fun getProgressFor(url: String):ProgressEvent = when {
        ((currentUrl.isNotEmpty()) && currentUrl == url) -> {
            this.currentProgress
        }
        else -> ProgressEvent("", 0, 0, 0)
    }


    /**
     * 125000 ms gives 125 s, that is "02:05"; minutes are not wrapped into hours, so 3725000 ms
     * gives "62:05".
     */
    fun formatTime(millisecond: Long): String {
        val seconds = millisecond / 1000
        val minutes = (seconds / 60).toInt()
        val secondsInMinute = (seconds % 60).toInt()
        return padTwoDigits(minutes) + ":" + padTwoDigits(secondsInMinute)
    }


    fun isPlayingUrl(url: String): Boolean {
        return currentUrl.isNotEmpty() && currentUrl == url && playing
    }


    fun log(s: String) {
        Log.i("AudioPlayUtil", s)
    }

    /**
     * A StopEvent is posted even when nothing was playing; the player is only paused once
     * prepared.
     */
    fun pause() {
        playing = false
        if (prepared && player.isPlaying) player.pause()
        callback.postEvent(
                StopEvent(
                        currentUrl
                )
        )

    }

    fun seekTo(positionMs: Long) {
        // When the seek completes, the listener restarts the progress loop.
        player.seekTo(positionMs.toInt())
    }

    fun play(url: String) {
        // Calling again with the same url resumes the current source without reloading it.
        if (currentUrl != url) {
            reset();
            prepareSource(url)
        }
        playing = true
        // If the source is not prepared yet, the prepared listener starts it later; progress
        // updates post nothing until then.
        if (prepared) player.start()
        startProgressUpdates()
        callback.postEvent(PlayEvent(url))
    }



    companion object {

        /**
         * One cache directory serves every AudioPlayer instance and is created on first access.
         */
        private val cacheLazy = lazy(CacheFactory)


    }


}
