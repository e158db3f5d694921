package app.minonix.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A practice or test record in the history list; status "1" handed in, "2" still open. */
class TestHistory : Serializable {
    var id: Int = 0
    var name: String = ""
    var time: String = ""
    var total: Int = 0
    var correct: Int = 0
    var type: String = ""
    var status: String = ""
    @SerializedName("unitId")
    var unitIdText: String = ""
}
