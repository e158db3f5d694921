/*
 * A named type entry that keeps id and typeId as separate numbers.
 */
package app.fifty.api.model

data class TypeInfo(val id: Int = 0, val typeId: Int = 0, val name: String = "")
