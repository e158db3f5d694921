package app.user.profile

import app.common.AppConfig
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * User profile data
 */
class UserProfile : Serializable {
    /**
     * When the JSON lacks a key, properties keep these initial values, so 0 or an empty string can
     * also mean the key was missing.
     */
    @SerializedName("id")
    var id: Int = 0

    /**
     * A numeric flag, not a Boolean.
     */
    @SerializedName("isTeacher")
    var isTeacher: Int = 0

    @SerializedName("phone")
    var phone: String = ""

    @SerializedName("nickname")
    var nickname: String = ""

    @SerializedName("motto")
    var motto: String = ""

    @SerializedName("username")
    var username: String = ""

    @SerializedName("sex")
    var sex: String = ""

    /**
     * Image URL, resolved through AppConfig when read
     */
    @SerializedName("imageUrl")
    var imageUrl: String = ""
        get() = AppConfig.resolveUrl(field)

    /**
     * Gets display name (username, or nickname when username is empty)
     * @return Display name string
     */
    val displayName: String
        get() = if (username.isEmpty()) nickname else username
}
