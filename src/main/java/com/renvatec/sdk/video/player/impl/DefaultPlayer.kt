/*
 * Plays one VideoInfo on a single MediaPlayer and reports back only through the constructor
 * callbacks. play() prepares lazily with prepareAsync, and the prepared listener then starts
 * playback. The prepared and preparing flags make play, pause and seek skip MediaPlayer calls that
 * are not valid in the current phase. A main-thread handler polls progress while playing.
 * release() is final, and the instance must not be used after it.
 */
package com.renvatec.sdk.video.player.impl

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Surface
import app.player.PlayState
import app.player.VideoInfo
import com.renvatec.sdk.video.player.BasePlayer
import common.lib.core.module.player.VideoSize
import common.lib.core.module.player.Speed
import common.lib.core.module.player.PlayPosition

/**
 * MediaPlayer 播放 videoInfo.videoId 指向的地址
 */
class DefaultPlayer(
    private val videoInfo: VideoInfo,
    private val stateCallback: (PlayState, String, VideoInfo) -> Unit,
    private val videoSizeCallback: (VideoSize) -> Unit,
    private val positionCallback: (PlayPosition) -> Unit,
    private val completionCallback: (VideoInfo) -> Unit,
    private val speedCallback: (List<Speed>) -> Unit,
    private val context: Context
) : BasePlayer {
    /**
     * The speeds offered, and speedList marks only the current one. At a speed of 1.5, only the
     * 1.5 entry is selected.
     */
    private val speeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    private val mediaPlayer = MediaPlayer()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Mirrors the last state passed to updateState.
     */
    private var state = PlayState.stop
    private var speed = 1f
    /**
     * True from the prepared callback until stop() or an error.
     */
    private var prepared = false
    /**
     * True while prepareAsync is pending, so repeated play() calls do not prepare twice.
     */
    private var preparing = false

    // 播放中每 500ms 报告一次进度
    private val positionTask = object : Runnable {
        override fun run() {
            reportPosition(mediaPlayer.currentPosition.toLong())
            // The task reschedules itself only while playing, so after a pause or the end it stops
            // after one last report.
            if (mediaPlayer.isPlaying) {
                handler.postDelayed(this, 500)
            }
        }
    }

    init {
        mediaPlayer.setOnPreparedListener {
            preparing = false
            prepared = true
            // A single play() is enough, because playback begins as soon as preparation finishes.
            start()
        }
        mediaPlayer.setOnVideoSizeChangedListener { _, width, height ->
            videoSizeCallback(VideoSize(width, height))
        }
        mediaPlayer.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> updateState(PlayState.loading)
                // Play is reported only if the player is still running, otherwise the state stays
                // loading.
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> if (mediaPlayer.isPlaying) updateState(PlayState.play)
            }
            false
        }
        mediaPlayer.setOnCompletionListener {
            handler.removeCallbacks(positionTask)
            // Reports the full duration, so progress ends exactly at the end.
            reportPosition(mediaPlayer.duration.toLong())
            updateState(PlayState.stop)
            completionCallback(videoInfo)
        }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            handler.removeCallbacks(positionTask)
            prepared = false
            preparing = false
            updateState(PlayState.error, "播放失败($what,$extra)")
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
        // The speed list is emitted once at construction, before any play().
        speedCallback(speedList())
    }

    override fun getVideo() = videoInfo

    override fun getState() = state

    /**
     * Stays false until preparation has finished.
     */
    override fun isPlaying() = prepared && mediaPlayer.isPlaying

    override fun play() {
        if (prepared) {
            start()
        } else if (!preparing) {
            preparing = true
            updateState(PlayState.loading)
            try {
                // reset() returns the player to idle, so a new data source can be set after stop()
                // or an error.
                mediaPlayer.reset()
                mediaPlayer.setDataSource(context, Uri.parse(videoInfo.videoId))
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                // A synchronous failure clears preparing, so a later play() can try again.
                preparing = false
                updateState(PlayState.error, e.message ?: "")
            }
        }
    }

    override fun pause() {
        if (isPlaying()) {
            mediaPlayer.pause()
            handler.removeCallbacks(positionTask)
            updateState(PlayState.pause)
        }
    }

    override fun stop() {
        handler.removeCallbacks(positionTask)
        if (prepared) {
            // The player is stopped only once prepared, and clearing prepared makes the next
            // play() prepare again from reset.
            mediaPlayer.stop()
        }
        prepared = false
        preparing = false
        updateState(PlayState.stop)
    }

    override fun release() {
        handler.removeCallbacks(positionTask)
        mediaPlayer.release()
    }

    override fun seek(position: Long) {
        if (prepared) {
            mediaPlayer.seekTo(position.toInt())
            // Reports the new position at once, without waiting for the next poll.
            reportPosition(position)
        }
    }

    override fun setSurface(surface: Surface) {
        mediaPlayer.setSurface(surface)
    }

    override fun setSpeed(speed: Float) {
        this.speed = speed
        // A paused MediaPlayer would start again on a new speed, so it is applied on the next start.
        if (isPlaying()) {
            applySpeed()
        }
        // Every change re-emits the list, so the selection follows the new speed.
        speedCallback(speedList())
    }

    private fun start() {
        mediaPlayer.start()
        applySpeed()
        updateState(PlayState.play)
        // Removing any pending task first keeps a single polling loop running.
        handler.removeCallbacks(positionTask)
        handler.post(positionTask)
    }

    private fun applySpeed() {
        // PlaybackParams needs API 23; below that the speed is stored but never applied.
        if (Build.VERSION.SDK_INT >= 23) {
            mediaPlayer.playbackParams = PlaybackParams().setSpeed(speed)
        }
    }

    private fun speedList() = speeds.map { Speed(it, it == speed) }

    private fun reportPosition(position: Long) {
        // Every position report also carries the current duration.
        positionCallback(PlayPosition(position, mediaPlayer.duration.toLong()))
    }

    private fun updateState(state: PlayState, msg: String = "") {
        this.state = state
        stateCallback(state, msg, videoInfo)
    }
}
