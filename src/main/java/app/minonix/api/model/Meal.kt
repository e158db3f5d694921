package app.minonix.api.model

import java.io.Serializable

class Meal : Serializable {
    var id: Int = 0
    var name: String = ""
    var courseId: String = ""
}
