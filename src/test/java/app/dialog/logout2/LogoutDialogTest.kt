/*
 * Walks the logout flow from SettingActivity. The logout button shows a LogoutDialog. Cancel
 * closes it and keeps the session. Confirming ends the session, finishes the screen and starts
 * LoginActivity. The token from setup is kept and restored at the end to check that the backend
 * refuses it, so logout is checked on the server as well as locally.
 */
package app.dialog.logout2

import android.os.Looper
import android.view.View
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.elnolix.ui.mine.SettingActivity
import com.minonix.app.ui.account.login.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class LogoutDialogTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun logoutFromSettingsEndsTheSessionAndOpensLogin() {
        val token = UserSession.SessionManager.getToken()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_logout).performClick()
        val dialog = ShadowDialog.getLatestDialog() as LogoutDialog
        dialog.findViewById<View>(R.id.cancelButton).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(UserSession.isLoggedIn())

        activity.findViewById<View>(R.id.btn_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.logoutButton).performClick()
        waitFor { activity.isFinishing }
        assertFalse(UserSession.isLoggedIn())
        // generateSequence keeps taking started intents until nextStartedActivity returns null, so
        // every activity started since the click is collected, whatever its order.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.toString(), LoginActivity::class.java.name in started)
        // Saving the old token again makes getUserInfo send it, so the failure shows the server no
        // longer accepts that token.
        UserSession.saveToken(token)
        val refused = runCatching { runBlocking { AccountApi.getUserInfo().data() } }
        assertTrue(refused.isFailure)
    }
}
