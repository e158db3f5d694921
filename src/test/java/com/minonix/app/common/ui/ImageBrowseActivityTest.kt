/*
 * Builds the launch intent with the screen's own start helper from a plain caller activity, then
 * starts the image browser with that intent. It checks that the browser shows three pages, opens
 * at index 2, and finishes when the photo is tapped.
 */
package com.minonix.app.common.ui

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ImageBrowseActivityTest {
    @Test
    fun opensAtTheGivenPageAndATapCloses() {
        val caller = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The captured intent is replayed in the next step, so the test covers both the extras the
        // helper writes and the ones the screen reads.
        ImageBrowseActivity.startWithPaths(caller, listOf("a.png", "b.png", "c.png"), 2)
        val intent: Intent = shadowOf(caller).nextStartedActivity
        val activity = Robolectric.buildActivity(ImageBrowseActivity::class.java, intent).setup().get()
        // Runs posted main looper work before the pager is read.
        ShadowLooper.idleMainLooper()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        // The requested index 2 is the last of the three pages.
        assertEquals(2, pager.currentItem)
        // A tap on the photo must finish the activity.
        activity.findViewById<android.view.View>(R.id.photoView).performClick()
        assertTrue(activity.isFinishing)
    }
}
