/*
 * Holds one test question as Gson parses it from JSON, with each property mapped to a JSON key
 * through @SerializedName, plus a nested type for its answer options. Both classes are
 * Serializable, so a question and its options can be passed whole through Java serialization. The
 * list and accuracy getters swap a null field for a usable value, since Gson can write null by
 * reflection despite the non-null Kotlin types.
 */
package app.test.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TestQuestion2 : Serializable {

        @SerializedName("test_id")
        var testId: Int = 0

        @SerializedName("testRecordId")
        var testRecordId: Int = 0

        @SerializedName("test_type")
        var testType: Int = 0

        @SerializedName("test_ctype")
        var testCtype: Int = 0

        @SerializedName("courseVideoId")
        var courseVideoId: Int = 0

        @SerializedName("lessonName")
        var lessonName: Int = 0

        @SerializedName("state")
        var state: Int = 0

        var answerstate: Int = 0

        @SerializedName("test_name")
        var testName: String = ""

        @SerializedName("test_option")
        var testOption: String = ""

        // Never hands out an empty list; a fresh one instead
        @SerializedName("testOptions")
        var testOptions: ArrayList<AnswerOption> = arrayListOf()
                get() = if (field.isNullOrEmpty()) arrayListOf() else field

        @SerializedName("test_answer")
        var testAnswer: String = ""

        @SerializedName("test_level")
        var testLevel: String = ""

        @SerializedName("test_mold")
        var testMold: String = ""

        @SerializedName("test_explain")
        var testExplain: String = ""

        // Falls back to "0.0" when no accuracy was delivered
        @SerializedName("accuracy")
        var accuracy: String = ""
                get() = if (field.isNullOrEmpty()) "0.0" else field

        /**
         * As with testOptions, a null or empty backing list yields a new list on each read, so
         * items added to the returned list are not kept; assign the property instead.
         */
        @SerializedName("imagePaths")
        var imagePaths: ArrayList<String> = arrayListOf()
                get() = if (field.isNullOrEmpty()) arrayListOf() else field

        @SerializedName("audioPaths")
        var audioPaths: ArrayList<String> = arrayListOf()
                get() = if (field.isNullOrEmpty()) arrayListOf() else field

        /**
         * Unlike the other Int fields, this defaults to 2, and the value stays 2 when the JSON has
         * no result key.
         */
        @SerializedName("result")
        var result: Int = 2

    /**
     * This must stay Serializable because TestQuestion2 holds a list of it, and serializing a
     * question also serializes each option.
     */
    class AnswerOption : Serializable {

            @SerializedName("isRight")
            var isRight: Int = 0

            @SerializedName("optionName")
            var optionName: String = ""

            @SerializedName("userAnswer")
            var userAnswer: String = ""

            @SerializedName("answer")
            var answer: String = ""

            @SerializedName("option")
            var option: String = ""

            @SerializedName("options")
            var options: ArrayList<String> = arrayListOf()
                    get() = if (field.isNullOrEmpty()) arrayListOf() else field

            @SerializedName("answers")
            var answers: ArrayList<String> = arrayListOf()
                    get() = if (field.isNullOrEmpty()) arrayListOf() else field
    }
}
