/*
 * Gson record of a home banner: its image, type code, link URL and meal id.
 */
package app.course.model2

import com.google.gson.annotations.SerializedName

class Banner {
    @SerializedName("imageUrl")
    var imageUrl: String = ""
    @SerializedName("type")
    var type: Int = 0
    @SerializedName("linkUrl")
    var linkUrl: String = ""
    @SerializedName("mealId")
    var mealId: String = ""
}
