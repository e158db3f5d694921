/*
 * Gson maps the server's JSON onto these Serializable classes through the keys in their
 * @SerializedName annotations. Several keys differ from the property names, so a property can be
 * renamed freely but a key cannot. Each class has a no-argument constructor, so a key missing from
 * the reply leaves the property's initial value: 0, an empty string, an empty list or null. Being
 * Serializable, a whole record can be passed in a Bundle.
 */
package app.classwork.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Class-ring records answered by CircleRepository; their fields are added as screens read them. */
class AnswerDetail : Serializable {
    @SerializedName("id") var id: Int = 0
    @SerializedName("studentName") var studentName: String = ""
    @SerializedName("imageUrl") var imageUrl: String = ""
    @SerializedName("answerText") var answerText: String = ""
    @SerializedName("taskOther") var taskOther: ArrayList<String> = ArrayList()
    @SerializedName("clockTime") var clockTime: String = ""
    /**
     * Filled from the JSON key dianzanNum, and the code refers to it only as likeCount.
     */
    @SerializedName("dianzanNum") var likeCount: Int = 0
    @SerializedName("isDianzan") var likeStatus: Int = 0
    @SerializedName("isSelf") var isSelf: Int = 0
    @SerializedName("commentList") var commentList: ArrayList<app.comment.model.Comment> = ArrayList()

    /** Comment types (sent as "state"): 1 picture, 2 voice, 3 video. */
    companion object {
        // These are Int constants, but ClassInfo.mediaType is a String, so comparing the two needs
        // a conversion such as mediaType.toIntOrNull().
        const val typePicture = 1
        const val typeVoice = 2
        const val typeVideo = 3
    }
}

class ClassInfo : Serializable {
    @SerializedName("id") var id: Int = 0
    @SerializedName("members") var members: ArrayList<Member> = ArrayList()
    @SerializedName("description") var description: String? = null
    /** "1" pictures, "2" audio, "3" video. */
    @SerializedName("mediaType") var mediaType: String = ""
    @SerializedName("pictures") var pictures: ArrayList<String> = ArrayList()
    @SerializedName("audioUrl") var audioUrl: String = ""
    @SerializedName("audioDuration") var duration: Long = 0
    @SerializedName("previewUrl") var previewUrl: String = ""
    @SerializedName("videoEncryption") var videoEncryption: String = ""
    @SerializedName("videoUrl") var videoUrl: String = ""

    /**
     * Maps the reply keys imageUrl and nickname onto avatarUrl and name.
     */
    class Member : Serializable {
        @SerializedName("imageUrl") var avatarUrl: String = ""
        @SerializedName("nickname") var name: String = ""
    }
}

class ClassTaskItem : Serializable

class ClockItem : Serializable {
    @SerializedName("id") var id: Int = 0
    @SerializedName("name") var name: String = ""
}

class SaveAnswerResult : Serializable {
    @SerializedName("pic") var pic: String? = null
}

class WechatClassTask : Serializable

class ClassTaskTime : Serializable
