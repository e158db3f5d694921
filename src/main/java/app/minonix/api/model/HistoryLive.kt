package app.minonix.api.model

import java.io.Serializable

class HistoryLive(
    val videoId: String = "",
    val name: String = "",
    val time: String = "",
    val cover: String = ""
) : Serializable
