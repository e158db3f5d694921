/*
 * Holds one class-circle feed entry that Gson fills from JSON, with each field bound to its key by
 * @SerializedName and left at 0 or an empty string when that key is missing. The two image fields,
 * imageUrl and picture, pass their stored value through AppConfig.resolveUrl on every read, so
 * callers get the resolved address while the backing field keeps what was parsed. Being
 * Serializable, the whole entry can be handed around as one object.
 */
package app.classwork.model

import app.common.AppConfig
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 班级圈动态
 *
 */
class ClassDynamic : Serializable {
    /**
     * 动态id
     */
    @SerializedName("dynId")
    var dynId: Int = 0

    /**
     * 动态是否已经回复 （1是已经回复 0是未回复）
     */
    @SerializedName("isFeedBack")
    var isFeedBack: Int = 0
    /**
     动态是否已经阅读（1是已读 0是未读）
     */
    @SerializedName("identity")
    var identity: Int = 0
    /**
     * 动态类型 5-asker
     */
    @SerializedName("ringtype")
    var ringtype: Int = 0
    /**
     * 班级id
     */
    @SerializedName("ringId")
    var ringId: Int = 0

    /**
     * Kept apart from ringtype, which has its own key; Gson leaves this at 0 when the JSON has no
     * "type" key, so a sent 0 and a missing key look the same here.
     */
    @SerializedName("type")
    var type: Int = 0

    /**
     * 作业答题id
     */
    @SerializedName("id")
    var id: Int = 0

    /**
     * 做题状态
     */
    @SerializedName("status")
    var status: Int = 0

    /**
     * 提交作业时间
     */
    @SerializedName("dyntime")
    var dyntime: String = ""

    /**
     * 作业答题状态（0-没完成  1-完成）
     */
    @SerializedName("state")
    var state: String = ""

    /**
     * 学生姓名
     */
    @SerializedName("studentName")
    var studentName: String = ""

    /**
     * 学生头像
     */
    @SerializedName("imageUrl")
    var imageUrl: String = ""
        get() = AppConfig.resolveUrl(field)

    /**
     * 作业图片缩略图
     */
    @SerializedName("picture")
    var picture: String = ""
        get() = AppConfig.resolveUrl(field)

    /**
     * 学生提问动态信息
     */
    @SerializedName("messgeInfo")
    var messgeInfo: String = ""

    /**
     * 老师回复答题动态信息
     */
    @SerializedName("taskmessgeInfo")
    var taskmessgeInfo: String = ""
}
