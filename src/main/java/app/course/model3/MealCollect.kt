/*
 * Holds one JSON record field by field under the keys in each @SerializedName, plus a nested list
 * of TeacherInfo. Image URLs are stored raw and go through AppConfig.resolveUrl on every read, and
 * reads of teacherList never yield null.
 */
package app.course.model3

import app.common.AppConfig
import com.google.gson.annotations.SerializedName

class MealCollect {
    @SerializedName("supportExchange")
    var supportExchange: Int = 0

    @SerializedName("lessonNum")
    var lessonNum = 0

    @SerializedName("topicLessonCount")
    var topicLessonCount = 0

    @SerializedName("id")
    var id: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("bannerPic")
    var bannerPic: String = ""
        get() = AppConfig.resolveUrl(field)

    @SerializedName("totalFee")
    var totalFee: String = ""

    @SerializedName("appleCurrentFee")
    var appleCurrentFee: String = ""

    @SerializedName("currentFee")
    var currentFee: String = ""

    @SerializedName("type")
    var type: String = ""

    @SerializedName("remark")
    var remark: String = "" //备注

    @SerializedName("teacherList")
    var teacherList = ArrayList<TeacherInfo>()
        get() {
            // Gson sets fields by reflection and can store null despite the non-null type, so null
            // and empty both give a new empty list. Items added to that returned list are not kept
            // in the field.
            return if (field.isNullOrEmpty()) {
                ArrayList()
            } else {
                field
            }
        }

    class TeacherInfo : java.io.Serializable {
        @SerializedName("nickname")
        var nickname = ""

        @SerializedName("imageUrl")
        var imageUrl: String = ""
            get() = AppConfig.resolveUrl(field)

        @SerializedName("mark")
        var mark = "" //备注
    }
}
