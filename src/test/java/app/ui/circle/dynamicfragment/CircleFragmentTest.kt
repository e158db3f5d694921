/*
 * Hosts CircleFragment and reads post rows by adapter position. It likes post 2, deletes post 1
 * through the confirmation dialog, then taps release. standIn() reads the server's list directly,
 * so each change is checked both on the server and on screen. The release tap must start
 * SendPostActivity with INTENT_TYPE "0".
 */
package app.ui.circle.dynamicfragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.account.api.AccountApi
import app.circle.dynamic.api.RetrofitDongtaiApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.ui.circle.fragment.dynamicfragment.listview.PostsListView
import com.renvatec.sdk.circle.fragment.send.SendPostActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class CircleFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    /**
     * Fetches the first 20 posts of page 1 through the same API the screen uses, giving the
     * server's current view of likes and deletions.
     */
    private fun standIn() = runBlocking { RetrofitDongtaiApi.queryDongtai(null, 1, 20).data() }

    @Test
    fun showsThePostsAndLikesAndDeletesThem() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, CircleFragment.newInstance()).commitNow()
        val list = activity.findViewById<PostsListView>(R.id.postsListView)
        // Scrolls so the row at the position gets bound, then idles the looper so the layout pass
        // runs. It returns null when no holder is attached, and text() then returns null too,
        // which is what the waits check for.
        fun row(position: Int): View? {
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            return list.findViewHolderForAdapterPosition(position)?.itemView
        }
        fun text(position: Int, id: Int) = row(position)?.findViewById<TextView>(id)?.text?.toString()

        // the stand-in's posts, newest first (stubs/server/data.json)
        waitFor { text(1, R.id.tv_text) != null }
        assertEquals("Today's phrase: break the ice.", text(0, R.id.tv_text))
        assertEquals("有没有一起背单词的？", text(1, R.id.tv_text))
        assertEquals("今天学会了五十音的あ行！", text(2, R.id.tv_text))

        // liking post 2 is kept by the stand-in and counted in the row
        row(1)!!.findViewById<View>(R.id.btn_like).performClick()
        waitFor { text(1, R.id.tv_like) == "1" }
        assertEquals("1", text(1, R.id.tv_like))
        // Post id 2 sits at position 1, and the server now reports likeStatus 1 for it.
        assertEquals(1, standIn().first { it.id == 2 }.likeStatus)

        // deleting my own post 1 removes it from the stand-in and from the list
        row(2)!!.findViewById<View>(R.id.btn_more).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for both sides: the server list no longer holds id 1, and position 2 no longer
        // shows that post's text. Post 1 sat below post 2, so position 1 keeps its text after the
        // deletion.
        waitFor { standIn().none { it.id == 1 } && text(2, R.id.tv_text) != "今天学会了五十音的あ行！" }
        assertFalse(standIn().any { it.id == 1 })
        assertEquals("有没有一起背单词的？", text(1, R.id.tv_text))
        assertFalse(text(2, R.id.tv_text) == "今天学会了五十音的あ行！")

        // the release button opens the post editor for a circle post
        activity.findViewById<View>(R.id.release_btn).performClick()
        // nextStartedActivity takes the intent off the queue, so it can be read only once.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SendPostActivity::class.java.name, next.component!!.className)
        assertEquals("0", next.getStringExtra(SendPostActivity.INTENT_TYPE))
    }
}
