/*
 * Logs in against a local BackendServer and attaches CommentFragment for id 1, then checks that a
 * comment submitted through the input dialog is added to the list. The list loads asynchronously,
 * so the adapter count is polled before and after submitting. The new row is read only after a
 * manual measure and layout, because nothing else lays out the RecyclerView here.
 */
package app.comment.dialog

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class CommentFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun login() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stop() = server.stop()

    /**
     * Tries up to 100 rounds, each draining the main looper and then sleeping 50 ms (about 5 s in
     * all), stopping once check holds. It never fails by itself.
     */
    private fun idleUntil(check: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun postingACommentAddsItToTheLessonsComments() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, CommentFragment.newInstance(1)).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.commentListView)
        idleUntil { list.adapter!!.itemCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)

        host.findViewById<View>(R.id.btn_comment).performClick()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        // A text of only spaces is submitted first. The count then reaching exactly 2, one more
        // than the initial 1, shows that only the real comment was added.
        dialog.findViewById<EditText>(R.id.et_comment).setText("  ")
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        dialog.findViewById<EditText>(R.id.et_comment).setText("我也听懂了")
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        idleUntil { list.adapter!!.itemCount == 2 }

        assertEquals(2, list.adapter!!.itemCount)
        assertFalse(dialog.isShowing)
        // The list is measured 480 px wide and at most 1600 px tall, then laid out to its measured
        // height, so child 1 exists and is the newly added second comment.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, list.measuredHeight)
        assertEquals("我也听懂了", list.getChildAt(1).findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("小明", list.getChildAt(1).findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
