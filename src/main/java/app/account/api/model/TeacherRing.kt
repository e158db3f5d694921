package app.account.api.model

import java.io.Serializable

/**
 * A circle (ring) the teacher belongs to, with its owner's name.
 */
class TeacherRing : Serializable {
    var id: Int = 0
    var name: String = ""
    var picture: String = ""
    var ringDesc: String = ""
    var teacherName: String = ""
}
