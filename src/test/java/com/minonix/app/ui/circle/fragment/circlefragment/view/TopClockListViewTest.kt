/*
 * Feeds TopClockListView with the circles the server returns for /queryfourRing and checks the
 * first tile and where a tap on it leads. The list is fetched with a plain OkHttp POST that
 * carries no token, and its data field is parsed with Gson. The view is hosted in a plain Activity
 * and laid out by hand so that its children exist.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.view

import android.app.Activity
import android.widget.TextView
import app.ring.model.RingInfo
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.minonix.app.R
import com.renvatec.sdk.circle.fragment.circlefragment.details.CricleDetailsActivity
import com.renvatec.sdk.circle.fragment.circlefragment.details.ThemeDetailsActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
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
class TopClockListViewTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun showsTheTopCirclesAndOpensOneNotFollowed() {
        // the stand-in's four most followed circles (stubs/server/data.json), asked for by a visitor
        val request = Request.Builder().url(server.url() + "/queryfourRing").post(FormBody.Builder().build()).build()
        // use closes the response, and the body is read once as a string.
        val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        // The TypeToken subclass keeps the ArrayList<RingInfo> element type, which erasure would
        // drop from a plain class literal.
        val rings: ArrayList<RingInfo> = Gson().fromJson(JsonParser.parseString(body).asJsonObject.get("data"), object : TypeToken<ArrayList<RingInfo>>() {}.type)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = TopClockListView(activity, null)
        activity.setContentView(view)
        view.setDate(rings)
        view.measure(1080, 1920); view.layout(0, 0, 1080, 1920)

        // Three tiles are expected from this response.
        assertEquals(3, view.adapter!!.itemCount)
        val first = view.getChildAt(0)
        assertEquals("日语学习交流圈", first.findViewById<TextView>(R.id.follow_circle_name).text.toString())
        assertEquals("关注 3", first.findViewById<TextView>(R.id.follow_focus_num).text.toString())
        first.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ThemeDetailsActivity::class.java.name, next.component!!.className)
        // getIntExtra falls back to 0, so a 0 here would mean the id extra was missing; the tap
        // must pass 1.
        assertEquals(1, next.getIntExtra(CricleDetailsActivity.intentIdKey, 0))
    }
}
