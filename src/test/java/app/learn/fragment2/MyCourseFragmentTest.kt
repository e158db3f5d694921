/*
 * Opens the main screen, selects pager page 2 and finds MyCourseFragment inside LearnFragment's
 * child fragments. It then checks that the two tab buttons move the inner pager and swap their
 * text colours. Every activity controller is recorded in screens, and stopServer closes all of
 * them before stopping the server.
 */
package app.learn.fragment2

import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.ui.main.learn.LearnFragment
import com.minonix.app.R
import com.minonix.app.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class MyCourseFragmentTest {
    private lateinit var server: BackendServer
    // Screens that observe the app-wide login event, closed after each test so that a later
    // test's login does not make them reload.
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() {
        // Closing takes each activity through destroy, and this happens before the server stops.
        screens.forEach { it.close() }
        server.stop()
    }

    @Test
    fun theTabsSwitchBetweenComingAndAttendedClasses() {
        // The controller is recorded before setup(), so it is closed in stopServer even if setup
        // throws.
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { screens += it }.setup().get()
        // Selecting page 2 and idling lets the main pager attach the fragment that is looked up
        // below.
        activity.findViewById<ViewPager>(R.id.viewPage).currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        // Both single() calls require exactly one LearnFragment and exactly one MyCourseFragment,
        // the latter in LearnFragment's child fragment manager.
        val page = activity.supportFragmentManager.fragments.single { it is LearnFragment }.childFragmentManager.fragments
            .filterIsInstance<MyCourseFragment>().single().requireView()
        val pager = page.findViewById<ViewPager>(R.id.viewPager)
        val not = page.findViewById<TextView>(R.id.btn_tabNot)
        val has = page.findViewById<TextView>(R.id.btn_tabHas)

        // The "has" tab maps to inner page 1 and the "not" tab to page 0. The selected tab takes
        // one colour and the other tab a second colour.
        has.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        assertEquals(0xFFFFFFFF.toInt(), has.currentTextColor)
        assertEquals(0xFF1AA6B7.toInt(), not.currentTextColor)

        not.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, pager.currentItem)
        assertEquals(0xFFFFFFFF.toInt(), not.currentTextColor)
    }
}
