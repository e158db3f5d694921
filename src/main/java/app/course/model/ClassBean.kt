/*
 * Gson fills these fields from the keys named in the annotations. The initializers fix the types,
 * so the codes and ids are Int and the rest are String. A missing key leaves 0 or an empty string.
 */
package app.course.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One class of the appointment record lists (booked, not booked, truant, cancelled).
 */
class ClassBean : Serializable {
    @SerializedName("type") var type = 0
    @SerializedName("state") var state = 0
    @SerializedName("tableId") var tableId = 0
    @SerializedName("unitId") var unitId = 0
    @SerializedName("courseId") var courseId = 0
    @SerializedName("className") var className = ""
    @SerializedName("classTime") var classTime = ""
    @SerializedName("teacherHead") var teacherHead = ""
    @SerializedName("teacherName") var teacherName = ""
    @SerializedName("cancelTime") var cancelTime = ""
    @SerializedName("cancelType") var cancelType = 0
    @SerializedName("detailDisabled") var detailDisabled = 0
}
