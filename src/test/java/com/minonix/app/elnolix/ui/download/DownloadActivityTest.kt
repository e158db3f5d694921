/*
 * Seeds two download records of one meal under different directories, one finished and one left
 * unfinished, then checks that DownloadActivity shows one group per directory with a count label.
 * It taps the unfinished group and checks that the started screen gets that group's directory and
 * a false finished flag. The list fills after later looper rounds, so the test polls before laying
 * the list out to read its rows.
 */
package com.minonix.app.elnolix.ui.download

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadState
import app.download.db.DownloadDB
import app.download.db.DownloadItem
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadActivityTest {

    @Test
    fun groupsOpenTheirFiles() {
        DownloadDB.findOrCreate("日语入门套餐", listOf("五十音"), "第1课", "ccv1", "/tmp/none").apply {
            setState(DownloadState.finish)
            DownloadItem.save(this)
        }
        // This record is never set to finished or saved again, which the "下载中1个" label below
        // expects.
        DownloadDB.findOrCreate("日语入门套餐", listOf("问候语"), "第3课", "ccv3", "/tmp/none3")
        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Polls at most 100 times, 20 ms apart, and goes on even if the count never reaches 2; the
        // checks below then fail.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.adapter!!.itemCount == 2) break
            Thread.sleep(20)
        }
        // Exact measure specs give the list a real size, so the layout pass creates both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        assertEquals("已下载1个", list.getChildAt(0).findViewById<TextView>(R.id.tv_state).text.toString())
        assertEquals("下载中1个", list.getChildAt(1).findViewById<TextView>(R.id.tv_state).text.toString())

        list.getChildAt(1).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DownloadFileActivity::class.java.name, next.component!!.className)
        assertEquals(arrayListOf("问候语"), next.getStringArrayListExtra("intent_directoryList"))
        assertEquals(false, next.getBooleanExtra("intent_isFinish", true))
    }
}
