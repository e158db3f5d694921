/*
 * Gson model of the user details that ProfileApi both returns and uploads, with empty strings as
 * defaults.
 */
package app.profile.model

import com.google.gson.annotations.SerializedName

class UserDetail {
    @SerializedName("sex")
    var sex: String = ""

    @SerializedName("username")
    var username: String = ""

    @SerializedName("schoolDelivery")
    var schoolDelivery: String = ""

    @SerializedName("gradeName")
    var gradeName: String = ""
}
