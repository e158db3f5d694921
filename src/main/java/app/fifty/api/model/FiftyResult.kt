/*
 * One kana test's result: totals, right count, score and its questions.
 */
package app.fifty.api.model

data class FiftyResult(
    val fiftyUserTestId: Int = 0,
    val name: String = "",
    val total: Int = 0,
    val right: Int = 0,
    val score: Int = 0,
    val list: ArrayList<FiftyQuestion> = arrayListOf()
)
