/*
 * Posts reviews of meal 1 through the comment screen. A text of only spaces must post nothing and
 * keep the screen open, leaving the one existing comment. A review with a picture, text and a
 * 4-star rating must close the screen with a success toast. The new review is checked by reading
 * the meal's comments back from the API.
 */
package com.minonix.app.elnolix.ui.meal.comment

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import app.api.response.dataOrNull
import app.meal.api.MealService
import com.minonix.app.R
import org.robolectric.shadows.ShadowToast
import java.io.File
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
class MealCommentActivityTest {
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
     * idle() runs only due tasks without advancing time. 200 rounds with 25 ms of real sleep bound
     * the wait to about 5 s.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    /**
     * Reads meal 1's comments straight from the API; !! fails the test if no data came back.
     */
    private fun comments() = runBlocking { MealService.getMealComments(1).dataOrNull()!! }

    @Test
    fun blankTextPostsNothingAndAReviewIsAdded() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MealCommentActivity::class.java).putExtra("intent_mealId", 1)
        val activity = Robolectric.buildActivity(MealCommentActivity::class.java, intent).setup().get()
        val submit = activity.findViewById<TextView>(R.id.btn_submit)
        activity.findViewById<EditText>(R.id.et_content).setText("   ")
        submit.performClick()
        // Ten fixed rounds give any request a chance to finish, since there is no success state to
        // wait for here.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertFalse(activity.isFinishing)
        // One comment exists beforehand, so a count of 1 means the blank text added none.
        assertEquals(1, comments().size)

        // A real 40×30 PNG is written to the cache, so the image list holds the path of a readable
        // file.
        val picture = File(activity.cacheDir, "pick.png")
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<ImageListView>(R.id.imageListView).setData(listOf(picture.path))
        activity.findViewById<EditText>(R.id.et_content).setText("老师很耐心")
        activity.findViewById<RatingBar>(R.id.rb_star).rating = 4f
        submit.performClick()
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast())
        // The new review is expected last in the list, with the typed text and the 4f rating
        // stored as 4.
        val added = comments().last()
        assertEquals("老师很耐心", added.content)
        assertEquals(4, added.starNum)
    }
}
