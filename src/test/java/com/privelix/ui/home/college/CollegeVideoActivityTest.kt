/*
 * Checks the video screen without any server: its list must hold three items with nested scrolling
 * turned off, and the back button must finish the activity.
 */
package com.privelix.ui.home.college

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.privelix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollegeVideoActivityTest {

    @Test
    fun listsTheVideosAndBackCloses() {
        val activity = Robolectric.buildActivity(CollegeVideoActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.college_video_RecyclerView)
        // The count comes from the adapter rather than from child views, so no layout pass is
        // needed.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(false, list.isNestedScrollingEnabled)
        activity.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
