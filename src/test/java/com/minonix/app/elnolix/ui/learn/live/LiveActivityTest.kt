/*
 * Checks how the live-room screen of meal 1 handles two lives, with a logged-in session against
 * the local backend. Live 2 hands off to another activity and finishes, while live 1 shows a
 * refusal toast and finishes. open builds and resumes the activity, then calls settle, which lets
 * background calls land before any assertion.
 */
package com.minonix.app.elnolix.ui.learn.live

import android.content.Intent
import android.os.Looper
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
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
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LiveActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stop() = server.stop()

    /**
     * mealId is 1 in both tests; only liveId varies between them.
     */
    private fun open(liveId: Int) = Robolectric.buildActivity(
        LiveActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), LiveActivity::class.java).putExtra("intent_liveId", liveId).putExtra("intent_mealId", 1)
    ).setup().get().also { settle() }

    @Test
    fun aRunningLiveOfAPaidMealEntersTheRoom() {
        val activity = open(2)
        val next = shadowOf(activity).nextStartedActivity
        // The first argument is the failure message, so a wrong target prints its component. A
        // missing next activity also fails, since the check compares with true.
        assertTrue(next?.component.toString(), next?.component?.className?.startsWith("com.zalnotra.ui.activity.") == true)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLiveTheUserMayNotEnterIsRefused() {
        val activity = open(1)
        assertEquals("当前身份不能进入该教室", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    /**
     * 30 rounds of 300 ms looper time plus 50 ms real sleep: 9 s of simulated time and at least
     * 1.5 s of wall time per call.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        Thread.sleep(50)
    }
}
