/*
 * Gson maps each field from the JSON key of the same name. commentStatus is a fourth status beside
 * the three the class comment covers.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/** 学习进度里的一节课：课前预习、口语练习、课后作业的完成状态（1 为已完成） */
class ExerciseItem {
    @SerializedName("tableId") var tableId: Int = 0
    @SerializedName("unitId") var unitId: Int = 0
    @SerializedName("className") var className: String = ""
    @SerializedName("previewStatus") var previewStatus: Int = 0
    @SerializedName("exerciseStatus") var exerciseStatus: Int = 0
    @SerializedName("homeworkStatus") var homeworkStatus: Int = 0
    @SerializedName("commentStatus") var commentStatus: Int = 0
}
