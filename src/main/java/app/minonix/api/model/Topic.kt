/*
 * A topic identified by id and title.
 */
package app.minonix.api.model

import java.io.Serializable

class Topic : Serializable {
    var id: Int = 0
    var title: String = ""
}
