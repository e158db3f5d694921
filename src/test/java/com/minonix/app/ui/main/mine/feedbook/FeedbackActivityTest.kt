/*
 * Checks that FeedbackActivity refuses an empty submission with a toast and stays open. After a
 * type is chosen and content and phone are filled in, the submission must be sent and the activity
 * must finish with a thank-you toast. A stub BackendServer and a login token are prepared before
 * each test.
 */
package com.minonix.app.ui.main.mine.feedbook

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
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
     * Runs queued main-looper tasks and checks the condition up to 200 times, sleeping 25 ms
     * between tries. It returns as soon as the condition holds.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun emptyContentIsRefusedAndAFilledFormIsSent() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // With nothing typed, the refusal is expected to come as a toast before any request is
        // sent.
        activity.findViewById<TextView>(R.id.submit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        activity.findViewById<TextView>(R.id.type2).performClick()
        // Clicking type2 must select index 1.
        assertEquals(1, activity.selectedType)
        activity.findViewById<EditText>(R.id.et_content).setText("视频打不开")
        activity.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        activity.findViewById<TextView>(R.id.submit).performClick()
        // Finishing the activity is the success signal, so the wait stops on isFinishing rather
        // than on a toast.
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
    }
}
