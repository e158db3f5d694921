package app.circle.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A user who liked a circle post (CirclePost.likeBeans, sent along in PostActionReceiver.sendLikes). */
class LikeBean : Serializable {
    @SerializedName("userId")
    var userId: Int = 0
}
