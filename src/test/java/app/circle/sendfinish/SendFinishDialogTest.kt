/*
 * Checks SendFinishDialog's two buttons: cancel only dismisses, while OK dismisses and calls
 * OnConfirmListener.onConfirm once. The same dialog is shown twice, so a dismissed dialog can be
 * shown again. confirmed counts calls, so a listener run by cancel or run twice would fail the
 * asserts.
 */
package app.circle.sendfinish

import android.app.Activity
import android.widget.TextView
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendFinishDialogTest {
    @Test
    fun confirmRunsTheListenerAndCancelOnlyCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var confirmed = 0
        val dialog = SendFinishDialog(activity, object : SendFinishDialog.OnConfirmListener {
            override fun onConfirm() { confirmed++ }
        })
        dialog.show()
        dialog.findViewById<TextView>(R.id.btn_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(0, confirmed)

        dialog.show()
        dialog.findViewById<TextView>(R.id.btn_ok).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(1, confirmed)
    }
}
