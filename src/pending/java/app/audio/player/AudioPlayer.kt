package app.audio.player

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.common.EventBus
import app.http.logging.NetworkConfig
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.minonix.app.App
import f.h.a.a.a1.o
import f.h.a.a.a1.q0.r
import f.h.a.a.a1.q0.t
import f.h.a.a.b1.n
import f.h.a.a.j0
import f.h.a.a.l
import f.h.a.a.w0.c0
import java.io.File

class AudioPlayer(private val context: Context) {


    open class Event(val url: String)

    class LoadEvent(url: String, val isLoad: Boolean) : Event(url)
    class ErrorEvent(url: String, val error: Exception) : Event(url)
    class PlayEvent(url: String) : Event(url)
    class StopEvent(url: String) : Event(url)

    class ProgressEvent(url: String, val current: Long, val max: Long, val buffered: Long) :
            Event(url)

    class ResetEvent(url: String) : Event(url)


    var currentUrl = ""
        private set
    private var playing = false
    private var currentProgress = ProgressEvent("", 0, 0, 0)

    private val handler = Handler(Looper.getMainLooper())


    val callback = EventBus<Event>()

    private val playerLazy = lazy {

        val trackSelector = DefaultTrackSelector(f.h.a.a.y0.a.a())
        trackSelector.Q(
                DefaultTrackSelector.d()
                        .a()
        )

        l.h(context, f.h.a.a.i(context), trackSelector, f.h.a.a.g()).also {

            it.R0(n(trackSelector))


            it.E(object : Player.EventListener {
                override fun onLoadingChanged(isLoading: Boolean) {
                    log("onLoadingChanged")
                }

                override fun onTimelineChanged(
                        timeline: Timeline?,
                        manifest: Any?,
                        reason: Int
                ) {
                    log("onTimelineChanged")
                }

                override fun onTracksChanged(
                        trackGroups: TrackGroupArray?,
                        trackSelections: TrackSelectionArray?
                ) {
                    log("onTracksChanged")
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    log("onPlayerStateChanged:" + playbackState)
                    // Every state change posts a LoadEvent, and isLoad is true only while
                    // buffering.
                    this@AudioPlayer.callback.post(
                            LoadEvent(
                                    currentUrl,
                                    playbackState == Player.STATE_BUFFERING
                            )
                    )
                }

                override fun onRepeatModeChanged(repeatMode: Int) {
                    log("onRepeatModeChanged")
                }

                override fun onSeekProcessed() {
                    log("onSeekProcessed")
                    // Progress is restarted after a seek so the new position is published at once.
                    this@AudioPlayer.startProgressUpdates()
                }

                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                    log("onShuffleModeEnabledChanged")
                }

                override fun onPositionDiscontinuity(reason: Int) {
                    log("onPositionDiscontinuity")
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    error.printStackTrace()
                    currentUrl = ""
                    this@AudioPlayer.pause()
                    callback.post(ErrorEvent(currentUrl, error))
                    log("onPlayerError")

                }

                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
                    log("onPlaybackParametersChanged")
                }
            })
        }


    }
    private val player: j0 by playerLazy


    private fun padTwoDigits(value: Int): String {
        return (if (value <= 9) "0" else "") + value.toString()
    }


    // Publishes the playback progress once a second while playing
    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            log(player.currentPosition.toString() + "," + player.Z() + "," + player.duration)

            val position = player.currentPosition
            val duration = player.duration
            val buffered = player.Z()
            // A tick where any value is negative, such as an unknown duration, publishes nothing
            // but still reschedules while playing.
            if (position >= 0 && duration >= 0 && buffered >= 0) {
                this@AudioPlayer.currentProgress =
                        ProgressEvent(currentUrl, position, duration, buffered)

                callback.post(currentProgress)

                // At the end of the track, reset() pauses, which clears playing, so the repost
                // below is skipped and the updates stop.
                if (position >= duration) {
                    reset();
                }
            }


            if (playing)
                handler.postDelayed(this, 1000)
        }

    }
    private fun startProgressUpdates() {
        // Removing first keeps a single chain of ticks, so repeated play or seek calls do not
        // stack extra once-a-second loops.
        handler.removeCallbacks(progressRunnable)
        handler.post(progressRunnable)
    }

    private object CacheFactory : () -> t {
        override fun invoke(): t =
                t(File(App.instance().cacheDir, "AudioCache"), r(10L * 1024 * 1024))

    }

    private val simpleCacheInstance: t get() = cacheLazy.value

    private fun prepareSource(url: String) {
        currentUrl = url
        // Any url starting with "http", including "https", goes through the shared disk cache;
        // every other url uses the other factory.
        val dataSourceFactory: o.a = if (url.startsWith("http"))
            f.h.a.a.a1.q0.f(
                    simpleCacheInstance,
                    f.h.a.a.q0.a.c(
                            NetworkConfig.downloadClient,
                            NetworkConfig.userAgent,
                            f.h.a.a.a1.t()
                    )
            ) else f.h.a.a.a1.b0()


        val eventLogger = c0.d(dataSourceFactory)
                .b(Uri.parse(url))

        player.e0(eventLogger)

    }

    fun togglePlayback(url: String) {
        // When player.p() is true, pause() runs whatever the url, so a different url only starts
        // on the next call.
        if (player.p()) {
            pause()
        } else {
            play(url)
        }
    }

    fun reset() {
        pause()
        player.seekTo(0)
        // The url is emptied, but max and buffered are kept from the last tick.
        this.currentProgress = ProgressEvent("", 0, currentProgress.max, currentProgress.buffered)
        callback.post(currentProgress)
        // ResetEvent is posted before currentUrl is cleared, so listeners receive the url that was
        // reset.
        callback.post(ResetEvent(currentUrl))
        this.currentUrl = ""
    }

    // Duration of a media file in milliseconds, 0 if it cannot be read
    fun getFileDuration(file: File): Long {
        var duration = 0L
        try {
            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(file.path)
            val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // A missing duration parses as 0, and any failure is caught, so the result is 0.
            duration = Integer.parseInt(durationStr ?: "0").toLong() //毫秒
            mmr.release()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return duration
    }


    fun getProgressFor(url: String):ProgressEvent = when {
        ((currentUrl.isNotEmpty()) && currentUrl == url) -> {
            this.currentProgress
        }
        else -> ProgressEvent("", 0, 0, 0)
    }


    /**
     * For example, 125000 ms gives "02:05"; minutes are not capped, so 3725000 ms gives "62:05".
     */
    fun formatTime(millisecond: Long): String {
        val seconds = millisecond / 1000
        val minutes = (seconds / 60).toInt()
        val secondsInMinute = (seconds % 60).toInt()
        return padTwoDigits(minutes) + ":" + padTwoDigits(secondsInMinute)
    }


    fun isPlayingUrl(url: String): Boolean {
        // An empty currentUrl never matches, even when url is empty too.
        return currentUrl.isNotEmpty() && currentUrl == url && playing
    }


    fun log(s: String) {
        Log.i("AudioPlayUtil", s)
    }

    fun pause() {
        playing = false
        player.Q(false)
        callback.post(
                StopEvent(
                        currentUrl
                )
        )

    }

    fun seekTo3(positionMs: Long) {
        player.seekTo(positionMs)
    }

    fun play(url: String) {
        // The same url resumes from the current position without preparing the source again.
        if (currentUrl != url) {
            // The old track is reset first, so its ResetEvent still carries the old url before
            // currentUrl is replaced.
            reset();
            prepareSource(url)
        }
        playing = true
        player.Q(true)
        startProgressUpdates()
        callback.post(PlayEvent(url))
    }



    companion object {

        /**
         * Being in the companion object, this one lazy cache is shared by every AudioPlayer and
         * built on first use.
         */
        private val cacheLazy = lazy(CacheFactory)


    }


}
