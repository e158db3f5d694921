/*
 * Checks that the history button of LearnActivity sends a guest to LoginActivity and a logged-in
 * user to WatchHistoryActivity only. A guest screen is opened after clearing the login and its
 * launches are drained. The test then waits for the guest screen's outstanding API calls before
 * logging in and opening a second screen. Every screen built is kept in screens and closed in
 * @After, together with stopping the server.
 */
package com.minonix.app.elnolix.ui.learn

import android.os.Looper
import android.view.View
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.ui.main.learn.LearnFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.watchhistory.WatchHistoryActivity
import com.minonix.app.ui.account.login.LoginActivity
import kotlinx.coroutines.runBlocking
import app.http.logging.NetworkConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class LearnActivityTest {
    private lateinit var server: BackendServer
    // Screens that observe the app-wide login event, closed after each test so that a later
    // test's login does not make them reload.
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stopServer() {
        screens.forEach { it.close() }
        server.stop()
    }

    /**
     * Pulls nextStartedActivity until it returns null, so the queue is emptied and every started
     * class name is listed in order.
     */
    private fun started(activity: LearnActivity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component!!.className }.toList()

    @Test
    fun historyNeedsALogin() {
        UserSession.SessionManager.clearLogin()
        val guest = Robolectric.buildActivity(LearnActivity::class.java).also { screens += it }.setup().get()
        // The layout is expected to host a LearnFragment under learnFragment.
        assertTrue(guest.supportFragmentManager.findFragmentById(R.id.learnFragment) is LearnFragment)
        shadowOf(Looper.getMainLooper()).idle()
        // Drops anything started during setup and idling, so only the click's launches are
        // counted.
        shadowOf(guest).clearNextStartedActivities()
        guest.findViewById<View>(R.id.btn_history).performClick()
        assertTrue(LoginActivity::class.java.name in started(guest))
        // The guest screen's requests are refused for want of a login, and a refusal drops the
        // session: they end before the user logs in.
        val deadline = System.currentTimeMillis() + 5000
        // Waits while the API client's dispatcher reports running calls, for at most 5 s, checking
        // every 25 ms.
        while (NetworkConfig.apiClient.dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < deadline) Thread.sleep(25)

        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
        val user = Robolectric.buildActivity(LearnActivity::class.java).also { screens += it }.setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(user).clearNextStartedActivities()
        user.findViewById<View>(R.id.btn_history).performClick()
        // An exact list also proves that LoginActivity was not started this time.
        assertEquals(listOf(WatchHistoryActivity::class.java.name), started(user))
    }
}
