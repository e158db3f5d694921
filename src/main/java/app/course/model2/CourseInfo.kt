/*
 * Holds one course as Gson reads it from JSON. Each field is bound to the key in its
 * SerializedName annotation and falls back to an empty string, zero or an empty list when that key
 * is absent.
 */
package app.course.model2

import app.common.AppConfig
import app.course.model3.MealCollect.TeacherInfo as Teacher
import com.google.gson.annotations.SerializedName

class CourseInfo {
    @SerializedName("id")
    var id: String = ""
    @SerializedName("name")
    var name: String = ""
    /**
     * The stored value stays as parsed, and every read passes it through AppConfig.resolveUrl.
     */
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
    var remark: String = ""
    @SerializedName("supportExchange")
    var supportExchange: Int = 0
    @SerializedName("teacherList")
    var teacherList: ArrayList<Teacher> = ArrayList()
        // Gson may leave the field null; a null or empty list reads as a fresh empty list
        get() = if (field.isNullOrEmpty()) ArrayList() else field
    @SerializedName("payTimes")
    var payTimes: Int = 0
}
