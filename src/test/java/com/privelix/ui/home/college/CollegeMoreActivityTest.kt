/*
 * Opens the list screen with type 1 against a local BackendServer and checks that the title bar
 * carries the expected heading and that the student video list is visible and contains a known
 * title. The main looper is paused, so settle() has to advance it by hand while real time passes
 * for the network answers.
 */
package com.privelix.ui.home.college

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privelix.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CollegeMoreActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun studentTypeListsTheStandInsStudentVideos() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CollegeMoreActivity::class.java)
            .putExtra(CollegeMoreActivity.intentKey, 1)
        val activity = Robolectric.buildActivity(CollegeMoreActivity::class.java, intent).setup().get()
        settle()
        assertTrue("学员风采" in texts(activity.findViewById(R.id.titleBarView)))
        val list = activity.findViewById<View>(R.id.homeStuVideoListRecycleView)
        assertEquals(View.VISIBLE, list.visibility)
        assertTrue(texts(list).toString(), "我的五十音朗读" in texts(list))
    }

    /**
     * Thirty rounds of 300 ms looper time plus a 50 ms real sleep give about 9 s of clock time and
     * 1.5 s of wall time; it never stops early.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        Thread.sleep(50)
    }

    /**
     * Collects the text of every TextView under v, depth first, so a title inside a nested layout
     * is still found; other leaf views add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }
}
