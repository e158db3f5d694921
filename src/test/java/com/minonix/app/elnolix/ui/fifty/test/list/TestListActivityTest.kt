/*
 * Checks TestListActivity against a local BackendServer with a logged-in user: the list shows the
 * rows of a type, and tapping an untested row starts TestActivity with its row id, a score
 * threshold and five questions. @Before starts the server, points "app.backend" at it and saves a
 * token from a real login before any activity is built. @After stops the server.
 */
package com.minonix.app.elnolix.ui.fifty.test.list

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.fifty.api.model.FiftyQuestion
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.test.TestActivity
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
class TestListActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun login() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        // runBlocking makes the login finish before the token is saved.
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stop() = server.stop()

    private fun idleUntil(check: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun listsTheRowsOfATypeAndOpensTheTestOfARow() {
        val activity = Robolectric.buildActivity(TestListActivity::class.java).setup().get()
        val viewPager = activity.findViewById<ViewPager>(R.id.viewPager)
        // The list may not exist until the first page is created, hence the null-safe lookup.
        idleUntil { (activity.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) > 0 }
        assertEquals(2, viewPager.adapter!!.count)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("あ行", "か行"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() })
        assertEquals("未测试", list.getChildAt(1).findViewById<TextView>(R.id.tv_score).text.toString())

        // Child 1 is the "か行" row, shown as untested above.
        list.getChildAt(1).performClick()
        var test: android.content.Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in test on the first
        // non-null read instead of being read again.
        idleUntil { shadowOf(activity).nextStartedActivity?.also { test = it } != null }
        assertEquals(TestActivity::class.java.name, test!!.component!!.className)
        assertEquals(2, test!!.getIntExtra("intent_rowId", 0))
        // Floats are compared with a tolerance of 0.0001.
        assertEquals(0.2f, test!!.getFloatExtra("intent_isRightScore", 0f), 0.0001f)
        @Suppress("UNCHECKED_CAST")
        val questions = test!!.getSerializableExtra("intent_data") as ArrayList<FiftyQuestion>
        assertEquals(5, questions.size)
    }
}
