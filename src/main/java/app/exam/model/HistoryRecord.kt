/*
 * Gson maps one answer record: id, title, an integer type, and start and end times kept as
 * strings.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/** 一条答题记录 */
class HistoryRecord {
    @SerializedName("id") var id: Int = 0
    @SerializedName("title") var title: String = ""
    @SerializedName("type") var type: Int = 0
    @SerializedName("startTime") var startTime: String = ""
    @SerializedName("endTime") var endTime: String = ""
}
