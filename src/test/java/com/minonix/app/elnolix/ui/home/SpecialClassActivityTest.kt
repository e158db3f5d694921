/*
 * Opens SpecialClassActivity against a local BackendServer and checks that a known meal's name is
 * among the window's texts and that the empty view is hidden. Because the looper is paused,
 * responses are handled only while settle advances fake time and sleeps for real. The server is
 * started before and stopped after each test.
 */
package com.minonix.app.elnolix.ui.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.minonix.app.R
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
class SpecialClassActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun listsTheStandInsType2Meals() {
        val activity = Robolectric.buildActivity(SpecialClassActivity::class.java).setup().get()
        settle()
        // meals of type 2 in stubs/server/data.json
        assertTrue(texts(activity.window.decorView).toString(), "英语口语提升" in texts(activity.window.decorView))
        // A hidden empty view means at least one item reached the list.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty).visibility)
    }

    /**
     * Thirty steps of 300 ms fake time, each followed by a 50 ms real sleep.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        Thread.sleep(50)
    }

    /**
     * Recursive walk returning TextView texts in child order; non-text leaves contribute nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }
}
