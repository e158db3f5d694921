/*
 * A kana test paper: its id, name, float score and questions.
 */
package app.fifty.api.model

data class TestList(val fiftyUserTestId: Int = 0, val name: String = "", val score: Float = 0f, val list: ArrayList<FiftyQuestion> = arrayListOf())
