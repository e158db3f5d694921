/*
 * Maps one meal package from JSON via Gson, keeping fees, lesson count and credit cost as strings
 * exactly as sent.
 */
package app.course.model2

import app.common.AppConfig
import app.course.model3.MealCollect.TeacherInfo as Teacher
import com.google.gson.annotations.SerializedName

class MealPackage {
    @SerializedName("mealId")
    var mealId: String = ""
    @SerializedName("mealName")
    var mealName: String = ""
    /**
     * Each read runs the stored bannerPic through AppConfig.resolveUrl, while the field stays raw.
     */
    @SerializedName("bannerPic")
    var bannerPic: String = ""
        get() = AppConfig.resolveUrl(field)
    @SerializedName("lessonNum")
    var lessonNum: String = ""
    @SerializedName("rand")
    var rand: String = ""
    @SerializedName("totalFee")
    var totalFee: String = ""
    @SerializedName("currentFee")
    var currentFee: String = ""
    @SerializedName("remark")
    var remark: String = ""
    @SerializedName("creditCost")
    var creditCost: String = ""
    /**
     * An empty list comes back as a new instance on each read, so items added to it are not
     * stored.
     */
    @SerializedName("teacherList")
    var teacherList: ArrayList<Teacher> = ArrayList()
        // Gson may leave the field null; a null or empty list reads as a fresh empty list
        get() = if (field.isNullOrEmpty()) ArrayList() else field
    @SerializedName("supportCredit")
    var supportCredit: Boolean = false
    @SerializedName("supportExchange")
    var supportExchange: Int = 0
    @SerializedName("payTimes")
    var payTimes: Int = 0
}
