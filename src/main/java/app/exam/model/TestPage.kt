/*
 * An open test paper type with a record id, a name and a topic list; FormativeTestStart extends
 * it.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

open class TestPage {
    @SerializedName("testRecordId") var testRecordId: Int = 0
    @SerializedName("name") var name: String = ""
    @SerializedName("list") var list: ArrayList<Topic> = arrayListOf()
}
