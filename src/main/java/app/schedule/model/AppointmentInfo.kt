/*
 * Serializable Gson model holding only an id, which is 0 when absent.
 */
package app.schedule.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AppointmentInfo : Serializable {
    @SerializedName("id") var id = 0
}
