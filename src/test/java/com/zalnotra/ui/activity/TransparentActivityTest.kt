/*
 * Checks the hand-over screen against a local backend server. Saved user details are seeded in the
 * "RoomNuberAndNick" preferences and in RoomInfo.param. An error listener on ClassroomLauncher
 * collects each reported code, and the screen is built with a statuetype extra of 1. The paused
 * main looper is then pumped in 100 ms steps until a code arrives. stop clears the launcher, room
 * manager and notification center singletons afterwards.
 */
package com.zalnotra.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.classroom.ClassroomLauncher
import app.classroom.RoomInfo
import com.classroomsdk.utils.NotificationCenter
import com.velmeren.room.TKRoomManager
import com.zalnotra.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import stubs.server.BackendServer
import java.time.Duration

/** The hand-over screen after a class is regrouped: tells where it goes and enters the saved room again a second later. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class TransparentActivityTest {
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

    @Test
    fun itTellsTheJumpAndEntersTheSavedRoomAgain() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).edit()
            .putString("userName", "hry_0003").putString("parentSerial", "1004").putString("userId", "3").commit()
        val codes = mutableListOf<Int>()
        // Each code the launcher reports is appended, so both repeated and unexpected reports are
        // visible to the assertion below.
        ClassroomLauncher.getInstance().setErrorListener { codes += it }
        RoomInfo.param = "room-4-3" // the token the class was entered with
        // A statuetype of 1 must select the jumping_to_large_class text checked on the next lines.
        val intent = Intent(app, TransparentActivity::class.java).putExtra("statuetype", 1)
        val screen = Robolectric.buildActivity(TransparentActivity::class.java, intent).setup().get()
        assertEquals(screen.getString(R.string.jumping_to_large_class), screen.findViewById<TextView>(R.id.tv_load).text.toString())

        // Each round advances the looper by 100 ms. Once a code has arrived, the round ends
        // without the 30 ms real sleep.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (codes.isNotEmpty()) return@repeat
            Thread.sleep(30)
        }
        // the saved room is entered again with the class's token
        assertEquals(listOf(0), codes)
        // The saved parentSerial is still "1004" after the room is entered again, so the hand-over
        // leaves the preference as it was seeded.
        assertEquals("1004", app.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).getString("parentSerial", ""))
    }
}
