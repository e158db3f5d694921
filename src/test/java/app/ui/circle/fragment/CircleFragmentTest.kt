/*
 * Hosts the circle CircleFragment and checks that its tab strip reads "动态", "圈子" and "消息" in that
 * order. Tapping the second tab moves the pager to page 1. That page must fill its hot and
 * my-circle lists with three and two items, and the first hot item's title must be "日语学习交流圈". The
 * host is driven through pause, stop and destroy at the end, as its closing comment explains.
 */
package app.ui.circle.fragment

import android.os.Looper
import android.widget.LinearLayout
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.ring.model.HotRing
import app.tree.SimpleAdapter
import com.minonix.app.R
import com.minonix.app.ui.circle.view.CircleTabView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class CircleFragmentTest {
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
    fun theCircleTabShowsTheHotAndMyCircles() {
        // The controller is kept, not just the activity, so the test can take the host down
        // through its lifecycle afterwards.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = host.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, CircleFragment()).commitNow()
        // Walks a fixed view tree: the tab view's first child is a FrameLayout, and that frame's
        // first child is the LinearLayout holding one TextView per tab. The casts throw if that
        // layout changes.
        val tabs = (activity.findViewById<CircleTabView>(R.id.circleTabView).getChildAt(0) as FrameLayout).getChildAt(0) as LinearLayout
        assertEquals(listOf("动态", "圈子", "消息"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })

        tabs.getChildAt(1).performClick()
        waitFor { activity.findViewById<ViewPager>(R.id.viewPager).currentItem == 1 }
        val hot = activity.findViewById<RecyclerView>(R.id.hot_circle_recyclerview)
        val mine = activity.findViewById<RecyclerView>(R.id.mine_circle_recyclerview)
        // The two lists fill independently, so the wait holds until both adapters are non-empty,
        // not just the first one to load.
        waitFor { (hot.adapter?.itemCount ?: 0) > 0 && (mine.adapter?.itemCount ?: 0) > 0 }
        // stubs/server/data.json: three circles, hottest first; the student is in two of them
        assertEquals(3, hot.adapter!!.itemCount)
        assertEquals(2, mine.adapter!!.itemCount)
        // SimpleAdapter's currentList holds HotRing items, and index 0 is expected to be the
        // hottest circle.
        assertEquals("日语学习交流圈", ((hot.adapter as SimpleAdapter<*>).currentList[0] as HotRing).title)
        // The tab watches the login event; a live host would answer the next test's events.
        host.pause().stop().destroy()
    }
}
