/*
 * Holds one circle post parsed by Gson, with each JSON key bound through SerializedName, and keeps
 * the like count in step with the like list through updateLikes.
 */
package app.circle.model

import app.common.AppConfig
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implements Serializable for Java serialization, and with its no-arg constructor, field defaults
 * stay in place when a key is missing from the JSON.
 */
class CirclePost : Serializable {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("ringId")
    var ringId: Int = 0
    @SerializedName("templetType")
    var templetType: Int = 0
    @SerializedName("stuId")
    var stuId: Int = 0
    @SerializedName("videoStatus")
    var videoStatus: Int = 0
    @SerializedName("commentNum")
    var commentNum: Int = 0
    /**
     * Also overwritten by updateLikes with the size of the list it receives.
     */
    @SerializedName("dianzanNum")
    var likeNum: Int = 0
    @SerializedName("dianzanStutus")
    var likeStatus: Int = 0
    @SerializedName("isFollow")
    var isFollow: Boolean = false
    @SerializedName("isCollect")
    var isCollect: Boolean = false
    @SerializedName("voiceSize")
    var voiceSize: Long = 0

    @SerializedName("ringName")
    var ringName: String = ""
    @SerializedName("stuIcon")
    var stuIcon: String = ""
    @SerializedName("stuName")
    var stuName: String = ""
    @SerializedName("createTime")
    var createTime: String = ""

    @SerializedName("content")
    var content: String = ""

    @SerializedName("pictureList")
    var pictureList: ArrayList<String> = ArrayList<String>()

    @SerializedName("video")
    var video: String = ""

    @SerializedName("voice")
    var voice: String = ""

    /**
     * Kept as a String, unlike the Boolean isFollow.
     */
    @SerializedName("isOneself")
    var isOneself: String = ""

    @SerializedName("videoId")
    var videoId: String = ""

    // The raw stored value is passed through the app-wide converter on every read
    @SerializedName("frame")
    var frame: String = ""
        get() = AppConfig.resolveUrl(field)

    @SerializedName("comments")
    var comments: ArrayList<CommentBean> = ArrayList()

    @SerializedName("dianzanList")
    var likeBeans: ArrayList<LikeBean> = ArrayList()

    /**
     * Sets likeNum to the list size, then refills likeBeans in place, so the same list object is
     * kept; passing three likes gives likeNum 3 and exactly those three entries.
     */
    fun updateLikes(likes: List<LikeBean>) {
        likeNum = likes.size
        likeBeans.clear()
        likeBeans.addAll(likes)
    }

}
