/*
 * Inflates the control bar under a kana. The play button runs whatever onPlay holds, and both the
 * clear button and pause reset the WriteView.
 */
package com.minonix.app.elnolix.ui.fifty.learn

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.fifty.api.model.LearnModels
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.WriteView

/** Under the kana: replay its sound, and a pad to write it on. */
class ControlView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * A no-op until WordView.setData replaces it with that view's playAudio.
     */
    var onPlay: () -> Unit = {}

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.fifty_learn_control_view, this, true)
        findViewById<TextView>(R.id.btn_play).setOnClickListener { onPlay() }
    }

    fun setData(data: LearnModels.LearnItem) {
        findViewById<TextView>(R.id.tv_name).text = data.name
        // The listener is set again on each setData call, replacing the previous one.
        findViewById<TextView>(R.id.btn_clear).setOnClickListener { findViewById<WriteView>(R.id.writeView).reset() }
    }

    fun pause() = findViewById<WriteView>(R.id.writeView).reset()
}
