/*
 * Starts a backend server on construction, points the app at it and logs in, then builds the
 * intent for the test screen from the server's test list. As an AutoCloseable it is meant for
 * use(), which stops the server even when a test fails. idleUntil is shared by the tests in this
 * package for waiting on the main looper.
 */
package app.fifty.test.fragment

import android.content.Intent
import android.os.Looper
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.fifty.api.FiftyApiService
import com.minonix.app.elnolix.ui.fifty.test.TestActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

/** The stand-in server with the seeded student logged in, and a kana test of the first row. */
class FiftyTestServer : AutoCloseable {
    val server: BackendServer = BackendServer.start(0)

    init {
        // The property is set before logging in, so the login request goes to this server.
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    fun testIntent(): Intent {
        // The call blocks on the test thread. Both body() and data are asserted non-null with !!,
        // so a failed response throws a NullPointerException here.
        val test = FiftyApiService.getTestList(1).execute().body()!!.data!!
        return TestActivity.createIntent(RuntimeEnvironment.getApplication(), test.fiftyUserTestId, 1, 0.2f, test.list, false)
    }

    override fun close() = server.stop()

    companion object {
        // Runs up to 100 rounds of queued main-looper tasks, sleeping 50 ms between them, which is
        // about five seconds of wall time. Unlike idleFor, idle() does not advance the clock, so
        // only tasks already due run. It returns quietly on timeout.
        fun idleUntil(check: () -> Boolean) {
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (check()) return
                Thread.sleep(50)
            }
        }
    }
}
