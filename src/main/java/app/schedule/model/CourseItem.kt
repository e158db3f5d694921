/*
 * Serializable in full, nested ScheduleItem included, so a day can be serialized whole. Every
 * field defaults to an empty value or 0 when the JSON omits it.
 */
package app.schedule.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One day of the course plan and the classes scheduled on it.
 */
class CourseItem : Serializable {
    @SerializedName("date") var date = ""
    @SerializedName("schedules") var schedules = ArrayList<ScheduleItem>()

    class ScheduleItem : Serializable {
        @SerializedName("liveId") var liveId = 0
        @SerializedName("courseId") var courseId = 0
        @SerializedName("type") var type = 0
        // The time is kept as the server's text.
        @SerializedName("time") var time = ""
        @SerializedName("title") var title = ""
        @SerializedName("teacherName") var teacherName = ""
    }
}
