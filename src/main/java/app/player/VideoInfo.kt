/*
 * Serializable video description in which only videoId has no default.
 */
package app.player

import java.io.Serializable

data class VideoInfo(val videoId: String, val preview: String = "", val title: String = "", val id: Int = 0, val mealId: Int = 0) : Serializable
