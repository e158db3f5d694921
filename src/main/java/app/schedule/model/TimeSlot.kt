/*
 * Gson model of one date's slots, split into morning, afternoon and evening lists. Each Item
 * carries its own date, weekday, time and numeric status, and every field defaults to an empty
 * value or 0.
 */
package app.schedule.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TimeSlot : Serializable {
    @SerializedName("date") var date = ""
    @SerializedName("morning") var morning = ArrayList<Item>()
    @SerializedName("afternoon") var afternoon = ArrayList<Item>()
    @SerializedName("evening") var evening = ArrayList<Item>()

    class Item : Serializable {
        @SerializedName("date") var date = ""
        @SerializedName("weekday") var weekday = ""
        @SerializedName("time") var time = ""
        @SerializedName("status") var status = 0
    }
}
