package app.circle.model

import com.google.gson.annotations.SerializedName

/** A reason a post can be reported for (RingApi.getReportList). */
class ReportItem {
    @SerializedName("id")
    var id: Int = 0
}
