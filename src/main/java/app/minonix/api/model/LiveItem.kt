/*
 * A live entry identified by id, with a name and a numeric status.
 */
package app.minonix.api.model

import java.io.Serializable

class LiveItem : Serializable {
    var id: Int = 0
    var name: String = ""
    var status: Int = 0
}
