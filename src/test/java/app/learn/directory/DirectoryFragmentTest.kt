/*
 * Hosts DirectoryFragment in a bare FragmentActivity after logging in against a local server, then
 * waits for the lesson list to load. It checks the four row titles in order. It then clicks a test
 * row and a lesson row, checking which activity each starts and with which extras.
 */
package app.learn.directory

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.video.special.VideoActivity
import com.minonix.app.elnolix.ui.practice.PracticeStartActivity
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
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DirectoryFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun listsTheMealsLessonsAndOpensVideoOrPractice() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its list can be found on the next
        // line.
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, DirectoryFragment.newInstance(1, "", "日语入门套餐")).commitNow()
        val list = host.findViewById<ScheduleGroupListView>(R.id.scheduleGroupListView)
        // Polls up to 200 rounds, each advancing the clock 50 ms and sleeping 25 ms, and stops as
        // soon as the first row appears.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (list.childCount > 0) break
            Thread.sleep(25)
        }
        assertEquals(listOf("第1课 あ行", "第一单元测试", "第3课 问候语", "第二单元练习"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() })

        // Row 1, the unit test, must start the practice screen with courseVideoId 1.
        list.getChildAt(1).performClick()
        // Idling runs any posted start before the shadow's started-activity queue is read.
        shadowOf(Looper.getMainLooper()).idle()
        val practice = shadowOf(host).nextStartedActivity
        assertEquals(PracticeStartActivity::class.java.name, practice.component!!.className)
        assertEquals(1, practice.getIntExtra("intent_courseVideoId", 0))

        // Row 2, the third lesson, must open the video screen with courseId and selectId both 3,
        // and it finishes the host.
        list.getChildAt(2).performClick()
        val video = shadowOf(host).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        assertEquals(3, video.getIntExtra("intent_courseId", 0))
        assertEquals(3, video.getIntExtra("intent_selectId", 0))
        assertTrue(host.isFinishing)
    }
}
