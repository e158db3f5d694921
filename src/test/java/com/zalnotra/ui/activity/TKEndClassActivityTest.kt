/*
 * Builds the end-of-class screen from an intent that carries only a roomTime extra. It checks the
 * time text, which of the two panels shows, and that tapping the navigation bar finishes the
 * screen; no server or shared state is involved.
 */
package com.zalnotra.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zalnotra.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The end-of-class screen shows how long the class ran (no end page set) and its bar closes it. */
@RunWith(RobolectricTestRunner::class)
class TKEndClassActivityTest {
    @Test
    fun theClassTimeIsShownAndTheBarCloses() {
        // The time is passed as a ready-made string and is expected back on screen unchanged.
        val intent = Intent(RuntimeEnvironment.getApplication(), TKEndClassActivity::class.java).putExtra("roomTime", "00:25:10")
        val end = Robolectric.buildActivity(TKEndClassActivity::class.java, intent).setup().get()
        assertEquals("00:25:10", end.findViewById<TextView>(R.id.room_time).text.toString())
        assertEquals(View.VISIBLE, end.findViewById<View>(R.id.page_content_ll).visibility)
        // With no end page given, the content panel shows and the web view stays GONE.
        assertEquals(View.GONE, end.findViewById<View>(R.id.end_class_wv).visibility)
        end.findViewById<View>(R.id.tk_end_nav_bar).performClick()
        // The click runs synchronously, so isFinishing is already true when read here.
        assertTrue(end.isFinishing)
    }
}
