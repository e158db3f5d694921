package com.renvatec.sdk.circle.fragment.api.circle.bean

import com.google.gson.annotations.SerializedName

/** A member of a circle: role "1" is an owner, anything else a student. */
class QueryRingMember {
    @SerializedName("identity")
    var role: String? = null

    @SerializedName("nickname")
    var nickname: String = ""

    @SerializedName("imageUrl")
    var imageUrl: String = ""
}
