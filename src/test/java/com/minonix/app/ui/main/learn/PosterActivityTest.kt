/*
 * Opens PosterActivity for a unit the stub backend lacks and checks that the server's message
 * appears in the failed state. It then opens unit 1 and checks the name, unit line and count.
 * Sharing must write a decodable JPEG under SharePoster in the external cache and start a chooser
 * whose wrapped intent carries the user's name as its subject. Every test logs in against a fresh
 * BackendServer first.
 */
package com.minonix.app.ui.main.learn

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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PosterActivityTest {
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
     * Builds the intent with intent_unitId and brings the activity up. It then polls, idling the
     * looper by 50 ms and sleeping 25 ms, until the predicate holds or 200 rounds pass. The
     * activity is returned either way.
     */
    private fun open(unitId: Int, until: (PosterActivity) -> Boolean): PosterActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PosterActivity::class.java).putExtra("intent_unitId", unitId)
        // visible() attaches the activity's window, so its views are laid out rather than only
        // inflated.
        val activity = Robolectric.buildActivity(PosterActivity::class.java, intent).setup().visible().get()
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until(activity)) break
            Thread.sleep(25)
        }
        return activity
    }

    @Test
    fun theUnitPosterShowsTheReportAndIsSavedWhenShared() {
        // The nullable lookup and safe calls keep the predicate false, instead of throwing, while
        // the failed-state view has not been shown yet.
        val unknown = open(99) { it.findViewById<TextView?>(R.id.tv_state_failed_msg)?.text?.isNotEmpty() == true }
        assertEquals("单元不存在", unknown.findViewById<TextView>(R.id.tv_state_failed_msg).text.toString())

        val activity = open(1) { it.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        assertEquals("小明", activity.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("我在第一单元 假名中完成", activity.findViewById<TextView>(R.id.tv_unit).text.toString())
        assertEquals("2", activity.findViewById<TextView>(R.id.tv_num1).text.toString())

        // The file and the started intent are checked straight after the click with no looper
        // idling, so the share work must complete within the click.
        activity.findViewById<View>(R.id.btn_share).performClick()
        assertNotNull(BitmapFactory.decodeFile(File(activity.externalCacheDir, "SharePoster/1.jpg").path))
        // The started activity is the chooser, and the intent to be shared travels inside it as
        // EXTRA_INTENT.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("小明", shared.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
