/*
 * Opens PersonalCircleActivity for user 3 and checks that its PostsListView holds only that user's
 * posts and that release_btn is hidden. Setup logs in through AccountApi and saves the token. The
 * loop polls until the list adapter holds more than one item.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.minecircle

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.ui.circle.fragment.dynamicfragment.listview.PostsListView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class PersonalCircleActivityTest {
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
    fun showsOnlyThatUsersPosts() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonalCircleActivity::class.java)
            .putExtra(PersonalCircleActivity.intentUserIdKey, 3)
        val activity = Robolectric.buildActivity(PersonalCircleActivity::class.java, intent).setup().get()
        val list = activity.findViewById<PostsListView>(R.id.postsListView)
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The loop waits for more than one item, yet only one post text is expected, so at
            // least one row has no tv_text. mapNotNull in the text read drops such rows.
            if (list.adapter!!.itemCount > 1) break
            Thread.sleep(25)
        }
        // One more idle runs what the data update posted, so the rows exist before childCount is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        // user 3 wrote only post 2 (stubs/server/data.json); the page hides the release button
        val texts = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_text)?.text?.toString() }
        assertEquals(listOf("有没有一起背单词的？"), texts)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.release_btn).visibility)
    }
}
