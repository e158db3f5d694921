package app.ring.model

import com.google.gson.annotations.SerializedName

/** The answer to following a circle (RingApi.careRing): code "0" followed, "1" the circle needs the product [productId]. */
class FollowResult {
    @SerializedName("code")
    var code: String = ""
    @SerializedName("message")
    var message: String = ""
    @SerializedName("productId")
    var productId: Int = 0
    @SerializedName("storeId")
    var storeId: Int? = null
}
