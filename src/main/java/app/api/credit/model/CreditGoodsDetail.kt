package app.api.credit.model

import com.google.gson.annotations.SerializedName

/** A gift's detail: cover, name and its comma-separated detail images. */
class CreditGoodsDetail {
    var imageUrl: String = ""
    @SerializedName("name")
    var title: String = ""
    var imageList: String = ""
}
