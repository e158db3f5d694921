/*
 * Walks through app start: the launcher shows a protocol dialog, and the choice decides whether
 * the main screen opens. With the looper in PAUSED mode, queued main-thread work runs only when
 * settle advances it. No login is done here; only the backend and the app.backend property are set
 * up. The agree test collects every visible text under the main window and expects meal and
 * classroom names from the backend's data.
 */
package com.minonix.app.ui.launcher

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.minonix.app.R
import com.minonix.app.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import java.time.Duration

/** The start: launcher, protocol dialog, then the main screen whose home tab shows the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class StartTest {

    private lateinit var server: BackendServer
    // Screens that observe the app-wide login event, closed after each test so that a later
    // test's login does not make them reload.
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() {
        screens.forEach { it.close() }
        server.stop()
    }

    @Test
    fun agreeingLeadsToTheHomeTabWithTheStandInsMeals() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The protocol dialog is the latest one shown during setup; its confirm button accepts the
        // protocol.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        settle()
        val next = shadowOf(launcher).nextStartedActivity
        // The !! makes the test throw if the started intent has no component.
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(launcher.isFinishing)

        // The launcher's own intent is reused to build MainActivity. The controller is added to
        // screens before setup runs, so it is closed in tearDown even if setup throws.
        val main: Activity = Robolectric.buildActivity(MainActivity::class.java, next).also { screens += it }.setup().get()
        settle()
        // a hot meal and a live classroom of stubs/server/data.json
        val shown = texts(main.window.decorView)
        // Passing the whole list as the message shows every visible text when the check fails.
        assertTrue(shown.toString(), "日语入门套餐" in shown && "直播：机场与酒店日语" in shown)
    }

    @Test
    fun cancellingTheProtocolLeaves() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Cancelling must finish the launcher without starting any other screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
        settle()
        assertTrue(launcher.isFinishing)
        assertNull(shadowOf(launcher).nextStartedActivity)
    }

    /**
     * Runs a fixed 40 rounds with no early exit. Each round advances 300 ms of virtual time and
     * sleeps 50 ms of real time, about 12 s virtual and 2 s real in total, so timers and backend
     * replies have run before the assertions.
     */
    private fun settle() = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        Thread.sleep(50)
    }

    /**
     * Collects texts depth first in child order. Visibility is checked before recursion, so a
     * hidden group hides its whole subtree. Views that are neither groups nor text views add
     * nothing.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }
}
