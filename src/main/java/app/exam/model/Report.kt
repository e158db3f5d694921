/*
 * Gson reads score and evaluation from keys of the same names.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/** 课后报告：老师打分与评语 */
class Report {
    @SerializedName("score") var score: Int = 0
    @SerializedName("evaluation") var evaluation: String = ""
}
