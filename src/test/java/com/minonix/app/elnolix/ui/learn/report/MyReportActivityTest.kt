/*
 * Shows a study report passed in the intent alongside the logged-in user's name, then shares it as
 * a picture. The test waits until the user name is filled in and checks the title, both
 * percentages and the ranking line. Tapping share must start a chooser-style intent whose inner
 * share intent has the expected subject, and must leave a non-empty jpg in the external cache.
 */
package com.minonix.app.elnolix.ui.learn.report

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.minonix.api.model.StudyReport
import com.minonix.app.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyReportActivityTest {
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
    fun showsTheReportWithTheUserAndSharesAPicture() {
        // The progress fields are fraction strings shown as percentages: 0.75 becomes 75% and 0.5
        // becomes 50%.
        val report = StudyReport().apply { title = "第一单元 假名"; className = "日语入门套餐"; progress1 = "0.75"; progress2 = "0.5" }
        val intent = Intent(RuntimeEnvironment.getApplication(), MyReportActivity::class.java).putExtra("intent_myStudyReportBean", report)
        val activity = Robolectric.buildActivity(MyReportActivity::class.java, intent).setup().visible().get()
        // Polls until user_name is non-empty, for at most 200 rounds of 50 ms looper time and 25
        // ms real sleep.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (activity.findViewById<TextView>(R.id.user_name).text.isNotEmpty()) break
            Thread.sleep(25)
        }
        assertEquals("小明", activity.findViewById<TextView>(R.id.user_name).text.toString())
        assertEquals("第一单元 假名", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("75%", activity.findViewById<TextView>(R.id.roundProgressBar1_text).text.toString())
        assertEquals("50%", activity.findViewById<TextView>(R.id.roundProgressBar2_text).text.toString())
        assertEquals("打败了全站0%的小伙伴，再接再厉哦！", activity.findViewById<TextView>(R.id.percentage).text.toString())

        activity.findViewById<View>(R.id.img_share).performClick()
        // The started intent wraps the share intent under Intent.EXTRA_INTENT, as
        // Intent.createChooser does; the !! fails the test if that extra is missing.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("示例学堂", shared.getStringExtra(Intent.EXTRA_SUBJECT))
        // The picture must be written to the external cache as a non-empty file whose name ends in
        // hx.jpg. Both !! fail if the directory or its listing is null.
        assertTrue(activity.externalCacheDir!!.listFiles()!!.any { it.name.endsWith("hx.jpg") && it.length() > 0 })
    }
}
