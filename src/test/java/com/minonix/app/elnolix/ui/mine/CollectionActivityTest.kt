/*
 * Checks that the collection screen, opened as the signed-in stub user, lists exactly one
 * collected meal by name and hides its empty view. Before the test, the stub backend starts,
 * app.backend is pointed at it and a login token is saved. After the test, the server stops.
 */
package com.minonix.app.elnolix.ui.mine

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
class CollectionActivityTest {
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
    fun listsTheCollectedMeals() {
        val activity = Robolectric.buildActivity(CollectionActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.collectionRecycleView)
        // All 200 passes run, because return@repeat ends only the current pass. Each pass idles
        // the main looper. Once a row exists, the remaining passes skip the 25 ms sleep, so the
        // count below is read after the load has been delivered.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.childCount > 0) return@repeat
            Thread.sleep(25)
        }
        assertEquals(1, list.childCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty).visibility)
        assertEquals("英语口语提升", list.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
