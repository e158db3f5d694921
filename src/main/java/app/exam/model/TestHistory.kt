/*
 * Gson maps one finished test: its name, score, correct and total counts, and the answered topics
 * in list, which is empty by default.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/** 一次答题的结果：得分与每道题的作答 */
class TestHistory {
    @SerializedName("name") var name: String = ""
    @SerializedName("score") var score: Int = 0
    @SerializedName("correct") var correct: Int = 0
    @SerializedName("total") var total: Int = 0
    @SerializedName("list") var list: ArrayList<Topic> = arrayListOf()
}
