package app.player

import java.io.Serializable

data class VideoInfo(val videoId: String, val preview: String = "") : Serializable
