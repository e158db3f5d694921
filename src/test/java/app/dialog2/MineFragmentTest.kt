/*
 * Attaches MineFragment to a FragmentActivity after logging in against a local BackendServer and
 * waits for the user's learning data to load. It then checks the shown name and total period, that
 * the user row opens SettingActivity, and that the clear-cache tool deletes a file in cacheDir
 * once its dialog is confirmed. Each wait is a loop of main-looper draining and 25 ms sleeps,
 * since loading runs off the main thread.
 */
package app.dialog2

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import java.io.File
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.elnolix.ui.mine.SettingActivity
import kotlinx.coroutines.runBlocking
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
class MineFragmentTest {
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
        screens.forEach { it.close() }
        server.stop()
    }

    @Test
    fun showsTheUserAndOpensSettings() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).also { screens += it }.setup().get()
        val fragment = MineFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        val period = view.findViewById<TextView>(R.id.tv_allPeriod)
        // return@repeat ends only the current round. Once the data panel is visible, the remaining
        // rounds still drain the looper but skip the 25 ms sleep.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (view.findViewById<View>(R.id.v_userLearnData).visibility == View.VISIBLE) return@repeat
            Thread.sleep(25)
        }
        assertEquals("小明", view.findViewById<TextView>(R.id.tv_name).text.toString())
        assertTrue(period.text.toString(), period.text.startsWith("总课时："))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.v_userLearnData).visibility)

        view.findViewById<View>(R.id.v_userInfo).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // The clear-cache tool asks first, then empties the cache directories.
        val cached = File(activity.cacheDir, "page.cache").apply { writeText("x") }
        // The tools list is measured unconstrained and laid out at 1080 by 1920 so that its rows
        // exist as children. The fifth row, index 4, is the one that brings up the CacheDialog.
        val tools = view.findViewById<View>(R.id.mineOtherToolsView).findViewById<RecyclerView>(R.id.MineRecyclerView)
        tools.measure(0, 0); tools.layout(0, 0, 1080, 1920)
        tools.getChildAt(4).performClick()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowDialog.getLatestDialog() is CacheDialog) return@repeat
            Thread.sleep(25)
        }
        // btn_ok on the CacheDialog confirms the clearing. The deletion runs asynchronously, so
        // the file is polled until it is gone.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!cached.exists()) return@repeat
            Thread.sleep(25)
        }
        assertFalse(cached.exists())
    }
}
