/*
 * Logs in against a local BackendServer and books a live through CourseApiClient. It then opens
 * AppointmentRecordActivity and checks that the booked live is listed and that tapping its row
 * starts LiveActivity with live id 1. The booking is made with runBlocking before the activity is
 * built, so the record exists on the server when the screen loads its list. settle advances the
 * paused looper while real time passes for the replies.
 */
package com.minonix.app.elnolix.ui.home.livelesson.record

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.api.course.CourseApiClient
import app.api.response.data
import app.common.api.data
import app.common.UserSession
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.live.LiveActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AppointmentRecordActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        // The saved token makes the booking and the list requests run as this user.
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aBookedLiveIsListedAndOpensTheLiveRoom() {
        // The reply's value is discarded; only the booking it creates on the server matters here.
        runBlocking { CourseApiClient.appointLive(3, 1, "直播：机场与酒店日语", "").data() }
        val activity = Robolectric.buildActivity(AppointmentRecordActivity::class.java).setup().get()
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(texts(list).toString(), "直播：机场与酒店日语" in texts(list))

        // Child 0 is taken to be the booked live's row.
        list.getChildAt(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LiveActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("intent_liveId", 0))
    }

    /**
     * Thirty rounds of 300 ms fake time and 50 ms real sleep.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        Thread.sleep(50)
    }

    /**
     * Depth-first collection of TextView texts under v.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }
}
