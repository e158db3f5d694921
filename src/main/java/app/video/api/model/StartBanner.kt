/*
 * Gson model of one start-screen banner; any key missing from the reply keeps its empty or zero
 * default.
 */
package app.video.api.model

import com.google.gson.annotations.SerializedName

class StartBanner {
    @SerializedName("imageUrl")
    var imageUrl: String = ""
    @SerializedName("link")
    var link: String = ""
    @SerializedName("productId")
    var productId: Int = 0
    @SerializedName("count")
    var count: Int = 0
    @SerializedName("clickType")
    var clickType: Int = 0
}
