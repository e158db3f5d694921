/*
 * Gson maps one test paper entry: its title, date and year strings, status, button state and
 * score, plus the finished attempts in testPages. testPages starts empty, and each TestPage holds
 * one attempt's id, time and description.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/** 阶段测试：一套自测试卷及我的完成情况 */
class FormativeTestRecord {
    @SerializedName("testPageId") var testPageId: Int = 0
    @SerializedName("title") var title: String = ""
    @SerializedName("date") var date: String = ""
    @SerializedName("year") var year: String = ""
    /** 0 未做，2 已完成 */
    @SerializedName("status") var status: Int = 0
    /** 1 时显示“再测一次” */
    @SerializedName("btn1State") var btn1State: Int = 0
    @SerializedName("score") var score: Int = 0
    @SerializedName("testPages") var testPages: ArrayList<TestPage> = arrayListOf()

    /** 一次完成的自测 */
    class TestPage {
        @SerializedName("id") var id: Int = 0
        @SerializedName("testTime") var testTime: String = ""
        @SerializedName("description") var description: String = ""
    }
}
