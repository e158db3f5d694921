/*
 * A named child type, linked to its parent by parentId.
 */
package app.fifty.api.model

data class ChildType(val id: Int = 0, val parentId: Int = 0, val name: String = "")
