/*
 * Plays one video full screen in a loop, with its location passed in as an intent extra by start.
 * onCreate sets up the window, sends touches on the player view to a gesture detector, and calls
 * playWithNetworkCheck. That method builds a file-backed media source and prepares the player,
 * either at once on Wi-Fi or after the user agrees in a dialog. The player is created lazily on
 * first access and attached to the PlayerView. Pause, resume and release reach it only through
 * that view, so they do nothing until it exists.
 */
package com.minonix.app.ui.circle.fragment.video

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import app.media.picker.NetworkUtils
import app.media.picker.PermissionHelper
import app.ui.base.BaseActivity
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.minonix.app.R

class SmallVideoPlayActivity : BaseActivity() {

    companion object {

        /**
         * Puts the string under URL_EXTRA, where urlLazy reads it back once the new screen needs
         * it.
         */
        fun start(activity: Activity, url: String) {

            val intent = Intent(activity, SmallVideoPlayActivity::class.java)
            intent.putExtra(URL_EXTRA, url)
            activity.startActivity(intent)
        }

        private const val URL_EXTRA = "intent_url"


    }

    /**
     * Read once, on first access of url, from the intent that launched this screen.
     */
    private val urlLazy by lazy {
        intent.getStringExtra(URL_EXTRA)
    }

    /**
     * Built on the first player error and reused after that; both its button and cancelling it
     * leave the screen.
     */
    private val errorDialogLazy by lazy {
        AlertDialog.Builder(this).setMessage("视频出错了！").setPositiveButton("返回") { _, _ ->
            this@SmallVideoPlayActivity.onBackPressed()
        }.setCancelable(true).setOnCancelListener { this@SmallVideoPlayActivity.onBackPressed() }.create()
    }

    /**
     * Created on the first read of player; createPlayer looks up the PlayerView, so this must not
     * happen before setContentView.
     */
    private val playerLazy by lazy {
        createPlayer()
    }

