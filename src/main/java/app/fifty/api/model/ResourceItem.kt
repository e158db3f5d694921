/*
 * One resource with an id, a name, an integer type and a url.
 */
package app.fifty.api.model

data class ResourceItem(val id: Int = 0, val name: String = "", val type: Int = 0, val url: String = "")
