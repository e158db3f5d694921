/*
 * Gson reads a submitted paper's total, correct count and score, all as integers.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

class TestPageSubmitResult {
    @SerializedName("total") var total: Int = 0
    @SerializedName("correct") var correct: Int = 0
    @SerializedName("score") var score: Int = 0
}
