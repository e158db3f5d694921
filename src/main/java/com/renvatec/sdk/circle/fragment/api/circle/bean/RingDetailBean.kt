/*
 * Gson model of a circle's detail; each field defaults to an empty string, so a missing key reads
 * as blank.
 */
package com.renvatec.sdk.circle.fragment.api.circle.bean

import com.google.gson.annotations.SerializedName

/** The detail of a circle. */
class RingDetailBean {
    @SerializedName("name")
    var name: String = ""

    @SerializedName("ringDesc")
    var ringDesc: String = ""

    @SerializedName("picture")
    var picture: String = ""

    /**
     * Kept as text and shown as sent.
     */
    @SerializedName("memberNumber")
    var memberNumber: String = ""
}
