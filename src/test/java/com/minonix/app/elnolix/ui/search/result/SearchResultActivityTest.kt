/*
 * Drives the meal search result screen against a BackendServer that is started before each test,
 * published in the app.backend property and stopped after. The test opens the screen with a query
 * through createIntent, waits with settle and reads every rendered text through texts. It then
 * searches for a word with no match and for a query of only spaces. With the looper paused,
 * nothing posted to the main thread runs until settle idles it.
 */
package com.minonix.app.elnolix.ui.search.result

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.minonix.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SearchResultActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun showsTheMatchingMealsAndRejectsAnEmptyQuery() {
        val intent = SearchResultActivity.createIntent(RuntimeEnvironment.getApplication(), "口语")
        val activity = Robolectric.buildActivity(SearchResultActivity::class.java, intent).setup().get()
        settle()
        val list = activity.findViewById<View>(R.id.searchResultRecycleView)
        // The text list is the failure message, so a failed check shows what was rendered.
        assertTrue(texts(list).toString(), "英语口语提升" in texts(list) && "日语入门套餐" !in texts(list))

        activity.findViewById<EditText>(R.id.et_search).setText("没有这个词")
        activity.findViewById<View>(R.id.btn_search).performClick()
        settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_empty).visibility)

        activity.findViewById<EditText>(R.id.et_search).setText("  ")
        activity.findViewById<View>(R.id.btn_search).performClick()
        // No settle runs before this check, so the blank query must be refused with a toast inside
        // the click itself.
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Thirty rounds of 300 ms on the fake clock plus a 50 ms real sleep, so about 9 s simulated
     * and 1.5 s real. The sleep gives work on other threads wall-clock time, and the next idle
     * runs what they posted back.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        Thread.sleep(50)
    }

    /**
     * Walks the view tree depth first. An EditText is a TextView, so field contents count too, and
     * a ViewGroup with no TextView below it gives an empty list.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }
}
