/*
 * Receives player updates: state with a message, video size, speed choices, position, hints, and
 * the Player itself.
 */
package common.lib.core.module.player

import app.player.PlayState
import com.renvatec.sdk.video.player.Player

/**
 * 播放器界面
 */
interface IPlayerUI {
    fun setState(state: PlayState, msg: String)

    fun setVideoSize(size: VideoSize)

    fun speedList(speedList: List<Speed>)

    fun setPosition(position: PlayPosition)

    fun showHint(text: String)

    fun setPlayer(player: Player)
}
