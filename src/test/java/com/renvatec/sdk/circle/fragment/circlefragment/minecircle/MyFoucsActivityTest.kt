/*
 * Checks the followed-circles screen for the signed-in user: two circles are listed, edit mode
 * shows a delete button that unfollows the first one, and tapping the remaining row opens its
 * theme detail screen. The waitFor helper polls until the adapter reaches an exact count and then
 * always measures and lays out the list, so row views can be read right after it returns. The same
 * helper is reused after each action that changes the rows.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.minecircle

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.circlefragment.details.ThemeDetailsActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class MyFoucsActivityTest {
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
     * It lays out even when the count is never reached, so a timeout shows up as a failing
     * assertion rather than a missing child.
     */
    private fun waitFor(list: RecyclerView, count: Int) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.adapter?.itemCount == count) break
            Thread.sleep(25)
        }
        // Raw ints act as UNSPECIFIED specs of 1080 by 1920, enough for the RecyclerView to create
        // its row views.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
    }

    @Test
    fun editingUnfollowsACircleAndATapOpensIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MyFoucsActivity::class.java)
            .putExtra(MyFoucsActivity.intentIsOneselfKey, 1)
        val activity = Robolectric.buildActivity(MyFoucsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.my_foucs_recyclerView)
        // 小明 follows 日语学习交流圈 and N5 一班 (stubs/server/data.json)
        waitFor(list, 2)
        assertEquals(2, list.adapter!!.itemCount)

        activity.findViewById<TextView>(R.id.right_btn).performClick()
        // The count is already 2, so this returns after one idle; its layout pass rebinds the rows
        // so they show edit mode.
        waitFor(list, 2)
        val delete = list.getChildAt(0).findViewById<TextView>(R.id.delete_btn)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        // The delete goes through the server, so the loop waits until the adapter drops to one
        // row.
        waitFor(list, 1)
        assertEquals(1, list.adapter!!.itemCount)
        val left = list.getChildAt(0)
        assertEquals("N5 一班", left.findViewById<TextView>(R.id.tv_my_foucs_name).text.toString())

        left.performClick()
        // Only the class name is checked; the extras the row puts in the intent are not.
        assertEquals(ThemeDetailsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
