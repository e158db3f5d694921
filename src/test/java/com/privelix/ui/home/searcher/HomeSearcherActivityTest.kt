/*
 * Exercises the search screen against a local BackendServer while the main looper is paused. Setup
 * logs in and stores both the token and the user id, because the history checks are keyed by
 * userId. The test expects the first hot word and the only history entry to be the same word. It
 * taps the hot word and checks the started search-result intent, then confirms the delete dialog
 * and asks the server directly for each user's history.
 */
package com.privelix.ui.home.searcher

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.minonix.app.elnolix.ui.search.result.SearchResultActivity
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.privelix.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class HomeSearcherActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
        // The server's own id is stored because the final check expects the history of userId 1 to
        // be emptied and that of userId 3 to keep its entry, so the delete must be scoped to the
        // logged-in user.
        UserSession.setUserId(runBlocking { AccountApi.getUserInfo().data().id })
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aTappedHotWordIsSearchedAndDeleteClearsTheUsersHistory() {
        val activity = Robolectric.buildActivity(HomeSearcherActivity::class.java).setup().get()
        settle()
        val hot = activity.findViewById<LinearLayout>(R.id.hotList)
        val history = activity.findViewById<LinearLayout>(R.id.historyList)
        assertEquals("五十音", (hot.getChildAt(0) as TextView).text.toString())
        assertEquals(listOf("五十音"), (0 until history.childCount).map { (history.getChildAt(it) as TextView).text.toString() })

        hot.getChildAt(0).performClick()
        // Robolectric records the started intent instead of launching it, so its target and
        // keyword extra can be read straight off it.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SearchResultActivity::class.java.name, next.component!!.className)
        assertEquals("五十音", next.getStringExtra("intent_keyWord"))

        // The delete button opens a confirm dialog, and the positive button confirms it; settle()
        // then gives the delete request time before the server is queried.
        activity.findViewById<android.view.View>(R.id.btn_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("[]", post("/searchHistory", "userId=1"))
        assertEquals("[\"日语入门\"]", post("/searchHistory", "userId=3"))
    }

    /**
     * Sends a form-encoded POST straight to the stub server, bypassing the app, and returns only
     * the re-serialised data field of the JSON reply; an emptied history, for example, comes back
     * as the string [].
     */
    private fun post(path: String, form: String): String {
        val c = URL(server.url() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(form.toByteArray()) }
        val body = c.inputStream.bufferedReader().readText()
        return com.google.gson.JsonParser.parseString(body).asJsonObject.get("data").toString()
    }

    /**
     * Same fixed 30-round advance as in the other paused-looper tests: 300 ms of looper time and
     * 50 ms of real sleep per round, with no early exit.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        Thread.sleep(50)
    }
}
