/*
 * Gson record of a gift: its picture URL, type code and value string.
 */
package app.course.meal.model

import com.google.gson.annotations.SerializedName

class GiftBean {
    @SerializedName("picUrl")
    var picUrl: String = ""
    @SerializedName("type")
    var type: Int = 0
    @SerializedName("value")
    var value: String = ""
}
