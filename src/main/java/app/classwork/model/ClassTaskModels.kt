package app.classwork.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Class-ring records answered by CircleRepository; their fields are added as screens read them. */
class AnswerDetail : Serializable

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

    class Member : Serializable {
        @SerializedName("imageUrl") var avatarUrl: String = ""
        @SerializedName("nickname") var name: String = ""
    }
}

class ClassTaskItem : Serializable

class ClockItem : Serializable

class SaveAnswerResult : Serializable

class WechatClassTask : Serializable

class ClassTaskTime : Serializable
