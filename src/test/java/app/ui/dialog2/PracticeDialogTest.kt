/*
 * Shows a practice dialog for one unit and checks two things: the title shows the unit name, and
 * tapping practice hands the unit's number (here 7) to the callback once and then dismisses the
 * dialog.
 */
package app.ui.dialog2

import android.widget.TextView
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PracticeDialogTest {

    @Test
    fun practiceHandsBackTheShownUnit() {
        val chosen = mutableListOf<Int>()
        // The callback records every id it receives, so the list equality also catches a repeated
        // call.
        val dialog = PracticeDialog(org.robolectric.RuntimeEnvironment.getApplication()) { chosen += it }
        dialog.showUnit("第二单元 问候语", 7)
        assertEquals("第二单元 问候语", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        dialog.findViewById<TextView>(R.id.btn_practice).performClick()
        assertEquals(listOf(7), chosen)
        assertFalse(dialog.isShowing)
    }
}
