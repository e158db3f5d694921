/*
 * Logs in against a stub BackendServer and opens ClassGroupActivity. It checks that the group's
 * name and Weixin id appear and that the ll_has section is visible. It then checks that tapping
 * copy places the Weixin id on the system clipboard.
 */
package com.minonix.app.ui.main.mine.classgroup

import android.content.ClipboardManager
import android.content.Context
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class ClassGroupActivityTest {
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
    fun showsTheGroupAndCopiesItsWeixin() {
        val activity = Robolectric.buildActivity(ClassGroupActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(R.id.text_name)
        repeat(200) {
            // idle() runs every queued main-looper task without advancing its clock, and each
            // round sleeps 25 ms so that background requests can post their results.
            shadowOf(Looper.getMainLooper()).idle()
            if (name.text.isNotEmpty()) return@repeat
            Thread.sleep(25)
        }
        assertEquals("日语入门1班", name.text.toString())
        assertEquals("lily_sensei", activity.findViewById<TextView>(R.id.yv_weixin).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_has).visibility)

        // The clipboard is read back through the same system service, so the copy handler must
        // have written a primary clip whose first item is the id.
        activity.findViewById<TextView>(R.id.tv_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("lily_sensei", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
