package app.classwork.model

import com.google.gson.annotations.SerializedName

/** Unread message counts of the circle: comments, likes and notifications. */
class CommentCounts {
    @SerializedName("commentNum")
    var commentCount: Int = 0
    @SerializedName("dianzanNum")
    var likeCount: Int = 0
    @SerializedName("systemNum")
    var notificationCount: Int = 0
}
