/*
 * Immutable pair of current position and duration, read through accessor functions.
 */
package common.lib.core.module.player

/**
 * 播放进度，单位毫秒
 */
class PlayPosition(private val currentPosition: Long, private val duration: Long) {
    fun currentPosition() = currentPosition

    fun duration() = duration
}
