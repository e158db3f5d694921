/*
 * Drives the learning screen for one meal against a locally started backend and checks what it
 * renders. Before each test, the server is started on port 0, its url is written into the
 * app.backend property, and a login token is stored. The test then fetches meal 1 through the API,
 * passes it in the intent with state 1, and builds the activity. It polls the main looper until
 * the class list has children, then asserts the title, expiry text, teacher names, the six
 * counters and the class rows.
 */
package com.minonix.app.elnolix.ui.learn

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.api.course.CourseApiClient
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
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
import app.api.response.data as mealsData

@RunWith(RobolectricTestRunner::class)
class MyLearnActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Reads the text of the TextView with the given id in each attached child. childCount covers
     * only laid-out rows, not every adapter item, and a child lacking that view fails with a null
     * pointer.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun showsTheMealsTeachersCountsAndClasses() {
        // data is imported as mealsData because app.common.api.data is imported too. first throws
        // if no meal has id 1, and the expiry assertion below builds its expected text from this
        // meal's endDate.
        val meal = runBlocking { CourseApiClient.getMyMeals().mealsData() }.first { it.id == 1 }
        val intent = Intent(RuntimeEnvironment.getApplication(), MyLearnActivity::class.java).putExtra("intent_learnbean", meal).putExtra("intent_state", 1)
        val activity = Robolectric.buildActivity(MyLearnActivity::class.java, intent).setup().get()
        val classes = activity.findViewById<RecyclerView>(R.id.myLearnClassRecycleView)
        // Up to 200 rounds: each advances Robolectric's main-looper clock by 100 ms, then sleeps
        // 25 ms of real time so background work can post its results. On timeout the loop falls
        // through and the assertions fail.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (classes.childCount > 0) break
            Thread.sleep(25)
        }
        assertEquals("日语入门套餐", activity.findViewById<TextView>(R.id.mylearn_title).text.toString())
        assertEquals("${meal.endDate} 到期", activity.findViewById<TextView>(R.id.dum_time).text.toString())
        assertEquals(listOf("Lily老师"), activity.findViewById<RecyclerView>(R.id.learnTeacherRecycleView).texts(R.id.tv_name))
        val counts = listOf(R.id.MyBoutiqueCount, R.id.boutiqueLessonCount, R.id.MyTopicCount, R.id.topicLessonCount, R.id.testCount, R.id.MyTestCount)
        // The six counters are read in the order of counts, so reordering either list breaks the
        // match.
        assertEquals(listOf("2", "2", "2", "3", "1", "2"), counts.map { activity.findViewById<TextView>(it).text.toString() })
        assertEquals(listOf("第一单元 假名", "第二单元 问候语"), classes.texts(R.id.tv_title))
        assertEquals(listOf("共1节", "共1节"), classes.texts(R.id.tv_count))
    }
}
