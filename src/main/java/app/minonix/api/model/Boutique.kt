/*
 * A named group of GroupItem entries, starting with an empty list.
 */
package app.minonix.api.model

import app.api.learn.model.GroupItem
import java.io.Serializable

class Boutique : Serializable {
    var name: String = ""
    var items = ArrayList<GroupItem>()
}
