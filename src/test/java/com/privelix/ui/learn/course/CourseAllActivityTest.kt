/*
 * Walks the all-classes screen for unit 1 against a local BackendServer. The first tab must name
 * the unit, the list must show one booked class, and tapping that class must open
 * CourseDetailActivity for course 2. A cancellation made directly through CourseApiService must
 * then appear under the cancelled tab, and the not-booked tab must show the empty view. waitFor
 * ties each check to the OkHttp dispatcher having no running calls, so tab switches don't race.
 */
package com.privelix.ui.learn.course

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.course.api.CourseApiService
import app.http.logging.NetworkConfig
import com.minonix.app.ui.main.learn.course.detail.CourseDetailActivity
import com.privelix.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CourseAllActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    // Checks only after an idle that followed every request's answer: a tab's list loads in the
    // background, and an earlier tab's late answer would otherwise land after the check.
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            // The count is read before the idle: a call still running at this point means its
            // answer may not be posted yet, so this round is not trusted even if done() would
            // pass.
            val answered = NetworkConfig.apiClient.dispatcher.runningCallsCount() == 0
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (answered && done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Renders each visible row as its title, a bar, then the teacher field, which ends with the
     * class state; the cancelled-tab wait relies on that ending.
     */
    private fun rows(list: CourseListView) = (0 until list.childCount).map { list.getChildAt(it) }
        .map { it.findViewById<TextView>(R.id.tv_title).text.toString() + " | " + it.findViewById<TextView>(R.id.tv_teacherName).text }

    /**
     * Finds a tab by its exact text among the children of the tab view's first child; first throws
     * if no tab matches, which fails the test at once.
     */
    private fun tab(tabs: Tab2View, text: String) = (tabs.getChildAt(0) as ViewGroup).children.first { (it as TextView).text == text }

    @Test
    fun listsTheClassesOfAUnitByStateAndOpensOne() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseAllActivity::class.java).putExtra("intent_id", 1)
        val activity = Robolectric.buildActivity(CourseAllActivity::class.java, intent).setup().get()
        val list = activity.findViewById<CourseListView>(R.id.courseListView)
        waitFor { list.childCount > 0 }
        assertEquals("第一单元 假名", ((activity.findViewById<Tab2View>(R.id.tab2View).getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text.toString())
        assertEquals(listOf("第一单元 假名 第2课 | Lily老师 · 已预约"), rows(list))

        list.getChildAt(0).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(2, detail.getIntExtra("intent_courseId", 0))

        // The cancellation goes straight to the server, so the screen can show it only after the
        // cancelled tab reloads its list.
        runBlocking { CourseApiService.cancelAppointment(2, 1).data() }
        tab(activity.findViewById(R.id.tab1View), "已取消").performClick()
        // Waits for the new state text rather than for any rows, since the earlier booked row may
        // still be on screen.
        waitFor { rows(list).firstOrNull()?.endsWith("已取消") == true }
        assertEquals(listOf("第一单元 假名 第2课 | Lily老师 · 已取消"), rows(list))

        tab(activity.findViewById(R.id.tab1View), "未预约").performClick()
        // An empty tab is expected to show v_empty instead of rows.
        waitFor { activity.findViewById<View>(R.id.v_empty).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.v_empty).visibility)
    }
}
