package app.meal.api

import java.io.Serializable

/** A meal's summary; here the parts its comment list and discount picker read. */
class MealSummary {

    /** One buyer's comment on the meal. */
    class MealCommentItem {
        var nickname: String = ""
        var imageUrl: String = ""
        var content: String = ""
        var starNum: Int = 0
        var createTime: String = ""
    }

    /** A discount paid with coins: [coinCount] coins take [discountAmount] off the price. */
    class ExchangeBean(
        private val id: Int = 0,
        private val coinCount: Int = 0,
        private val discountAmount: String = "0",
        private val available: Boolean = false
    ) : Serializable {
        fun id() = id
        fun coinCount() = coinCount
        fun discountAmount() = discountAmount
        fun isAvailable() = available
    }
}
