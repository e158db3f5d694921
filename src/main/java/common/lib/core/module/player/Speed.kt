/*
 * Immutable playback speed with its selected flag, read through accessors.
 */
package common.lib.core.module.player

/**
 * 倍速
 */
class Speed(private val speed: Float, private val selected: Boolean) {
    fun speed() = speed

    fun isSelected() = selected
}
