package com.renvatec.sdk.circle.fragment.circlefragment.details

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.renvatec.sdk.circle.R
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
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun showsTheCircleFromTheStandIn() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CricleDetailsActivity::class.java)
            .putExtra(CricleDetailsActivity.intentIdKey, 1)
        val activity = Robolectric.buildActivity(CricleDetailsActivity::class.java, intent).setup().get()
        val name = activity.findViewById<TextView>(R.id.tv_circle_name)
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (name.text.isNotEmpty()) break
            Thread.sleep(25)
        }
        assertEquals("日语学习交流圈", name.text.toString())
        assertEquals("一起学日语，分享每天的进步", activity.findViewById<TextView>(R.id.tv_circle_desc).text.toString())
        assertEquals("成员 3", activity.findViewById<TextView>(R.id.tv_circle_members).text.toString())
    }
}
