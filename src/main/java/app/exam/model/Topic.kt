package app.exam.model

import app.common.AppConfig
import f.h.b.y.c_2
import java.io.Serializable

class Topic : Serializable {


    @c_2("id") var id:Int = 0
    @c_2("ctype") var ctype:Int = 0
    @c_2("type") var type:Int = 0
    @c_2("score") var score:Int = 0
    @c_2("testCount") var testCount:Int = 0
    @c_2("star") var star:Int = 0
    var myScore:Int = 0
    var isShowAnswer = false
    var isSave = false
    @c_2("answer") var answer:String = ""
    @c_2("explain") var explain:String = ""
    @c_2("testName") var testName:String = ""
    @c_2("testRemark") var testRemark:String = ""
    // the stored path is handed out resolved
    @c_2("topicFilePath") var topicFilePath = ""
        get() = AppConfig.instance.pathResolver().resolvePath(field)
    @c_2("list") var list = arrayListOf<Option>()
    @c_2("prompt") var prompt = ""
    // for type 1 the answer is resolved like a file path
    @c_2("userAnswer") var userAnswer = ""
        get() = if (type == 1) AppConfig.instance.pathResolver().resolvePath(field) else field

    // ctype 4 compares the answers ignoring case
    val isRight: Boolean
        get() =
        when(type) {
            // Only types 2 to 5 can be right; any other type, including 1 whose userAnswer is a
            // resolved path, is always false.
            2,3,4,5 -> answer.equals(userAnswer, ignoreCase = ctype == 4)
            else -> {
                false
            }
        }


    /**
     * Option must stay Serializable, since serializing a Topic also serializes each Option held in
     * list.
     */
    class Option : Serializable {

        @c_2("optionName") var optionName:String = ""
        @c_2("optionText") var optionText:String = ""
        @c_2("optionImg") var optionImg:String = ""
            get() = AppConfig.instance.pathResolver().resolvePath(field)
        @c_2("optionAduio") var optionAduio:String = ""
            get() = AppConfig.instance.pathResolver().resolvePath(field)

    }
}
