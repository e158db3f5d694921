/*
 * Plays one video, passed in the launching intent, through a Player bound to the layout's
 * VideoPlayView. Launcher.start packs the VideoInfo as a Serializable extra. onCreate hands it to
 * the player as a one-item list and starts playback once the view is attached. The requested
 * orientation drives fullscreen on every configuration change, and finish rotates back to portrait
 * before it really closes.
 */
package com.minonix.app.elnolix.player.video

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import com.minonix.app.R
import com.renvatec.sdk.video.player.Player
import app.player.VideoInfo
import app.ui.base.BaseActivity

class VideoPlayerActivity : BaseActivity() {

    companion object Launcher {
        private const val videoInfoExtraKey = "intent_videoInfo"

        fun start(context: Context, videoInfo: VideoInfo) {
            Intent(context, VideoPlayerActivity::class.java)
                .putExtra(videoInfoExtraKey, videoInfo)
                .also { context.startActivity(it) }
        }
    }

    /**
     * Lazy, so the intent is read only once onCreate uses it; the cast throws if the extra is
     * absent or is not a VideoInfo.
     */
    private val videoInfo by lazy {
        intent.getSerializableExtra(videoInfoExtraKey) as VideoInfo
    }

    private val player = Player(this, null) {}

    private fun isPortrait() = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    // Back from landscape only rotates to portrait; the activity finishes from portrait.
    @SuppressLint("SourceLockedOrientationActivity")
    override fun finish() {
        if (isPortrait()) {
            super.finish()
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Any requested orientation other than portrait counts as fullscreen here, so the portrait
        // request made in finish() drops fullscreen once it applies.
        setFullscreen(!isPortrait())
        setLightStatusBar(false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_video_play_activity)

        setLightStatusBar(false)

        val videoView: VideoPlayView = findViewById(R.id.videoPlayView)
        player.setPlayerUI(videoView)

        player.setVideoList(listOf(videoInfo))

        // Posted so player.start() runs after onCreate returns and videoView is attached to the
        // window.
        videoView.post {
            player.start()
        }
    }



}
