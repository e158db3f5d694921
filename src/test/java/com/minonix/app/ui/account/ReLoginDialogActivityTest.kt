/*
 * Checks the dialog that ReLoginDialogActivity shows: open builds the activity with a message and
 * a phone number in its extras, and the tests read the newest dialog through ShadowDialog. One
 * test follows the re-login button to LoginActivity, which is started for a result, and expects
 * the activity to finish only after RESULT_OK comes back. The other expects the cancel button to
 * start MainActivity.
 */
package com.minonix.app.ui.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.minonix.app.R
import com.minonix.app.ui.account.login.LoginActivity
import com.minonix.app.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReLoginDialogActivityTest {

    private fun open() = Robolectric.buildActivity(
        ReLoginDialogActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ReLoginDialogActivity::class.java)
            .putExtra("intent_msg", "登录已失效")
            .putExtra("intent_phone", "13800000001")
    ).setup().get()

    @Test
    fun reLoginOpensLoginAndClosesOnceLoggedIn() {
        val activity = open()
        val dialog = ShadowDialog.getLatestDialog()
        // The phone keeps its first three and last four digits and shows stars in between, so
        // 13800000001 becomes 138****0001.
        assertEquals("138****0001", dialog.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertEquals("登录已失效", dialog.findViewById<TextView>(R.id.tv_msg).text.toString())

        dialog.findViewById<TextView>(R.id.btn_changePassword).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component?.className)
        // Starting login alone must not close this activity, because it waits for the result.
        assertFalse(activity.isFinishing)
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelGoesBackHome() {
        val activity = open()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_ignore).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Finishing is checked only after idling, so it may be posted rather than done inside the
        // click.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
