/*
 * A video record with its play position, duration and times. Numbers default to 0 and strings to
 * empty.
 */
package app.minonix.api.model

import java.io.Serializable

/**
 * 观看记录.
 */
class VideoRecord : Serializable {
    var id: Int = 0
    var videoId: String = ""
    var videoUrl: String = ""
    var videoTitle: String = ""
    var title: String = ""
    var coverUrl: String = ""
    var duration: Int = 0
    var playPosition: Int = 0
    var watchTime: String = ""
    var createTime: String = ""
}
