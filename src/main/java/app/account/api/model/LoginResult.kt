/*
 * Holds the login response fields that Gson fills by their SerializedName keys; absent keys keep
 * the defaults below.
 */
package app.account.api.model

import com.google.gson.annotations.SerializedName

class LoginResult {
    @SerializedName("token")
    var token: String = ""

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("needVerify")
    var needVerify: Boolean = false

    @SerializedName("loginAgain")
    var loginAgain: Boolean = false

    @SerializedName("avatarUrl")
    var avatarUrl: String = ""
}
