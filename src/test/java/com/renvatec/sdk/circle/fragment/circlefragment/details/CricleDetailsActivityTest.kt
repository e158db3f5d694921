/*
 * Checks the circle detail screen for circle 1: the header shows the name, description and member
 * count, and the post list below the header holds only that circle's posts, in server order. The
 * test polls with looper idles until the header text and then at least two list items arrive. It
 * then measures and lays out the list itself, because a RecyclerView creates no child views until
 * it is laid out.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.details

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.ui.circle.fragment.dynamicfragment.listview.PostsListView
import com.renvatec.sdk.circle.R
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
class CricleDetailsActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun showsTheCircleFromTheStandIn() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CricleDetailsActivity::class.java)
            .putExtra(CricleDetailsActivity.intentIdKey, 1)
        val activity = Robolectric.buildActivity(CricleDetailsActivity::class.java, intent).setup().get()
        val name = activity.findViewById<TextView>(R.id.tv_circle_name)
        // Up to 200 rounds of 25 ms; the header is filled only after the server replies, so empty
        // text means the reply has not been applied yet.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (name.text.isNotEmpty()) break
            Thread.sleep(25)
        }
        assertEquals("日语学习交流圈", name.text.toString())
        assertEquals("一起学日语，分享每天的进步", activity.findViewById<TextView>(R.id.tv_circle_desc).text.toString())
        assertEquals("成员 3", activity.findViewById<TextView>(R.id.tv_circle_members).text.toString())

        // the circle's posts, and only them, below its header
        val posts = activity.findViewById<PostsListView>(R.id.postsListView)
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            // Before an adapter is attached the count reads as 0, so the loop keeps waiting
            // instead of throwing.
            if ((posts.adapter?.itemCount ?: 0) >= 2) break
            Thread.sleep(25)
        }
        // The width is exact and the height has a 4000 px ceiling, tall enough here for both post
        // rows to be created as children.
        posts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        posts.layout(0, 0, 1080, posts.measuredHeight)
        // Rows without a tv_text view, such as the header row, are dropped by mapNotNull, so the
        // list holds post texts only.
        val shown = (0 until posts.childCount).mapNotNull { posts.getChildAt(it).findViewById<TextView>(R.id.tv_text)?.text?.toString() }
        assertEquals(listOf("有没有一起背单词的？", "今天学会了五十音的あ行！"), shown)
    }
}
