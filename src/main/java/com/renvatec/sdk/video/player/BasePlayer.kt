/*
 * A player contract with state queries, transport controls, an output surface and a playback
 * speed.
 */
package com.renvatec.sdk.video.player

import android.view.Surface
import app.player.PlayState
import app.player.VideoInfo

interface BasePlayer {
    fun getVideo(): VideoInfo

    fun getState(): PlayState

    fun isPlaying(): Boolean

    fun play()

    fun pause()

    fun stop()

    fun release()

    fun seek(position: Long)

    fun setSurface(surface: Surface)

    fun setSpeed(speed: Float)
}
