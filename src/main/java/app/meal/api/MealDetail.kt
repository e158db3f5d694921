package app.meal.api

import com.google.gson.annotations.SerializedName

/** A live lesson's meal detail; its teachers are shown by the live teacher list. */
class MealDetail {
    class TeacherItem(
        @SerializedName("avatar") val avatar: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("intro") val intro: String? = null
    )
}
