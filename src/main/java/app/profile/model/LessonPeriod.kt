/*
 * Gson model of four lesson counts; each count is 0 when the answer lacks its key.
 */
package app.profile.model

import com.google.gson.annotations.SerializedName

class LessonPeriod {
    @SerializedName("total")
    var total: Int = 0

    @SerializedName("surplus")
    var surplus: Int = 0

    @SerializedName("used")
    var used: Int = 0

    @SerializedName("deduction")
    var deduction: Int = 0
}
