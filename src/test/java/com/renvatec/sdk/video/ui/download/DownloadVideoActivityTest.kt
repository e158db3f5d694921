/*
 * Opens the download list screen with no backend. It checks that the bottom bar is hidden, that
 * the list holds 11 rows, and that the first row shows no check mark and a size of 0 B.
 */
package com.renvatec.sdk.video.ui.download

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.video.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadVideoActivityTest {

    @Test
    fun showsTheDownloadRowsWithoutCheckMarks() {
        val activity = Robolectric.buildActivity(DownloadVideoActivity::class.java).setup().get()
        // Runs the main looper 20 times with 20 ms sleeps, about 400 ms, with no early exit.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.v_bottom).visibility)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(11, list.adapter!!.itemCount)
        // The list is measured and laid out by hand at 480 by 1600 pixels, so getChildAt(0) has a
        // row to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        val row = list.getChildAt(0)
        assertEquals(View.GONE, row.findViewById<View>(R.id.iv_check).visibility)
        assertEquals("0 B", row.findViewById<TextView>(R.id.tv_size).text.toString())
    }
}
