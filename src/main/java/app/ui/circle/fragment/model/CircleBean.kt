package app.ui.circle.fragment.model

import app.common.AppConfig
import com.google.gson.annotations.SerializedName

/** A circle of the all-circles page: type 1 is a theme (class) circle, which needs a login. */
class CircleBean {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("picture")
    var avatar: String = ""
        get() = AppConfig.resolveUrl(field)

    @SerializedName("rType")
    var type: Int = 0

    /** "1": the user owns or teaches the circle. */
    @SerializedName("identity")
    var status: String = ""

    @SerializedName("memberNumber")
    var followCount: Int = 0

    @SerializedName("isCare")
    private var isCare: String = "0"

    /** True while the user has not joined, so "+ 关注" shows. */
    var isFollow: Boolean
        get() = isCare == "0"
        set(value) {
            isCare = if (value) "0" else "1"
        }

    val isPrivate: Boolean get() = isFollow

    val role: String get() = status

    object Roles {
        const val ADMIN = "1"
    }

    companion object {
        const val typeLogin = 1
        const val typeOpen = "1"
        const val primaryTabType = 1
        const val secondaryTabType = 2
    }
}
