/*
 * Builds CircleInterestDetailFragment through newInstance from the CircleDetail that a local
 * BackendServer returns for /intoRing with ringId 1. It then checks the shown name and description
 * and the intent fired by the member button. The server is started for each test, and its URL is
 * set as the app.backend property before any fragment exists; @After stops it.
 */
package app.circle.interest.detail

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ring.model.CircleDetail
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.minonix.app.R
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
class CircleInterestDetailFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun showsTheEnteredCircleAndOpensItsMembers() {
        // the stand-in's answer to entering circle 1 (stubs/server/data.json)
        val request = Request.Builder().url(server.url() + "/intoRing").post(FormBody.Builder().add("ringId", "1").build()).build()
        // use closes the response after its body is read. Only the data object is mapped, so
        // fields around it in the reply are ignored.
        val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        val detail = Gson().fromJson(JsonParser.parseString(body).asJsonObject.get("data"), CircleDetail::class.java)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CircleInterestDetailFragment.newInstance(detail)).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("小明", activity.findViewById<TextView>(R.id.text_name).text.toString())
        assertEquals("一起学日语，分享每天的进步", activity.findViewById<TextView>(R.id.tv_desc).text.toString())

        activity.findViewById<View>(R.id.btn_member).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CirCleMembersActivity::class.java.name, next.component!!.className)
        // The extra "1" ties the started member screen to the circle id that was requested.
        assertEquals("1", next.getStringExtra(CirCleMembersActivity.intentIdKey))
    }
}
