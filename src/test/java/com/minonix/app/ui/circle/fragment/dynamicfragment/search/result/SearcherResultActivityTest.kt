/*
 * Searches posts and circles through SearcherResultActivity, whose two ViewPager pages share the
 * resultList and tv_result_empty ids. The test opens the screen with a keyword, waits for the post
 * page and checks through SearchApi that the keyword was saved to the search history. It then
 * moves to the circle page, waits for its empty view and searches again from the box to fill it.
 */
package com.minonix.app.ui.circle.fragment.dynamicfragment.search.result

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.renvatec.sdk.circle.fragment.data.api.SearchApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class SearcherResultActivityTest {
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
            // Moves the fake clock on 20 ms per round, for up to 200 rounds with 25 ms real
            // sleeps.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(25)
        }
    }

    private fun titles(list: RecyclerView): List<String> {
        // measure(0, 0) is an UNSPECIFIED spec of size 0, and the layout call then sets 1080 by
        // 1920 bounds so that there are rows to read.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_result_content).text.toString() }
    }

    @Test
    fun showsPostsAndCirclesOfTheKeyword() {
        val intent = SearcherResultActivity.createIntent(RuntimeEnvironment.getApplication(), "五十音")
        val activity = Robolectric.buildActivity(SearcherResultActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        val posts = pager.getChildAt(0).findViewById<RecyclerView>(R.id.resultList)
        waitFor { posts.adapter!!.itemCount > 0 }
        assertEquals(listOf("今天学会了五十音的あ行！"), titles(posts))
        // Opening the results stored the keyword, and it is the only history entry.
        assertEquals(listOf("五十音"), runBlocking { SearchApi.searchKeyWords().data().history })

        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        // Pager children need not be in page order, so the circle list is taken as the one that is
        // not the post list.
        val rings = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<RecyclerView>(R.id.resultList) }.first { it !== posts }
        // The empty view is found under the same parent as the list.
        val empty = (rings.parent as View).findViewById<View>(R.id.tv_result_empty)
        // The first keyword finds no circle, so this page shows its empty view.
        waitFor { empty.visibility == View.VISIBLE }
        activity.findViewById<EditText>(R.id.et_search).setText("日语")
        activity.findViewById<TextView>(R.id.btn_search_result).performClick()
        waitFor { rings.adapter!!.itemCount > 0 }
        assertEquals(listOf("一起学日语，分享每天的进步"), titles(rings))
        // Once results arrive, the empty view is hidden again.
        assertEquals(View.GONE, empty.visibility)
    }
}
