/*
 * A test unit identified by id and name.
 */
package app.minonix.api.model

import java.io.Serializable

class TestUnit : Serializable {
    var id: Int = 0
    var name: String = ""
}
