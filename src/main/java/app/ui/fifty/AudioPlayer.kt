package app.ui.fifty

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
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

    private val context: Context get() = AppContext.getAppContext()
    private var player: MediaPlayer? = null
    private var url = ""

    fun getRawUri(@RawRes resId: Int) = "android.resource://${context.packageName}/$resId"

    fun play(url: String) {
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
            }
            mediaPlayer.setOnCompletionListener { notifyState(url, 3) }
            mediaPlayer.setOnErrorListener { _, _, _ ->
                stop()
                true
            }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            stop()
        }
    }

    fun stop() {
        val mediaPlayer = player ?: return
        player = null
        mediaPlayer.release()
        notifyState(url, 0)
    }

    private fun notifyState(url: String, state: Int) {
        context.sendBroadcast(
            Intent(ACTION).setPackage(context.packageName).putExtra(URL_KEY, url).putExtra(STATE_KEY, state)
        )
    }

    /** Receives the play states of the url that [url] gives at the time of each change. */
    class AudioPlayBroadcast(private val url: () -> String) : BroadcastReceiver() {
        private var listener: (Int) -> Unit = {}

        fun setPlayStateListener(listener: (Int) -> Unit) {
            this.listener = listener
        }

        fun register(context: Context) {
            context.registerReceiver(this, IntentFilter(ACTION))
        }

        fun unregister(context: Context?) {
            context?.unregisterReceiver(this)
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra(URL_KEY) == url()) listener(intent.getIntExtra(STATE_KEY, 0))
        }
    }
}
