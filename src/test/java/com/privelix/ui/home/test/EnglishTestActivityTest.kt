/*
 * Checks the level-test intro screen with extras for 12 finished testers and level 5. The screen
 * must show the count text, and its start button must open QuestionActivity as a Type4 question
 * set for unit 5 and finish itself. Setup starts a local BackendServer and stores a login token
 * first.
 */
package com.privelix.ui.home.test

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.ui.learn.question.QuestionActivity
import com.privelix.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EnglishTestActivityTest {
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
    fun startsTheLevelTestOfTheChosenLevel() {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), EnglishTestActivity::class.java)
            .putExtra(EnglishTestActivity.EXTRA_TEST_PEO_NUM, 12).putExtra(EnglishTestActivity.EXTRA_TEST_LEVEL, 5)
        val activity = Robolectric.buildActivity(EnglishTestActivity::class.java, intent).setup().get()
        assertEquals("12人已完成测试", activity.findViewById<TextView>(R.id.test_finish_num).text.toString())

        activity.findViewById<TextView>(R.id.test_btn).performClick()
        // Runs up to 100 rounds of 50 ms looper time and a 20 ms sleep, but idles only while the
        // activity is still open; once it is finishing, the remaining rounds do nothing and the
        // start intent is already recorded.
        repeat(100) { if (!activity.isFinishing) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) } }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(QuestionActivity::class.java.name, started.component?.className)
        assertEquals(QuestionActivity.QuestionType.Type4.name, started.getStringExtra("intent_type"))
        // The level extra (5) must arrive as intent_unitId; the default of 0 means a missing extra
        // fails the assertion.
        assertEquals(5, started.getIntExtra("intent_unitId", 0))
        assertTrue(activity.isFinishing)
    }
}
