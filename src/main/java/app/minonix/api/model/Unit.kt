/*
 * Gson reads the JSON key name into the field date.
 */
package app.minonix.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Unit : Serializable {
    var id: Int = 0
    @SerializedName("name")
    var date: String = ""
}
