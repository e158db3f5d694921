package app.account.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A delivery address. isDefault comes as 0/1 from the server.
 */
class Delivery : Serializable {
    @SerializedName("deliveryId")
    var id: Int = 0
    @SerializedName("nickname")
    var name: String = ""
    var phone: String = ""
    var province: String = ""
    var city: String = ""
    var area: String = ""
    var address: String = ""
    var isDefault: Boolean = false
}
