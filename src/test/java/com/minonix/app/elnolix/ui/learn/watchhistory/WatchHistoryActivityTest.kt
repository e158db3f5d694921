/*
 * Checks deleting watch records. The test opens the history screen, finds the list in the
 * WatchHistoryFragment, and waits for the first row. It switches to edit mode, checks that
 * deleting with nothing selected only gives a toast, then selects the row and forces a rebind.
 * Confirming the delete must show the empty view and leave the server's record list empty.
 */
package com.minonix.app.elnolix.ui.learn.watchhistory

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.api.course.CourseApiClient
import app.api.response.dataOrNull
import app.common.UserSession
import app.common.api.data
import app.watch.dialog.WatchHistoryFragment
import com.minonix.app.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WatchHistoryActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Polls up to 200 rounds of 50 ms looper time and 25 ms real sleep, and returns quietly on
     * timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun selectedRecordsAreDeletedAfterConfirming() {
        // No intent extras are given. The list lives in the WatchHistoryFragment's view, and first
        // throws if that fragment is missing.
        val activity = Robolectric.buildActivity(WatchHistoryActivity::class.java).setup().get()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<WatchHistoryFragment>().first().requireView()
        val list = page.findViewById<RecyclerView>(R.id.Recently_live)
        waitFor { list.childCount > 0 }
        val row = list.getChildAt(0)
        assertEquals("第1课 あ行", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("10:00/10:00", row.findViewById<TextView>(R.id.time_difference).text.toString())

        // The same button enters edit mode and then reads 取消 once the editor bar is visible.
        activity.findViewById<TextView>(R.id.detel_history).performClick()
        waitFor { page.findViewById<View>(R.id.ll_editor).visibility == View.VISIBLE }
        assertEquals("取消", activity.findViewById<TextView>(R.id.detel_history).text.toString())
        // Deleting with no row selected must give a toast.
        page.findViewById<View>(R.id.delete).performClick()
        assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast())

        list.getChildAt(0).findViewById<View>(R.id.check_img).performClick()
        // the row is bound again (as after a scroll); it stays selected
        list.adapter!!.notifyDataSetChanged()
        // Measure and layout run the pending rebind, so the delete below acts on a row bound again
        // after being checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        page.findViewById<View>(R.id.delete).performClick()
        // The confirm dialog's button has the id logout_button; pressing it carries out the
        // delete.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.logout_button).performClick()
        waitFor { page.findViewById<View>(R.id.empty).visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.empty).visibility)
        // The list fetched from the API with a null argument must be empty too, not just the
        // screen; dataOrNull()!! fails if no data came back.
        assertTrue(runBlocking { CourseApiClient.getMyVideoRecords(null).dataOrNull()!! }.isEmpty())
    }
}
