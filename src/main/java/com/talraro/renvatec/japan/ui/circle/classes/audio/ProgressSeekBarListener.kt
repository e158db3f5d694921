/*
 * Handles seek-bar events for an AudioPlayLargeView. During a drag it raises isDragProgress so
 * player updates leave the bar alone; on release it clears the flag and seeks the player, or snaps
 * the bar to zero when another clip is playing.
 */
package com.talraro.renvatec.japan.ui.circle.classes.audio

import android.widget.SeekBar

import app.ui.fifty.AudioPlayer as AudioPlayUtil

import kotlinx.android.synthetic.main.classes_audio_play_large_view.view.*

class ProgressSeekBarListener(val audioView: AudioPlayLargeView) : SeekBar.OnSeekBarChangeListener {
    // Runs for programmatic changes from setProgress as well as drags; fromUser is not checked.
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (AudioPlayUtil.getPlayingUrl() == audioView.url) {
            seekBar?.let {
                audioView.tv_time.text = AudioPlayUtil.formatTime(it.progress.toLong())
                audioView.tv_all_time.text = AudioPlayUtil.formatTime(it.max.toLong())
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        audioView.isDragProgress = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        audioView.isDragProgress = false
        seekBar?.let {
            if (AudioPlayUtil.getPlayingUrl() == audioView.url) {
                AudioPlayUtil.seekTo(it.progress)

            } else {
                if (it.progress != 0) it.progress = 0
            }
        }
    }
}
