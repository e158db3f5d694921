/*
 * Checks that the main screen shows the update dialog when the stub backend reports a newer app
 * version. Accepting the dialog must open the download page through a view intent and close the
 * dialog. Each test starts its own backend, points the app at it through a system property and
 * logs in to store a token before any screen is built. Teardown closes the screens first and then
 * stops the server.
 */
package app.ui.dialog.entrance

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TestEntranceDialogTest {
    private lateinit var server: BackendServer
    // Screens that observe the app-wide login event, closed after each test so that a later
    // test's login does not make them reload.
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        // The property is set before any screen is built, so requests made by the screens go to
        // this stub server.
        System.setProperty("app.backend", server.url())
        // runBlocking waits for the login call, so the token is saved before the first screen asks
        // the server for anything.
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() {
        // Screens are closed before the server stops.
        screens.forEach { it.close() }
        server.stop()
    }

    @Test
    fun theMainScreenOffersTheNewerVersionAndOpensItsPage() {
        val url = "http://www.company.example/app/download.html"
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "some.browser"; name = "Browser" } }
        // The newer version is set before the activity starts, so its first check already sees it.
        server.setLatestVersion(72, "4.3.1")
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { screens += it }.setup().get()
        // This gives the shadow package manager an activity that resolves the view intent for the
        // download page.
        shadowOf(activity.packageManager).addResolveInfoForIntent(view, browser)
        // Polls up to 200 rounds, each advancing the paused clock 50 ms and sleeping 25 ms of real
        // time so background requests can finish. return@repeat only ends the current round, so
        // once the dialog is up the remaining rounds do nothing but the check.
        repeat(200) {
            if (ShadowDialog.getLatestDialog() is TestEntranceDialog) return@repeat
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(25)
        }
        // The cast fails the test if no update dialog appeared during the polling.
        val dialog = ShadowDialog.getLatestDialog() as TestEntranceDialog
        assertEquals("检测有新版本，是否进行更新？", dialog.findViewById<TextView>(R.id.tv_title).text.toString())

        // Accepting must start a view intent carrying the download URL and dismiss the dialog.
        dialog.findViewById<android.view.View>(R.id.btn_ok).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(url, started.dataString)
        assertFalse(dialog.isShowing)
    }
}
