package app.ring.model

import com.google.gson.annotations.SerializedName

/** A student's profile in the circle (RingApi.getStudentInfo). */
class StudentInfo {
    @SerializedName("user")
    var user: User? = null

    class User {
        @SerializedName("imageUrl")
        var avatarUrl: String? = null
    }
}
