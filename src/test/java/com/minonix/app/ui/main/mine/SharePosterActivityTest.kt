/*
 * Checks that SharePosterActivity fills the user's name from the stub backend. Clicking share must
 * write SharePoster/1.jpg into the external cache and start a chooser. The wrapped intent must
 * carry the name as subject and the name plus the shown day as text. A fresh BackendServer and
 * login token are set up before the test and the server is stopped after it.
 */
package com.minonix.app.ui.main.mine

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SharePosterActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun thePosterIsDrawnFromTheUsersDataAndSavedWhenShared() {
        val activity = Robolectric.buildActivity(SharePosterActivity::class.java).setup().visible().get()
        val name = activity.findViewById<TextView>(R.id.tv_name)
        // Polls up to 200 rounds, advancing the looper 50 ms and sleeping 25 ms each time, and
        // stops once a name is shown.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (name.text.isNotEmpty()) break
            Thread.sleep(25)
        }
        assertEquals("小明", name.text.toString())
        // The day is read back from the screen rather than fixed, so the share text is compared
        // with whatever the activity displayed.
        val day = activity.findViewById<TextView>(R.id.tv_day).text.toString()

        activity.findViewById<View>(R.id.btn_share).performClick()
        assertNotNull(BitmapFactory.decodeFile(File(activity.externalCacheDir, "SharePoster/1.jpg").path))
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("小明", shared.getStringExtra(Intent.EXTRA_SUBJECT))
        // For example, with a day text D the expected text is "小明", a newline, then D.
        assertEquals("小明\n$day", shared.getStringExtra(Intent.EXTRA_TEXT))
    }
}
