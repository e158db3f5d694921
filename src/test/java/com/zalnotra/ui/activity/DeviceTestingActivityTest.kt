/*
 * Enters a classroom through the launcher with a room map, against the stub backend, and waits for
 * the launcher to start the device check. It then runs that screen and checks its camera state
 * text before pressing OK to reach the one-to-one room. Teardown releases the launcher, destroys
 * the room manager and resets the notification center before stopping the server, so the next test
 * gets fresh instances of these shared objects.
 */
package com.zalnotra.ui.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.classroom.ClassroomLauncher
import com.classroomsdk.utils.NotificationCenter
import com.velmeren.room.TKRoomManager
import com.zalnotra.R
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

/** A room that asks for the device check first: the check tells a refused camera, then enters the room's screen. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DeviceTestingActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() {
        ClassroomLauncher.getInstance().release()
        TKRoomManager.getInstance().destroy()
        NotificationCenter.getInstance().resetInstance()
        server.stop()
    }

    /**
     * With the looper paused, each of up to 60 rounds advances the main looper's clock by 100 ms
     * and then sleeps 30 ms. With the default check of false, it runs all 60 rounds, about 6
     * seconds of looper time.
     */
    private fun settle(check: () -> Boolean = { false }) {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (check()) return
            Thread.sleep(30)
        }
    }

    @Test
    fun theCheckShowsTheRefusedCameraAndEntersTheRoom() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ClassroomLauncher.getInstance().setErrorListener { }
        ClassroomLauncher.getInstance().enterWithMap(host, hashMapOf<String, Any>(
            "host" to ClassroomLauncher.defaultHost, "port" to 443, "serial" to "1004", "param" to "room-4-3",
            "userid" to "3", "nickname" to "n", "userrole" to 2, "clientType" to "2", "isRequirePassword" to "0"))
        var next: android.content.Intent? = null
        // The also stores the intent before the null check, because nextStartedActivity removes it
        // from the queue.
        settle { shadowOf(host).nextStartedActivity?.also { next = it } != null }
        assertEquals(DeviceTestingActivity::class.java.name, next!!.component!!.className)

        val check = Robolectric.buildActivity(DeviceTestingActivity::class.java, next).setup().get()
        settle()
        assertEquals(check.getString(R.string.camera_preview_disable), check.findViewById<TextView>(R.id.tv_camera_state).text.toString())

        // Pressing OK must start the room screen and finish the check directly, with no looper
        // idling in between.
        check.findViewById<View>(R.id.txt_testing_ok).performClick()
        assertEquals(OneToOneActivity::class.java.name, shadowOf(check).nextStartedActivity.component!!.className)
        assertTrue(check.isFinishing)
    }
}
