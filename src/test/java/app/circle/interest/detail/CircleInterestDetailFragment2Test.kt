/*
 * Renders CircleInterestDetailFragment2 from class-circle data served by a local BackendServer,
 * then checks its description, picture grid and member button. Each test starts its own server in
 * @Before and publishes its URL through the app.backend property, and @After stops it. Gson maps
 * only the data field of the /queryClassInfo reply to ClassInfo. The fragment is then committed
 * into a bare FragmentActivity.
 */
package app.circle.interest.detail

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.classwork.model.ClassInfo
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.minonix.app.R
import com.minonix.app.ui.circle.fragment.dynamicfragment.view.PictureGridView
import com.renvatec.sdk.circle.fragment.circlefragment.details.theme.CirCleMembersActivity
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
class CircleInterestDetailFragment2Test {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun showsTheClassCircleAndOpensItsMembers() {
        // class circle 2 of stubs/server/data.json: one picture, owner Lily老师
        val request = Request.Builder().url(server.url() + "/queryClassInfo").post(FormBody.Builder().add("ringId", "2").build()).build()
        val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        val info = Gson().fromJson(JsonParser.parseString(body).asJsonObject.get("data"), ClassInfo::class.java)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CircleInterestDetailFragment2.create(info)).commitNow()
        // This drains work the fragment posted while being created, so the views hold their bound
        // values before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("N5 一班的打卡和作业", activity.findViewById<TextView>(R.id.tv_desc).text.toString())
        val pictures = activity.findViewById<PictureGridView>(R.id.pictureGridView)
        assertEquals(View.VISIBLE, pictures.visibility)
        assertEquals(1, pictures.adapter!!.itemCount)

        activity.findViewById<View>(R.id.btn_member).performClick()
        // The click is checked through the intent it started. The circle id "2" under the member
        // screen's id key matches the ringId sent in the request.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CirCleMembersActivity::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra(CirCleMembersActivity.intentIdKey))
    }
}
