/*
 * Checks the medal screen without a server. It expects eight medals, the first named and drawn
 * from e1_1 and the second drawn from e2_0. Back handling is checked in two steps: finish first
 * hides the visible dialog, and only a second finish closes the activity.
 */
package com.privelix.ui.learn.game.medal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privelix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MedalActivityTest {

    @Test
    fun showsTheMedalsFirstUnlockedAndBackClosesTheDialogFirst() {
        val activity = Robolectric.buildActivity(MedalActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Measure and layout on a 1080 by 1920 area make the list bind its first rows, so
        // getChildAt returns real views.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(8, list.adapter!!.itemCount)
        val first = list.getChildAt(0)
        assertEquals("初级小白", first.findViewById<TextView>(R.id.tv_name).text.toString())
        // createdFromResId tells which drawable resource the icon was loaded from, so the image is
        // checked by id rather than by pixels.
        assertEquals(R.drawable.learn_game_medal_activity_e1_1, shadowOf(first.findViewById<ImageView>(R.id.iv_icon).drawable).createdFromResId)
        assertEquals(R.drawable.learn_game_medal_activity_e2_0, shadowOf(list.getChildAt(1).findViewById<ImageView>(R.id.iv_icon).drawable).createdFromResId)

        val dialog = activity.findViewById<View>(R.id.v_dialog)
        assertEquals(View.VISIBLE, dialog.visibility)
        // The first finish must only hide the dialog and leave the activity open; the second must
        // actually close it.
        activity.finish()
        assertEquals(View.GONE, dialog.visibility)
        assertFalse(activity.isFinishing)
        activity.finish()
        assertTrue(activity.isFinishing)
    }
}
