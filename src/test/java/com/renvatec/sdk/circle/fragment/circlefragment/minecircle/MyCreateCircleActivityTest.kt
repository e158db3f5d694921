/*
 * Checks the list of circles the signed-in teacher created, using the second test account. The
 * screen needs no extras; the test waits for the adapter to fill, lays the list out so its rows
 * exist, and reads the name and member count from the first row.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.minecircle

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.renvatec.sdk.circle.R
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
class MyCreateCircleActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        // This class signs in as the second account, unlike the other test classes, so the list is
        // built for that teacher.
        UserSession.saveToken(runBlocking { AccountApi.login("13800000002", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun listsTheTeachersClassCircles() {
        val activity = Robolectric.buildActivity(MyCreateCircleActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.my_create_recyclerView)
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            // A null adapter counts as 0, so the loop waits rather than throwing.
            if ((list.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(25)
        }
        // Raw ints act as UNSPECIFIED measure specs with those sizes; the layout call is what
        // creates the row views read below.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        // of the three circles Lily老师 is in (stubs/server/data.json), one is a class circle (rtype 1)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("N5 一班", list.getChildAt(0).findViewById<TextView>(R.id.tv_my_foucs_name).text.toString())
        // its count is its two members, 小明 and Lily老师
        assertEquals("2", list.getChildAt(0).findViewById<TextView>(R.id.tv_my_foucs_num).text.toString())
    }
}
