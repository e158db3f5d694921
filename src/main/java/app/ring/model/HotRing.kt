package app.ring.model

import app.common.AppConfig
import com.google.gson.annotations.SerializedName

/** A hot circle of the circle home: type "1" is a theme circle. */
class HotRing {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var title: String = ""

    @SerializedName("memberNumber")
    var focusCount: Int = 0

    @SerializedName("picture")
    var imageUrl: String = ""
        get() = AppConfig.resolveUrl(field)

    @SerializedName("rType")
    var type: String = ""

    @SerializedName("status")
    var status: Int = 0
}
