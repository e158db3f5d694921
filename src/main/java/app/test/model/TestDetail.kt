package app.test.model

import com.google.gson.annotations.SerializedName

/** A handed-in practice: its score and its questions with their results. */
class TestDetail {
    @SerializedName("score")
    var score: Int = 0

    @SerializedName("correct")
    var correct: Int = 0

    @SerializedName("total")
    var total: Int = 0

    @SerializedName("testContent")
    var testContent: ArrayList<TestQuestion2> = arrayListOf()
}
