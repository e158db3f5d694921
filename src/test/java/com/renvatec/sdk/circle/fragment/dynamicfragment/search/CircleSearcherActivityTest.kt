/*
 * Checks the circle search screen: the hot keywords are listed in server order, a search made in
 * setup appears first in the history, a blank query starts nothing, tapping a hot keyword opens
 * the result screen with that keyword, and confirming the delete dialog empties the history on the
 * server. Setup starts a fresh backend server, signs in as the first test account and runs one
 * search before the activity is built. The waitFor helper polls the main looper until a condition
 * holds.
 */
package com.renvatec.sdk.circle.fragment.dynamicfragment.search

import android.app.AlertDialog
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.ui.circle.fragment.dynamicfragment.search.result.SearcherResultActivity
import com.renvatec.sdk.circle.fragment.data.api.SearchApi
import com.renvatec.sdk.circle.fragment.dynamicfragment.search.view.KeyWordListView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class CircleSearcherActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
        // Runs after the login so the search is made with the saved token, and before the activity
        // exists so the history is already there when the screen loads it.
        runBlocking { SearchApi.search("五十音", 0, 10, "dongtai").data() }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Up to 200 rounds of idle plus 25 ms sleep; it returns early when check is true and silently
     * on timeout.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun searchesAKeywordAndClearsTheHistory() {
        val activity = Robolectric.buildActivity(CircleSearcherActivity::class.java).setup().get()
        val hot = activity.findViewById<KeyWordListView>(R.id.hotList)
        val history = activity.findViewById<KeyWordListView>(R.id.historyList)
        waitFor { hot.childCount > 0 }
        assertEquals(listOf("五十音", "N5", "口语"), (0 until hot.childCount).map { (hot.getChildAt(it) as TextView).text.toString() })
        // History is read without waiting, since it is already filled when the hot list has
        // arrived.
        assertEquals("五十音", (history.getChildAt(0) as TextView).text.toString())

        // Two spaces and nothing else: the search must treat this like an empty query.
        activity.findViewById<EditText>(R.id.et_search).setText("  ")
        activity.findViewById<TextView>(R.id.btn_search).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // Index 1 of the hot list is "N5", per the order asserted above.
        hot.getChildAt(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SearcherResultActivity::class.java.name, started.component!!.className)
        assertEquals("N5", started.getStringExtra("intent_keyWord"))

        activity.findViewById<android.view.View>(R.id.btn_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Polls the server, not the screen, so the wait ends only once the delete has been stored.
        waitFor { runBlocking { SearchApi.searchKeyWords().data().history.isEmpty() } }
        assertEquals(emptyList<String>(), runBlocking { SearchApi.searchKeyWords().data().history })
    }
}
