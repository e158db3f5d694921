/*
 * Gson record pairing a type code with a data string.
 */
package app.course.model2

import com.google.gson.annotations.SerializedName

class HomeAd {
    @SerializedName("type")
    var type: Int = 0
    @SerializedName("data")
    var data: String = ""
}
