/*
 * Names the five playback states, from loading to error.
 */
package app.player

enum class PlayState {
    loading, play, pause, stop, error
}
