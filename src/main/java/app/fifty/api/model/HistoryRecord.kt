/*
 * A past kana test with its total, correct count and time.
 */
package app.fifty.api.model

data class HistoryRecord(
    val fiftyUserTestId: Int = 0,
    val name: String = "",
    val total: Int = 0,
    val correct: Int = 0,
    val time: String = ""
)
