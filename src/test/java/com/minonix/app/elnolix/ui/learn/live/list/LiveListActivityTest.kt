/*
 * Opens the live list of meal 3 with a logged-in session against the local backend. The test finds
 * the list inside the LiveListFragment, polls until rows appear, and checks that only the coming
 * live is shown. It then taps that row and checks that LiveActivity is started with its live id.
 */
package com.minonix.app.elnolix.ui.learn.live.list

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.learn.live.list.LiveListFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.live.LiveActivity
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
class LiveListActivityTest {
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
    fun listsTheMealsComingLivesAndOpensOne() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveListActivity::class.java).putExtra("intent_mealId", 3).putExtra("intent_mealName", "旅行日语直播课")
        val activity = Robolectric.buildActivity(LiveListActivity::class.java, intent).setup().get()
        // The list sits inside the LiveListFragment's view, not directly in the activity. first
        // throws if that fragment was not added, and requireView throws if its view does not exist
        // yet.
        val list = activity.supportFragmentManager.fragments.filterIsInstance<LiveListFragment>().first().requireView().findViewById<LiveListView>(R.id.liveListView)
        // Polls at most 200 rounds of 50 ms looper time and 25 ms real sleep, stopping once the
        // list has a child.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (list.childCount > 0) break
            Thread.sleep(25)
        }
        // the ended live (status 5) is left out of the first tab
        assertEquals(listOf("直播：机场与酒店日语"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() })

        // Tapping the only row must start LiveActivity carrying that live's id, 1 here. The
        // default 0 in getIntExtra makes a missing extra fail the check.
        list.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LiveActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("intent_liveId", 0))
    }
}
