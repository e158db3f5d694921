/*
 * Tests the edit screen in two modes chosen by the intent_type extra. Type "0" edits the name and
 * must refuse an empty one with a toast while staying open. Type "1" edits the motto and must save
 * it to the local BackendServer, toast success and finish. The saved motto is then read back from
 * the server.
 */
package com.privelix.ui.mine

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.privelix.R
import org.robolectric.shadows.ShadowToast
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class ModifyNameActivityTest {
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
     * Runs everything due on the main looper before each check, up to 200 tries 25 ms apart; on
     * timeout the following assertion reports the failure.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    /**
     * Builds the activity from an explicit intent; name and motto default to empty, so each call
     * passes only the one the test needs.
     */
    private fun start(type: String, name: String = "", motto: String = "") = Robolectric.buildActivity(ModifyNameActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ModifyNameActivity::class.java)
            .putExtra("intent_name", name).putExtra("intent_motto", motto).putExtra("intent_type", type)).setup().get()

    @Test
    fun emptyNameIsRefusedAndTheMottoIsSaved() {
        val nameScreen = start("0", name = "小明")
        assertEquals("小明", nameScreen.findViewById<EditText>(R.id.et_name).text.toString())
        nameScreen.findViewById<EditText>(R.id.et_name).setText("")
        // The refusal toast is read straight after the click, with no waiting, and the screen must
        // still be open.
        nameScreen.findViewById<TextView>(R.id.btn_true).performClick()
        assertEquals("请输入要修改的用户名", ShadowToast.getTextOfLatestToast())
        assertFalse(nameScreen.isFinishing)

        val mottoScreen = start("1", motto = "每天进步一点点")
        // The motto mode uses the same et_name field as its input.
        mottoScreen.findViewById<EditText>(R.id.et_name).setText("学无止境")
        mottoScreen.findViewById<TextView>(R.id.btn_true).performClick()
        waitFor { mottoScreen.isFinishing }
        assertTrue(mottoScreen.isFinishing)
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // Reading the motto back from the server shows the change was stored, not only toasted.
        assertEquals("学无止境", runBlocking { AccountApi.getUserInfo().data() }.motto)
    }
}