    private val gestureDetectorLazy by lazy {
        GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {

            override fun onLongPress(e: MotionEvent?) {

                // The positive button requests write-storage permission; when PermissionHelper
                // reports false the listener returns, otherwise checkStoragePermission makes the
                // same request again.
                val dialog = AlertDialog.Builder(this@SmallVideoPlayActivity).setTitle("保存").setMessage("是否保存视频？").setPositiveButton("是", DialogInterface.OnClickListener { di: DialogInterface, which: Int ->
                    if (!PermissionHelper(this@SmallVideoPlayActivity).requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        return@OnClickListener
                    }
                    checkStoragePermission()
                }).setNegativeButton("否", null).create()
                dialog.show()
            }

            // Any single tap closes the screen, and returning true marks the tap as handled.
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                this@SmallVideoPlayActivity.onBackPressed()
                return true
            }
        })
    }

    private fun checkStoragePermission() {
        if (!PermissionHelper(this).requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            return
        }
    }


    private fun playWithNetworkCheck() {

        // Building the source does not touch the player, so no player exists yet while the dialog
        // below is waiting for an answer.
        val mediaSource = buildMediaSource()

        // On Wi-Fi playback starts without asking; otherwise the message depends on whether any
        // network is available.
        if (NetworkUtils.isWifiNetwork(this)) {
            player.prepare(mediaSource)
            // Works only because the line above created the player and attached it to the
            // PlayerView that resumePlayback reads.
            resumePlayback()
        } else {
            AlertDialog.Builder(this).setMessage(if (NetworkUtils.isNetworkAvailable(this)) "当前没有连接WiFi，是否播放？" else "没有连接到网络，是否播放？").setPositiveButton("是") { dialog, _ ->
                player.prepare(mediaSource)
                resumePlayback()

            }.setNegativeButton("否") { _, _ ->
                this@SmallVideoPlayActivity.onBackPressed()
            }.setCancelable(true).setOnCancelListener { this@SmallVideoPlayActivity.onBackPressed() }.show()
        }
    }

    /**
     * Goes through the view's player, so it does nothing while no player has been attached.
     */
    private fun pausePlayback() {
        findViewById<PlayerView>(R.id.playerView).player?.playWhenReady = false
    }

    private fun resumePlayback() {
        findViewById<PlayerView>(R.id.playerView).player?.playWhenReady = true
    }

    private fun buildMediaSource(): ExtractorMediaSource {
        // FileDataSourceFactory reads the parsed URI as a local file, so url is expected to be a
        // path such as one under app storage.
        return ExtractorMediaSource.Factory(FileDataSourceFactory()).createMediaSource(Uri.parse(url));
    }

    private fun createPlayer(): SimpleExoPlayer {
        val bandwidthMeter = DefaultBandwidthMeter()
        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(trackSelectionFactory)
        // Default parameters, with AdaptiveTrackSelection used to pick among the tracks.
        trackSelector.parameters = DefaultTrackSelector.ParametersBuilder().build()
        val player = ExoPlayerFactory
                .newSimpleInstance(this, DefaultRenderersFactory(this), trackSelector, DefaultLoadControl())
        // Attaching here is what lets pausePlayback, resumePlayback and onDestroy reach the player
        // without holding it directly.
        findViewById<PlayerView>(R.id.playerView).player = player
        player.addListener(object : Player.EventListener {

            override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
                Log.i("PlayerEventListener", "onTimelineChanged")
            }

            override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
                Log.i("PlayerEventListener", "onTracksChanged")
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
                Log.i("PlayerEventListener", "onPlaybackParametersChanged")
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                Log.i("PlayerEventListener", "onLoadingChanged:" + isLoading)
            }

            override fun onPositionDiscontinuity(reason: Int) {
                Log.i("PlayerEventListener", "onPositionDiscontinuity")
            }

            // Prints the error's stack trace, then shows the shared error dialog; leaving the
            // screen is left to that dialog.
            override fun onPlayerError(error: ExoPlaybackException?) {
                Log.i("PlayerEventListener", "onPlayerError")
                error?.printStackTrace()
                errorDialog.show()
            }

            override fun onSeekProcessed() {
                Log.i("PlayerEventListener", "onSeekProcessed")
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
                Log.i("PlayerEventListener", "onRepeatModeChanged")
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                Log.i("PlayerEventListener", "onShuffleModeEnabledChanged")
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                Log.i("PlayerEventListener", "onPlayerStateChanged:" + playWhenReady + "," + playbackState)
                // The spinner shows only while buffering; idle, ready and ended all hide it.
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                    }
                    else -> {
                        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE
                    }
                }
            }
        })
        // Loops the single video so it starts again after each end.
        player.repeatMode = Player.REPEAT_MODE_ONE
        return player
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.small_video_play_activity)
        // Hides the status bar; on KitKat and later the navigation bar is also made translucent.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Clears only the light-navigation-bar bit and keeps the other visibility flags, so
            // the navigation icons are drawn light over the video.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv();
        }
        // Returning true consumes every touch, so the PlayerView's own handling never sees it and
        // only the gesture detector acts.
        findViewById<PlayerView>(R.id.playerView).setOnTouchListener { view, event ->
            gestureDetector.onTouchEvent(event)
            true
        }
        // Stays hidden until the player reports buffering.
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.INVISIBLE
        playWithNetworkCheck()
    }

    override fun onDestroy() {
        super.onDestroy()
        // If the user declined playback, no player was ever attached and this call does nothing.
        findViewById<PlayerView>(R.id.playerView).player?.release()
    }


    override fun onPause() {
        super.onPause()
        // Stops playback while the screen is in the background, keeping the current position.
        pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, when the player may not yet exist, and then does
        // nothing.
        resumePlayback()
    }

    /**
     * These getters let the rest of the class use the lazy values by short names.
     */
    private val gestureDetector: GestureDetector get() = gestureDetectorLazy

    private val player: SimpleExoPlayer get() = playerLazy

    private val errorDialog get() = errorDialogLazy

    private val url get() = urlLazy
}
