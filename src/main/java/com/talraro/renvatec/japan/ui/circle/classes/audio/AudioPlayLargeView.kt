/*
 * A custom FrameLayout that shows one audio clip's play button, seek bar and elapsed and total
 * time, and drives the shared AudioPlayer through small listener classes. Each constructor
 * inflates the layout, attaches click and seek-bar listeners outside edit mode, and builds an
 * AudioPlayBroadcast whose play-state and progress callbacks update the icon and bar. The
 * broadcast is registered on attach and unregistered on detach, so callbacks reach the view only
 * while it is in a window. update() sets the clip; if the player is already on that url the view
 * copies its state, otherwise it resets to zero.
 */
package com.talraro.renvatec.japan.ui.circle.classes.audio

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.renvatec.sdk.circle.R

import app.common.AppConfig
import app.ui.fifty.AudioPlayer as AudioPlayUtil

import kotlinx.android.synthetic.main.classes_audio_play_large_view.view.*

class AudioPlayLargeView : FrameLayout {
    var url = "http://mpge.5nd.com/2018/2018-3-23/74521/1.mp3"
    var time = 0L
    // Given a UrlProvider, which reads url on every call, so a later update() is seen without
    // rebuilding the broadcast.
    val audioPlayBroadcast: AudioPlayUtil.AudioPlayBroadcast

    constructor(context: Context) : super(context) {
        View.inflate(this.context, R.layout.classes_audio_play_large_view, this)
        if (!isInEditMode) {
            // Setting any click listener makes the view clickable, so taps on its empty area are
            // consumed here rather than passed to the parent.
            setOnClickListener(NoOpClickListener)
            btn_play.setOnClickListener(PlayButtonClickListener(this))
            seekBar.setOnSeekBarChangeListener(ProgressSeekBarListener(this))
        }
        audioPlayBroadcast = AudioPlayUtil.AudioPlayBroadcast(UrlProvider(this)).apply {
            // Any other state leaves the icon unchanged
            setPlayStateListener { playState ->
                when (playState) {
                    0 -> {
                        // States 0 and 3 show audio_play_icon_1, state 2 shows audio_play_icon_0.
                        setPlayIcon(false)
                    }
                    2 -> {
                        setPlayIcon(true)
                    }
                    3 -> {
                        setPlayIcon(false)
                    }
                }
            }
            setOnProgressChanged { setProgress(it) }
        }
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        View.inflate(this.context, R.layout.classes_audio_play_large_view, this)
        if (!isInEditMode) {
            setOnClickListener(NoOpClickListener)
            btn_play.setOnClickListener(PlayButtonClickListener(this))
            seekBar.setOnSeekBarChangeListener(ProgressSeekBarListener(this))
        }
        audioPlayBroadcast = AudioPlayUtil.AudioPlayBroadcast(UrlProvider(this)).apply {
            // Any other state leaves the icon unchanged
            setPlayStateListener { playState ->
                when (playState) {
                    0 -> {
                        setPlayIcon(false)
                    }
                    2 -> {
                        setPlayIcon(true)
                    }
                    3 -> {
                        setPlayIcon(false)
                    }
                }
            }
            setOnProgressChanged { setProgress(it) }
        }
    }

    private fun setPlayIcon(isPlay: Boolean) {
        if (isPlay) {
            btn_play.setImageResource(R.drawable.audio_play_icon_0)
        } else {
            btn_play.setImageResource(R.drawable.audio_play_icon_1)
        }
    }

    // Raised by ProgressSeekBarListener while the user drags the thumb; setProgress then returns
    // early so player updates do not pull the thumb away.
    var isDragProgress = false
    private fun setProgress(progress: AudioPlayUtil.Progress) {
        if (isDragProgress) return
        // max is set before progress so a position larger than the old max is not clamped.
        seekBar.max = progress.duration.toInt()
        seekBar.progress = progress.position.toInt()
        seekBar.secondaryProgress = progress.bufferedPosition.toInt()
        tv_time.text = AudioPlayUtil.formatTime(progress.position)
        tv_all_time.text = AudioPlayUtil.formatTime(progress.duration)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        audioPlayBroadcast.register(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        audioPlayBroadcast.unregister(context)
    }

    fun update(url: String, time: Long) {
        if (url.contains("http://")) {
            this.url = url
        } else {
            this.url = AppConfig.resolveUrl(url)
        }
        Log.d("ljf", "url" + this.url)
        this.time = time
        // Only when the shared player is on this exact url does the view mirror its live play
        // state and progress.
        if (AudioPlayUtil.getPlayingUrl() == this.url) {
            setPlayIcon(AudioPlayUtil.isPlaying(this.url))
            setProgress(AudioPlayUtil.getProgress(this.url))
        } else {
            seekBar.progress = 0
            seekBar.secondaryProgress = 0
            tv_time.text = "00:00"
            // The total time comes from the time argument, since the player holds no progress for
            // this clip.
            tv_all_time.text = AudioPlayUtil.formatTime(time)
            setPlayIcon(false)
        }
    }
}
