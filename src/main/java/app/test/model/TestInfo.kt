package app.test.model

import com.google.gson.annotations.SerializedName

/** A started practice: its record id and its questions. */
class TestInfo {
    @SerializedName("testId")
    var testId: Int = 0

    @SerializedName("testContent")
    var testContent: ArrayList<TestQuestion2> = arrayListOf()

    companion object {
        // test_type of a question, which picks its fragment
        fun typeA() = 1
        fun typeB() = 2
        fun typeC() = 3
        fun typeD() = 4
        fun typeE() = 5
        fun typeF() = 6
    }
}
