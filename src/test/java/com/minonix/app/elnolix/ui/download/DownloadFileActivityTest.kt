/*
 * Checks the edit mode of DownloadFileActivity: selecting finished downloads and confirming
 * deletion removes their rows, their stored records and their files. openWithFinished writes a
 * 2048-byte file per id, saves a matching finished record and opens the screen with the same meal,
 * directory and finished flag, so every seeded record falls in the list. Each deletion is
 * confirmed through the latest AlertDialog's positive button. idleUntil then waits for the list to
 * shrink, because the list only updates after later looper rounds.
 */
package com.minonix.app.elnolix.ui.download

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadState
import app.download.db.DownloadDB
import app.download.db.DownloadItem
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadFileActivityTest {

    /**
     * Runs at most 100 rounds of draining the main looper and checking, sleeping 20 ms between
     * them; on timeout it returns quietly and the assertions after it report the failure.
     */
    private fun idleUntil(check: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
    }

    /** Saves a finished download per id, each with its file, and opens the list of finished downloads. */
    private fun openWithFinished(vararg ids: String): Pair<DownloadFileActivity, List<File>> {
        val app = RuntimeEnvironment.getApplication()
        val files = ids.map { id ->
            val file = File(app.filesDir, "$id.mp4").apply { writeBytes(ByteArray(2048)) }
            DownloadDB.findOrCreate("日语入门套餐", listOf("五十音"), "视频$id", id, file.path).apply {
                setTotalSize(2048); setCurrentSize(2048); setState(DownloadState.finish)
                DownloadItem.save(this)
            }
            file
        }
        val activity = Robolectric.buildActivity(
            DownloadFileActivity::class.java,
            Intent(app, DownloadFileActivity::class.java).putExtra("intent_mealName", "日语入门套餐")
                .putStringArrayListExtra("intent_directoryList", arrayListOf("五十音")).putExtra("intent_isFinish", true)
        ).setup().get()
        return activity to files
    }

    @Test
    fun deletingTheSelectedFilesRemovesThem() {
        val (activity, files) = openWithFinished("ccv1", "ccv2")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.adapter!!.itemCount == 2 }
        assertEquals(2, list.adapter!!.itemCount)

        activity.findViewById<TextView>(R.id.btn_edit).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.v_edit).visibility)
        activity.findViewById<View>(R.id.btn_selectAll).performClick()
        // This click opens the confirm dialog whose positive button is pressed next; nothing is
        // deleted before that.
        activity.findViewById<View>(R.id.btn_delete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { list.adapter!!.itemCount == 0 }

        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(0, DownloadItem.all().size)
        // Deletion must reach the files on disk as well as the stored records.
        assertFalse(files.any { it.exists() })
    }

    @Test
    fun aSecondDeleteInEditModeRemovesOnlyTheNewlySelectedFile() {
        val (activity) = openWithFinished("ccvA", "ccvB", "ccvC")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.adapter!!.itemCount == 3 }

        activity.findViewById<TextView>(R.id.btn_edit).performClick()
        // Each pair is a row to tap and the count expected afterwards: tapping row 1 of A, B, C
        // removes B and leaves 2, then row 0 of A, C removes A and leaves 1, so only C should
        // remain.
        for ((row, left) in listOf(1 to 2, 0 to 1)) {
            // After a deletion the list rebinds, so the test waits until a view holder exists at
            // the row it taps.
            idleUntil { list.findViewHolderForAdapterPosition(row) != null }
            list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            activity.findViewById<View>(R.id.btn_delete).performClick()
            (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { list.adapter!!.itemCount == left }
        }

        // Record names are openWithFinished's "视频" prefix plus the id.
        assertEquals(listOf("视频ccvC"), DownloadItem.all().map { it.fileName })
        assertEquals(1, list.adapter!!.itemCount)
    }
}
