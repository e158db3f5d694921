/*
 * Gson model of a grade, holding its id and name.
 */
package app.profile.model

import com.google.gson.annotations.SerializedName

class Grade {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String = ""
}
