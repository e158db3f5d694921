/*
 * Plays one sound at a time through a single MediaPlayer and reports on it with broadcasts limited
 * to this package. A state broadcast goes out on every change. While a player exists, a progress
 * broadcast also goes out every 500 ms. play always stops the previous sound first, so url names
 * the sound the live player belongs to. AudioPlayBroadcast is the receiving side: it filters both
 * broadcasts by the url its supplier returns at delivery time and passes states or progress to its
 * listeners.
 */
package app.ui.fifty

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.annotation.RawRes
import app.main.AppContext

/**
 * Plays one sound at a time. Each state change (0 stopped, 1 preparing, 2 playing, 3 finished) is
 * broadcast with the url it belongs to.
 */
object AudioPlayer {
    private const val ACTION = "com.minonix.app.fifty.audio.STATE"
    private const val URL_KEY = "url"
    private const val STATE_KEY = "state"
    private const val PROGRESS_ACTION = "com.minonix.app.fifty.audio.PROGRESS"
    private const val POSITION_KEY = "position"
    private const val DURATION_KEY = "duration"
    private val handler = Handler(Looper.getMainLooper())

    /** While a sound plays, its position is broadcast every half second. */
    private val ticker: Runnable = object : Runnable {
        override fun run() {
            val progress = getProgress(url)
            context.sendBroadcast(Intent(PROGRESS_ACTION).setPackage(context.packageName).putExtra(URL_KEY, url)
                .putExtra(POSITION_KEY, progress.position).putExtra(DURATION_KEY, progress.duration))
            // The ticker reposts itself only while a player exists. stop() clears player and
            // removes pending ticks, so the loop ends there. Until then it keeps running,
            // including after completion (state 3).
            if (player != null) handler.postDelayed(this, 500)
        }
    }

    private val context: Context get() = AppContext.getAppContext()
    private var player: MediaPlayer? = null
    private var url = ""

    fun getRawUri(@RawRes resId: Int) = "android.resource://${context.packageName}/$resId"

    fun play(url: String) {
        // stop() runs before url is replaced, so its state-0 broadcast carries the previous
        // sound's url.
        stop()
        this.url = url
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        notifyState(url, 1)
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url))
            mediaPlayer.setOnPreparedListener {
                it.start()
                notifyState(url, 2)
                handler.post(ticker)
            }
            mediaPlayer.setOnCompletionListener { notifyState(url, 3) }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener. stop() then broadcasts state 0.
            mediaPlayer.setOnErrorListener { _, _, _ ->
                stop()
                true
            }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            // If setDataSource or the listener setup fails, stop() runs, so receivers see state 1
            // followed by 0.
            stop()
        }
    }

    fun isPlaying(url: String) = player != null && this.url == url

    fun stop() {
        // Returns early when nothing is playing, so repeated calls broadcast state 0 only once.
        val mediaPlayer = player ?: return
        player = null
        handler.removeCallbacks(ticker)
        mediaPlayer.release()
        notifyState(url, 0)
    }

    /** Pausing ends the sound; playing it again starts it over. */
    fun pause() = stop()

    fun seekTo(position: Int) {
        player?.seekTo(position)
    }

    fun getPlayingUrl() = if (player != null) url else ""

    fun getProgress(url: String): Progress {
        val mediaPlayer = player
        if (mediaPlayer == null || this.url != url) return Progress(0, 0, 0)
        // duration and currentPosition throw in some MediaPlayer states; runCatching turns that
        // into 0. The buffered position is reported as the full duration.
        val duration = runCatching { mediaPlayer.duration.toLong() }.getOrDefault(0L)
        return Progress(duration, runCatching { mediaPlayer.currentPosition.toLong() }.getOrDefault(0L), duration)
    }

    /** 65000 ms gives "01:05". */
    fun formatTime(ms: Long): String = String.format("%02d:%02d", ms / 60000, ms / 1000 % 60)

    class Progress(val duration: Long, val position: Long, val bufferedPosition: Long)

    private fun notifyState(url: String, state: Int) {
        context.sendBroadcast(
            Intent(ACTION).setPackage(context.packageName).putExtra(URL_KEY, url).putExtra(STATE_KEY, state)
        )
    }

    /** Receives the play states of the url that [url] gives at the time of each change. */
    class AudioPlayBroadcast(private val url: () -> String) : BroadcastReceiver() {
        private var listener: (Int) -> Unit = {}
        private var progressListener: (Progress) -> Unit = {}

        fun setPlayStateListener(listener: (Int) -> Unit) {
            this.listener = listener
        }

        fun setOnProgressChanged(listener: (Progress) -> Unit) {
            progressListener = listener
        }

        fun register(context: Context) {
            context.registerReceiver(this, IntentFilter(ACTION).apply { addAction(PROGRESS_ACTION) })
        }

        fun unregister(context: Context?) {
            context?.unregisterReceiver(this)
        }

        override fun onReceive(context: Context, intent: Intent) {
            // url() is read on each delivery, so a receiver follows whichever url its supplier
            // currently gives. Broadcasts for other urls are ignored.
            if (intent.getStringExtra(URL_KEY) != url()) return
            if (intent.action == PROGRESS_ACTION) {
                val duration = intent.getLongExtra(DURATION_KEY, 0)
                // The buffered position is again set to the duration carried by the broadcast.
                progressListener(Progress(duration, intent.getLongExtra(POSITION_KEY, 0), duration))
            } else listener(intent.getIntExtra(STATE_KEY, 0))
        }
    }
}
