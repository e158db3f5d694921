/*
 * Shows a kana and its roma text, and plays the kana's sound through AudioPlayer only while the
 * owner has marked the page as visible to the user.
 */
package com.minonix.app.elnolix.ui.fifty.learn

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import app.fifty.api.model.LearnModels
import app.ui.fifty.AudioPlayer
import app.zip.AudioUrlHelper
import com.minonix.app.R

/** The kana of one learn page; plays its sound while the page is the one shown. */
class WordView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var audioUrl = ""
    private var visibleToUser = false

    init {
        LayoutInflater.from(context).inflate(R.layout.fifty_learn_word_view, this, true)
    }

    fun setData(data: LearnModels.LearnItem, controlView: ControlView) {
        findViewById<TextView>(R.id.tv_kana).text = data.kana
        findViewById<TextView>(R.id.tv_roma).text = data.roma
        // The url is built from the item's name plus .mp3, so name "a" resolves fifty/a.mp3 on the
        // resource host.
        audioUrl = AudioUrlHelper.buildAudioUrl(data.name)
        controlView.onPlay = { playAudio() }
    }

    fun userVisible(visible: Boolean) {
        // Until the owner calls this with true, playAudio does nothing.
        visibleToUser = visible
    }

    fun playAudio() {
        if (visibleToUser && audioUrl.isNotEmpty()) AudioPlayer.play(audioUrl)
    }

    fun pause() = AudioPlayer.stop()
}
