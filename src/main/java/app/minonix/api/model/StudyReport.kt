/*
 * One study report's text, times, progress and radar values, all kept as strings that default to
 * "0". Only percentage is read-only, and it may stay null.
 */
package app.minonix.api.model

import java.io.Serializable

class StudyReport : Serializable {
    var title: String = ""
    var text: String = ""
    var className: String = ""
    var learnTime: String = ""
    var averageTime: String = ""
    var progress1: String = "0"
    var progress2: String = "0"
    val percentage: String? = null
    var radarValue1: String = "0"
    var radarValue2: String = "0"
    var radarValue3: String = "0"
    var radarValue4: String = "0"
}
