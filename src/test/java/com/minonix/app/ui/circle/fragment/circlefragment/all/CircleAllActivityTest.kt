/*
 * Checks that CircleAllActivity lists circle types in rv_type and shows in rv_circle the circles
 * of the selected type, starting with the first. The helper idle runs the main looper and lays out
 * both lists each round, because a RecyclerView's children reflect new data only after a layout
 * pass.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.all

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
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
class CircleAllActivityTest {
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
     * Uses the same limit of 200 rounds with 25 ms sleeps as the other waits; on timeout it
     * returns and the asserts report it.
     */
    private fun idle(vararg lists: RecyclerView, until: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // Raw ints serve as MeasureSpecs here. With no mode bits they mean UNSPECIFIED, and
            // layout then fixes the 1080 by 1920 bounds.
            lists.forEach { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }
            if (until()) return
            Thread.sleep(25)
        }
    }

    /**
     * Reads only children that have been laid out, so a circle outside the laid-out area would be
     * missing from the result.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }

    @Test
    fun aTypeShowsItsCircles() {
        val activity = Robolectric.buildActivity(CircleAllActivity::class.java).setup().get()
        val types = activity.findViewById<RecyclerView>(R.id.rv_type)
        val circles = activity.findViewById<RecyclerView>(R.id.rv_circle)
        idle(types, circles) { circles.childCount > 0 }
        // stubs/server/data.json: type 兴趣 holds two circles, type 班级 one
        assertEquals(listOf("兴趣", "班级"), (0 until types.childCount).map { (types.getChildAt(it) as TextView).text.toString() })
        assertEquals(listOf("日语学习交流圈", "英语角"), names(circles))

        // Selecting the second type replaces the circle list, so the wait is for exactly one row.
        types.getChildAt(1).performClick()
        idle(types, circles) { circles.childCount == 1 }
        assertEquals(listOf("N5 一班"), names(circles))
    }
}
