/*
 * One test row: its name, best score, and whether it was tested.
 */
package app.fifty.api.model

data class TestRowInfo(val rowId: Int = 0, val name: String = "", val bestScore: Int = 0, val tested: Boolean = false)
