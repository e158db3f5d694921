package app.circle.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A circle the user may post in (DongtaiApi.getRingPermissions). */
class RingPermission : Serializable {
    @SerializedName("ringId")
    var id: Int = 0
    @SerializedName("name")
    var name: String = ""
}
