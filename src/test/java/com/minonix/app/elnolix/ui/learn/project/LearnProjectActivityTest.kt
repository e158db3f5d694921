/*
 * Checks the topic list of a meal. open builds the screen with a Meal that carries only an id and
 * a name, then polls until a caller-given condition holds. Meal 4 must show the empty view, while
 * meal 1 must list three topics in order. Tapping the second topic must open VideoActivity with
 * its course id and the meal id.
 */
package com.minonix.app.elnolix.ui.learn.project

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.minonix.api.model.Meal
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.video.special.VideoActivity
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
class LearnProjectActivityTest {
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
     * Polls at most 200 rounds of 50 ms looper time and 25 ms real sleep. The activity is returned
     * whether or not until became true, so callers assert the condition again.
     */
    private fun open(mealId: Int, until: (LearnProjectActivity) -> Boolean): LearnProjectActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LearnProjectActivity::class.java).putExtra("intent_learnbean", Meal().apply { id = mealId; name = "日语入门套餐" })
        val activity = Robolectric.buildActivity(LearnProjectActivity::class.java, intent).setup().get()
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until(activity)) break
            Thread.sleep(25)
        }
        return activity
    }

    @Test
    fun listsTheMealsTopicsAndOpensOne() {
        // Meal 4 is expected to have no topics, so the empty view must become visible.
        val none = open(4) { it.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.empty).visibility)

        // A second activity is built in the same test for meal 1; the first one stays open.
        val activity = open(1) { it.findViewById<LearnProjectRecycleView>(R.id.learnProjectRecycleView).childCount > 0 }
        val list = activity.findViewById<LearnProjectRecycleView>(R.id.learnProjectRecycleView)
        assertEquals(listOf("第1课 あ行", "第2课 か行", "第3课 问候语"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() })

        // The second row, "第2课 か行", must open VideoActivity with course id 2 and the meal id 1
        // passed in.
        list.getChildAt(1).performClick()
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        assertEquals(2, video.getIntExtra("intent_courseId", 0))
        assertEquals(1, video.getIntExtra("intent_mealId", 0))
    }
}
