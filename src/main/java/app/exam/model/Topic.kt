/*
 * Holds one exam question, its options and the user's answer, filled from JSON through the Gson
 * names on the fields. Path-like fields keep the raw stored value and pass it through
 * AppConfig.resolveUrl on every read, so a read can differ from what was written. isRight grades
 * the question from answer, userAnswer, type and ctype, and Option resolves its image and audio
 * paths the same way.
 */
package app.exam.model

import app.common.AppConfig
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Topic : Serializable {


    @SerializedName("id") var id:Int = 0
    @SerializedName("ctype") var ctype:Int = 0
    @SerializedName("type") var type:Int = 0
    @SerializedName("score") var score:Int = 0
    @SerializedName("testCount") var testCount:Int = 0
    @SerializedName("star") var star:Int = 0
    /**
     * myScore, isShowAnswer and isSave have no SerializedName, so Gson's default naming uses these
     * field names as their JSON keys.
     */
    var myScore:Int = 0
    var isShowAnswer = false
    var isSave = false
    @SerializedName("answer") var answer:String = ""
    @SerializedName("explain") var explain:String = ""
    @SerializedName("testName") var testName:String = ""
    @SerializedName("testRemark") var testRemark:String = ""
    // the stored path is handed out resolved
    @SerializedName("topicFilePath") var topicFilePath = ""
        get() = AppConfig.resolveUrl(field)
    @SerializedName("list") var list = arrayListOf<Option>()
    @SerializedName("prompt") var prompt = ""
    // for type 1 the answer is resolved like a file path
    @SerializedName("userAnswer") var userAnswer = ""
        get() = if (type == 1) AppConfig.resolveUrl(field) else field

    // ctype 4 compares the answers ignoring case
    val isRight: Boolean
        get() =
        when(type) {
            // For example, answer "AB" and userAnswer "ab" count as right when ctype is 4 and
            // wrong for any other ctype.
            2,3,4,5 -> answer.equals(userAnswer, ignoreCase = ctype == 4)
            else -> {
                // Type 1 and any type outside 2 to 5 are never graded as right, whatever the user
                // entered.
                false
            }
        }


    class Option : Serializable {

        @SerializedName("optionName") var optionName:String = ""
        @SerializedName("optionText") var optionText:String = ""
        @SerializedName("optionImg") var optionImg:String = ""
            get() = AppConfig.resolveUrl(field)
        @SerializedName("optionAduio") var optionAduio:String = ""
            get() = AppConfig.resolveUrl(field)

    }
}
