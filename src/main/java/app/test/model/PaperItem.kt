package app.test.model

import com.google.gson.annotations.SerializedName

/** A practice paper of a lesson; state 0 is locked. */
class PaperItem {
    @SerializedName("name")
    var name: String = ""

    @SerializedName("state")
    var state: Int = 0

    @SerializedName("ctype")
    var ctype: Int = 0
}
