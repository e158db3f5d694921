/*
 * Checks the achievements screen for the signed-in stub user. The counters must show one of two
 * achievements reached, and the list adapter must hold two items. Tapping the first item must show
 * an AchievementDialog; its cancel button closes the dialog, after which a WebViewActivity start
 * whose extras point at the badge image is recorded. The stub server and login are set up before
 * the test, and the server is stopped after it.
 */
package com.minonix.app.elnolix.ui.mine.myachievement

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import app.ui.dialog.achievement.AchievementDialog
import com.minonix.app.common.ui.WebViewActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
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
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class MyAchievementActivittyTest {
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
    fun countsTheReachedAchievements() {
        val activity = Robolectric.buildActivity(MyAchievementActivitty::class.java).setup().get()
        val all = activity.findViewById<TextView>(R.id.all_completed)
        // All 200 passes run. Once the total text is filled, the remaining passes only idle the
        // looper without sleeping.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (all.text.isNotEmpty()) return@repeat
            Thread.sleep(25)
        }
        // Completed and total are separate text views, and the total is rendered with a leading
        // slash, so side by side they read 1 and /2.
        assertEquals("/2", all.text.toString())
        assertEquals("1", activity.findViewById<TextView>(R.id.completed).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.achievementRecycleView)
        assertEquals(2, list.adapter!!.itemCount)

        // The row must exist as a laid-out child for this click to reach it.
        list.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AchievementDialog
        dialog.findViewById<ImageView>(R.id.btn_cancel).performClick()
        assertFalse(dialog.isShowing)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component?.className)
        // The extra's key is not fixed by the test: any extra whose value ends in the badge image
        // path passes.
        assertTrue(next.extras!!.keySet().any { next.extras!!.get(it).toString().endsWith("/img/badge1.png") })
    }
}
