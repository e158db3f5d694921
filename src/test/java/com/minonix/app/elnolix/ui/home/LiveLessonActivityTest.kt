/*
 * Opens LiveLessonActivity against a local BackendServer without saving a token. It checks that an
 * ended live appears among the screen's texts and that tapping the record button starts
 * LoginActivity. The looper runs in paused mode, so posted work only runs when the test advances
 * it; settle does this while real network replies arrive.
 */
package com.minonix.app.elnolix.ui.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.minonix.app.R
import com.minonix.app.ui.account.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LiveLessonActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun listsPastLivesAndAsksAGuestToLogInForTheRecord() {
        val activity = Robolectric.buildActivity(LiveLessonActivity::class.java).setup().get()
        settle()
        // the ended live of stubs/server/data.json
        assertTrue(texts(activity.window.decorView).toString(), "直播：餐厅点餐" in texts(activity.window.decorView))

        activity.findViewById<View>(R.id.btn_record).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * 30 rounds, each advancing the main looper by 300 ms of fake time and then sleeping 50 ms,
     * about 9 s of fake and 1.5 s of real time.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        Thread.sleep(50)
    }

    /**
     * Collects the text of every TextView in the tree, depth first; other views add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }
}
