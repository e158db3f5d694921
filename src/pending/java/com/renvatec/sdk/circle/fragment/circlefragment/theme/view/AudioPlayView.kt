/*
 * A clickable voice-clip view that shows the clip length in whole seconds and a speaker icon. The
 * icon animates while AudioPlayUtil reports this view's url as playing. update stores the url and
 * duration and redraws. A click toggles play or stop, but only once a url is set. A state
 * broadcast is registered on attach and unregistered on detach, and it drives the animation.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.theme.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.renvatec.sdk.circle.R
import com.zalrano.ui.fifty.AudioPlayUtil
import kotlinx.android.synthetic.main.audio_play_view.view.*

class AudioPlayView(context: Context, val attrs: AttributeSet? = null): FrameLayout(context, attrs) {

    // While this is empty, clicks are ignored.
    private var url: String = ""

    private var time: Long = 0L

    private val audioPlayBroadcast: AudioPlayUtil.AudioPlayBroadcast

    init {
        View.inflate(context, R.layout.audio_play_view, this)
        context.obtainStyledAttributes(attrs, R.styleable.AudioPlayView).run {
            // If the AudioPlayView_background attribute is missing, the default background
            // drawable is used.
            val drawup = getResourceId(R.styleable.AudioPlayView_background, R.drawable.audio_play_view_background)
            ll_background.setBackgroundResource(drawup)
            recycle()
        }
        // The view shows zero seconds until update supplies a duration.
        tv_audio_time.text = "0\""

        setOnClickListener {
            if (url.length > 0) {
                if (AudioPlayUtil.isPlaying(url)) {
                    stop()
                } else {
                    start()
                }
            }
        }
        // The lambda returns the url field each time it runs, so the broadcast follows later
        // update calls. State 2 starts the animation, states 3 and 0 stop it, and any other state
        // is ignored.
        audioPlayBroadcast = AudioPlayUtil.AudioPlayBroadcast { url }.apply {
            setStateListener { state ->
                when (state) {
                    2 -> startSoundAnim()
                    3 -> stopSoundAnim()
                    0 -> stopSoundAnim()
                }
            }
        }
    }

    fun update(url: String, time: Long) {
        this.url = url
        this.time = time
        updateAudio()
    }

    fun start() {
        AudioPlayUtil.play(url)
    }

    fun stop() {
        AudioPlayUtil.stop()
    }

    private fun startSoundAnim() {
        // The view only animates if play_icon_0 resolves to an AnimationDrawable; otherwise it
        // shows a static image.
        iv_audio.setImageResource(R.drawable.play_icon_0)
        val drawable = iv_audio.drawable
        if (drawable is AnimationDrawable) {
            drawable.start()
        }
    }

    private fun stopSoundAnim() {
        // The running animation is stopped before play_icon_1 replaces it.
        val drawable = iv_audio.drawable
        if (drawable is AnimationDrawable) {
            drawable.stop()
        }
        iv_audio.setImageResource(R.drawable.play_icon_1)
    }

    private fun updateAudio() {
        // Integer division truncates, so 2500 ms shows as 2".
        val second = time / 1000
        tv_audio_time.text = "$second\""
        iv_audio.visibility = View.VISIBLE
        pb_audio.visibility = View.INVISIBLE

        // This matches the icon to the current playback, which matters when the view is rebound or
        // reattached during playback.
        if (AudioPlayUtil.isPlaying(url)) {
            startSoundAnim()
        } else {
            stopSoundAnim()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // State broadcasts sent while the view was detached are missed, so the view is refreshed
        // before it listens again.
        updateAudio()
        audioPlayBroadcast.register(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        audioPlayBroadcast.unregister(context)
    }
}
