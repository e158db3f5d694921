/*
 * Groups the kana table models: RowInfo is one row with its items, and LearnItem is one cell. Both
 * are Serializable, so they can be passed in a Bundle.
 */
package app.fifty.api.model

import java.io.Serializable

class LearnModels {

    data class RowInfo(
        val rowId: Int = 0,
        val name: String = "",
        val list: ArrayList<LearnItem> = arrayListOf()
    ) : Serializable

    data class LearnItem(
        val kana: String = "",
        val roma: String = "",
        val name: String = "",
        val title: String = "",
        val count: Int = 0
    ) : Serializable {
        // An empty cell of the kana table carries no kana.
        fun isDisabled() = kana.isEmpty()
        /**
         * The three texts give the kana, roma and name, in that order.
         */
        fun firstText() = kana
        fun secondText() = roma
        fun thirdText() = name
    }
}
