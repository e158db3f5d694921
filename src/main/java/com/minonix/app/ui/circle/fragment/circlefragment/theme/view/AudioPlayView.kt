/*
 * A tappable voice chip that plays or stops one URL through AudioPlayer and mirrors its play
 * state. update sets the URL and a duration in milliseconds, then redraws the label and icon.
 * While the view is attached, a play-state broadcast drives the icon animation.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.theme.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.ui.fifty.AudioPlayer
import com.minonix.app.R
import kotlinx.android.synthetic.main.audio_play_view.view.*

/**
 * 点击播放语音view
 */
class AudioPlayView(context: Context, val attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.audio_play_view, this)
        // Index 0 is the first attribute of the AudioPlayView styleable; when it is unset, the
        // default background drawable is used. The typed array is recycled once it has been read.
        val a = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayView)
        val leftResId = a.getResourceId(0, R.drawable.audio_play_view_background)
        ll_background.setBackgroundResource(leftResId)
        a.recycle()
        tv_audio_time.text = "0\""
        setOnClickListener {
            // Until update is called the URL is empty, so clicks are ignored.
            if (url.isNotEmpty()) {
                if (AudioPlayer.isPlaying(url))
                    stop()
                else
                    start()
            }
        }
    }

    // The lambda rereads url on every call, so the broadcast follows later update calls. State 2
    // starts the animation, states 0 and 3 stop it, and any other value leaves it unchanged.
    private val audioPlayBroadcast: AudioPlayer.AudioPlayBroadcast = AudioPlayer.AudioPlayBroadcast { url }.apply {
        setPlayStateListener {
            when (it) {
                2 -> startSoundAnim()
                0, 3 -> stopSoundAnim()
                else -> Unit
            }
        }
    }

    private var url: String = ""
    private var time: Long = 0L


    private fun startSoundAnim() {
        iv_audio.setImageResource(R.drawable.play_icon_0)
        val drawable = iv_audio.drawable
        if (drawable is AnimationDrawable) {
            drawable.start()
        }
    }

    private fun stopSoundAnim() {
        val drawable = iv_audio.drawable
        if (drawable is AnimationDrawable) {
            drawable.stop()
        }
        iv_audio.setImageResource(R.drawable.play_icon_1)
    }

    private fun updateAudio() {
        // Integer division truncates, so 65999 ms is shown as 65".
        tv_audio_time.text = (time / 1000).toString() + "\""
        iv_audio.visibility = View.VISIBLE
        pb_audio.visibility = View.INVISIBLE
        if (AudioPlayer.isPlaying(url)) {
            startSoundAnim()
        } else {
            stopSoundAnim()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Syncs the icon on reattach, since playback may have changed while no broadcast was
        // registered.
        updateAudio()
        audioPlayBroadcast.register(context)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        audioPlayBroadcast.unregister(context)
    }


    fun start() {
        AudioPlayer.play(url)
    }

    fun stop() {
        // No URL is passed, so this call is not limited to this view's URL.
        AudioPlayer.stop()
    }

    fun update(url: String, time: Long) {
        this.url = url
        this.time = time
        updateAudio()
    }

}
