package app.ring.model

import com.google.gson.annotations.SerializedName

/** A circle in my lists (created or followed): type "1" is a theme circle. */
class MyRingBean {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("picture")
    var imageUrl: String = ""

    @SerializedName("rType")
    var type: String = ""

    @SerializedName("ringDesc")
    var describe: String = ""

    @SerializedName("memberNumber")
    var memberNumber: String = ""
}
