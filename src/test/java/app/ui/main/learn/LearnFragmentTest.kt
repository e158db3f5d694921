/*
 * Runs the main activity against a stub server with a logged-in user, switches its pager to the
 * learn tab and reads the lists of the tab's child fragments. The first test checks the tutorial
 * list and the two course pages, then cancels an appointment on the server and posts the cancel
 * event so the first page empties. The second test logs out through the settings screen, checks
 * that the tab shows the expected message, and checks that only the login screen is started, not
 * the re-login dialog. Both tests rely on waitFor to poll the main looper while background
 * requests finish.
 */
package app.ui.main.learn

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.course.api.CourseApiService
import app.events.CommonEvents
import app.learn.fragment2.MyCourseListFragment
import app.learn.fragment2.TutorialFragment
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import app.dialog.logout2.LogoutDialog
import com.minonix.app.elnolix.ui.mine.SettingActivity
import com.minonix.app.ui.account.ReLoginDialogActivity
import com.minonix.app.ui.account.login.LoginActivity
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LearnFragmentTest {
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

    /**
     * Runs up to 200 rounds: advance the paused clock 50 ms, check, then sleep 25 ms of real time.
     * That is at most about 5 s of real time and 10 s of simulated time. It returns silently on
     * timeout, so the caller's assertions must report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Only attached children are read, so rows outside the laid-out area are left out. Rows
     * without a tv_className view are skipped.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount)
        .mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.tv_className)?.text?.toString() }

    @Test
    fun showsProgressAndCoursesAndDropsACancelledClass() {
        // The controller is kept in screens so teardown closes it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { screens += it }.setup().get()
        // Item 2 is the tab whose LearnFragment the lookups below expect to find.
        activity.findViewById<ViewPager>(R.id.viewPage).currentItem = 2
        // single throws unless exactly one learn fragment is attached.
        val fragments = activity.supportFragmentManager.fragments.single { it is LearnFragment }.childFragmentManager.fragments
        val tutorial = fragments.filterIsInstance<TutorialFragment>().single().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The course pages sit one level deeper, inside the children of the learn fragment's
        // children. pages[0] and pages[1] follow the order the fragment managers list them.
        val pages = fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<MyCourseListFragment>()
        val notYet = pages[0].requireView()
        // Waits until both lists have rows, so that neither one is read while still empty.
        waitFor { names(tutorial).isNotEmpty() && names(notYet.findViewById(R.id.recyclerView)).isNotEmpty() }

        assertEquals(listOf("发音辅导"), names(tutorial))
        assertEquals(listOf("第一单元 假名 第2课"), names(notYet.findViewById(R.id.recyclerView)))
        assertEquals(listOf("第一单元 假名 第1课"), names(pages[1].requireView().findViewById(R.id.recyclerView)))

        // Cancelling on the server alone does not touch the UI. The event posted next is what the
        // test expects to make the page reload.
        runBlocking { CourseApiService.cancelAppointment(2, 1).data() }
        CommonEvents.postCancel()
        // The empty view becoming visible marks the finished reload, and the adapter must then
        // hold no items.
        waitFor { notYet.findViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, notYet.findViewById<View>(R.id.tv_empty).visibility)
        assertEquals(0, notYet.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun loggingOutStopsTheTabWithoutAskingTheServer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { screens += it }.setup().get()
        activity.findViewById<ViewPager>(R.id.viewPage).currentItem = 2
        val learn = activity.supportFragmentManager.fragments.single { it is LearnFragment }
        val tutorial = learn.childFragmentManager.fragments.filterIsInstance<TutorialFragment>().single().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { names(tutorial).isNotEmpty() }

        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Logging out takes two taps: the settings logout button, then the confirm button of the
        // dialog it shows.
        setting.findViewById<View>(R.id.btn_logout).performClick()
        (ShadowDialog.getLatestDialog() as LogoutDialog).findViewById<View>(R.id.logoutButton).performClick()
        // The lambda is evaluated afresh on each call and yields null while the failure view is
        // absent.
        val message = { learn.requireView().findViewById<TextView?>(R.id.tv_state_failed_msg)?.text?.toString() }
        // Waits until the failure message exists and is not empty.
        waitFor { message() != null && message() != "" }
        assertEquals("请先登录", message())
        // Drains every activity started through the application, in order. The last one must be
        // the login screen. The assertFalse message lists them all to explain a failure.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(LoginActivity::class.java.name, started.last())
        assertFalse(started.toString(), ReLoginDialogActivity::class.java.name in started)
    }
}
