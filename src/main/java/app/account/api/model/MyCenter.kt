/*
 * Holds the user profile and unread count that Gson reads from one response.
 */
package app.account.api.model

import app.user.profile.UserProfile
import com.google.gson.annotations.SerializedName

class MyCenter {
    @SerializedName("user")
    var user: UserProfile = UserProfile()

    @SerializedName("unreadCount")
    var unreadCount: Int = 0
}
