/*
 * Toggles the shared AudioPlayer for the view's current url: pauses when that url is playing,
 * otherwise starts it.
 */
package com.talraro.renvatec.japan.ui.circle.classes.audio

import android.view.View

import app.ui.fifty.AudioPlayer as AudioPlayUtil

class PlayButtonClickListener(val audioView: AudioPlayLargeView) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (AudioPlayUtil.isPlaying(audioView.url)) {
            AudioPlayUtil.pause()
        } else {
            AudioPlayUtil.play(audioView.url)
        }
    }
}
