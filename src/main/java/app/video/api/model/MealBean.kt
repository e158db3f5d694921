/*
 * Gson model of a meal reply: its display info, its courses, and flags for whether several courses
 * may be chosen, whether it can be bought and whether it is already bought. Every field starts
 * with a default, so a key missing from the reply leaves an empty string, zero, false or an empty
 * list. The outer type and both nested types are Serializable, so the whole object can be put in
 * an intent or bundle.
 */
package app.video.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MealBean : Serializable {
    @SerializedName("info")
    var info = Info()

    @SerializedName("courses")
    var courses = listOf<Course>()

    /** 可多选课程 */
    @SerializedName("isMultiple")
    var isMultiple = false

    @SerializedName("isCanBuy")
    var isCanBuy = false

    /** 已购买 */
    @SerializedName("isBuy")
    var isBuy = false

    class Info : Serializable {
        @SerializedName("title")
        var title = ""

        @SerializedName("desc")
        var desc = ""

        @SerializedName("price")
        var price = ""

        @SerializedName("buyCount")
        var buyCount = 0

        /** 介绍图片地址 */
        @SerializedName("introduce")
        var introduce = listOf<String>()

        @SerializedName("phone")
        var phone = ""

        @SerializedName("imageUrl")
        var imageUrl = ""

        @SerializedName("videoUrl")
        var videoUrl = ""

        @SerializedName("discount")
        var discount = ""
    }

    class Course : Serializable {
        @SerializedName("id")
        var id = 0

        @SerializedName("name")
        var name = ""

        /**
         * A course carries two price fields: priceText as a string starting at "0", and price as
         * an Int.
         */
        @SerializedName("priceText")
        var priceText = "0"

        @SerializedName("price")
        var price = 0

        @SerializedName("isSoldOut")
        var isSoldOut = false

        @SerializedName("isRecommended")
        var isRecommended = false

        @SerializedName("sortOrder")
        var sortOrder = 0

        /** 课程介绍图片地址 */
        @SerializedName("files")
        var files = listOf<String>()

        @SerializedName("isBuy")
        var isBuy = false
    }
}
