/*
 * Serializable Gson model holding only a name, which is empty by default.
 */
package app.schedule.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Label : Serializable {
    @SerializedName("name") var name = ""
}
