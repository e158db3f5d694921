package app.api.learn.model

import java.io.Serializable

/** One lesson of a boutique group: type 2 is a video, type 3 a study plan. */
class GroupItem : Serializable {
    var name: String = ""
    var type: Int = 0
    var videoUrl: String = ""
    var videoId: Int = 0
    var lessonId: Int = 0
}
