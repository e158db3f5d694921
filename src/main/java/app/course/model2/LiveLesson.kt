/*
 * Maps one live lesson record from JSON via Gson, keeping times, state and appointment count as
 * raw strings with no parsing here.
 */
package app.course.model2

import app.common.AppConfig
import com.google.gson.annotations.SerializedName

class LiveLesson {
    @SerializedName("liveId")
    var liveId: Int = 0
    @SerializedName("mealId")
    var mealId: Int = 0
    @SerializedName("appointment")
    var appointment: Boolean = false
    @SerializedName("name")
    var name: String = ""
    @SerializedName("state")
    var state: String = ""
    @SerializedName("teacherNickname")
    var teacherNickname: String = ""
    /**
     * Both image getters hand the stored value to AppConfig.resolveUrl on each read, so the field
     * itself keeps what Gson wrote.
     */
    @SerializedName("bannerPic")
    var bannerPic: String = ""
        get() = AppConfig.resolveUrl(field)
    @SerializedName("teacherImageUrl")
    var teacherImageUrl: String = ""
        get() = AppConfig.resolveUrl(field)
    @SerializedName("beginTime")
    var beginTime: String = ""
    @SerializedName("endTime")
    var endTime: String = ""
    @SerializedName("appointmentNum")
    var appointmentNum: String = ""
}
