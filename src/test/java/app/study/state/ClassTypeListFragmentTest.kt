/*
 * Uses the first row of the booked-class list under MainActivity's appointment page. For the first
 * account, the row shows the class name and booked state, and tapping join shows the server's
 * message that class has not started. For the second account, logged in inside the test, tapping
 * join starts OneToOneActivity. The classroom launcher and room manager singletons are then
 * released. The row helper waits for a bound row before returning it.
 */
package app.study.state

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.account.api.AccountApi
import app.common.UserSession
import app.classroom.ClassroomLauncher
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.ui.main.MainActivity
import com.velmeren.room.TKRoomManager
import com.zalnotra.ui.activity.OneToOneActivity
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
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ClassTypeListFragmentTest {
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

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Switches the pager to page 1 and takes the only AppointmentFragment; single throws if there
     * are none or several. Among that fragment's children, it takes the first
     * ClassTypeListFragment of type Type2.Not. The wait needs both a child and a tv_className view
     * in it, so it returns a row that is fully bound, not just any child.
     */
    private fun firstBookedClass(activity: MainActivity): View {
        activity.findViewById<ViewPager>(R.id.viewPage).currentItem = 1
        val page = activity.supportFragmentManager.fragments.filterIsInstance<AppointmentFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<ClassTypeListFragment>().first { it.type == ClassTypeListFragment.Type2.Not }
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount > 0 && list.getChildAt(0).findViewById<TextView?>(R.id.tv_className) != null }
        return list.getChildAt(0)
    }

    @Test
    fun aBookedClassShowsItsStateAndJoiningEarlyShowsTheServersMessage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { screens += it }.setup().get()
        val row = firstBookedClass(activity)
        assertEquals("第一单元 假名 第2课", row.findViewById<TextView>(R.id.tv_className).text.toString())
        assertEquals("已预约", row.findViewById<TextView>(R.id.tv_state).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.btn_joinLive).visibility)

        row.findViewById<View>(R.id.btn_joinLive).performClick()
        // The toast appears only after the server replies, so this polls until any toast text
        // exists and then compares it.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("还未到上课时间", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun joiningAClassInProgressEntersItsRoom() {
        // Replaces the token saved in @Before. This must happen before the activity is built so
        // its lists load with this account.
        UserSession.saveToken(runBlocking { AccountApi.login("13800000003", "abc123").data().token })
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { screens += it }.setup().get()
        val row = firstBookedClass(activity)
        assertEquals("会话练习", row.findViewById<TextView>(R.id.tv_className).text.toString())

        row.findViewById<View>(R.id.btn_joinLive).performClick()
        // peekNextStartedActivity leaves the intent queued; nextStartedActivity below takes it off
        // the queue.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(OneToOneActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Both managers are process-wide singletons, so the room joined here is torn down before
        // the next test runs.
        ClassroomLauncher.getInstance().release()
        TKRoomManager.getInstance().destroy()
    }
}
