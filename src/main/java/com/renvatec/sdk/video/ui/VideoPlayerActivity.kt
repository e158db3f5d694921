/*
 * Opens a full video playback screen. start() puts the video id, preview string and autoplay flag
 * into the launch Intent. onCreate reads them back and passes them to a VideoPlayFragment, which
 * it places in the layout's fl_fragment container.
 */
package com.renvatec.sdk.video.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.ui.base.BaseActivity
import com.renvatec.sdk.video.R
import app.video.player.VideoPlayFragment

class VideoPlayerActivity : BaseActivity() {
    companion object {
        private const val EXTRA_VIDEO_ID = "intent_videoId"

        private const val EXTRA_PREVIEW = "intent_preview"

        private const val EXTRA_START_PLAY = "intent_startPlay"

        fun start(context: Context, videoId: String, preview: String = "", startPlay: Boolean = false) {
            val intent = Intent(context, VideoPlayerActivity::class.java)
                    .putExtra(EXTRA_VIDEO_ID, videoId)
                    .putExtra(EXTRA_PREVIEW, preview)
                    .putExtra(EXTRA_START_PLAY, startPlay)
                    .apply {
                        // Assigning flags replaces any earlier flags on the Intent. NEW_TASK lets
                        // start() be called from a Context that is not an Activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
            context.startActivity(intent)
        }
    }

    /**
     * A missing extra becomes an empty string, so the fragment never receives null.
     */
    private val videoId: String by lazy { intent.getStringExtra(EXTRA_VIDEO_ID) ?: "" }

    private val preview: String by lazy { intent.getStringExtra(EXTRA_PREVIEW) ?: "" }

    private val startPlay: Boolean by lazy { intent.getBooleanExtra(EXTRA_START_PLAY, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hx_sdk_video_video_player_activity)
        val fragment = VideoPlayFragment.newInstance(videoId, preview, startPlay)
        // Nothing checks savedInstanceState, so on every recreation the restored fragment is
        // replaced by a new one built from the same extras.
        supportFragmentManager.beginTransaction().replace(R.id.fl_fragment, fragment).commit()
    }
}
