/*
 * Runs ClassroomLauncher against a local BackendServer in paused looper mode, so nothing posted to
 * the main thread runs until a test moves the looper on. ClassroomLauncher, TKRoomManager and
 * NotificationCenter are singletons that keep state between tests, so @After releases, destroys
 * and resets them before stopping the server. The tests tell which path was taken from the result
 * codes sent to the error listener, the started activity, toasts and the room manager's own user.
 */
package app.classroom

import android.app.Activity
import android.content.Context
import android.os.Looper
import app.permission.ui.LiveNavigator
import com.classroomsdk.utils.NotificationCenter
import com.velmeren.room.TKRoomManager
import com.zalnotra.ui.activity.LivePlayBackActivity
import com.zalnotra.ui.activity.OneToManyActivity
import com.zalnotra.ui.activity.OneToOneActivity
import app.model.LiveDetail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration

/** Entering a room: the room server's check decides which screen opens; the launcher's own checks refuse early. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ClassroomLauncherTest {
    private lateinit var server: BackendServer
    private lateinit var host: Activity
    /**
     * Every code sent to the error listener is kept in order. A successful entry shows up as 0 and
     * a refusal as its code, such as 4110 or 100.
     */
    private val codes = mutableListOf<Int>()

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stop() {
        ClassroomLauncher.getInstance().release()
        TKRoomManager.getInstance().destroy()
        NotificationCenter.getInstance().resetInstance()
        server.stop()
    }

    /**
     * Each round moves the looper on 100 ms and then sleeps 30 ms so network threads can answer,
     * for up to 100 rounds, returning once check holds. With a check that never passes, it runs
     * all rounds: 10 s of looper time and 3 s of real sleep.
     */
    private fun settle(check: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (check()) return
            Thread.sleep(30)
        }
    }

    /**
     * Builds the map that enterWithMap reads, with userrole 2 by default and password set only
     * when one is given, and returns once a code has arrived. The listener is set again on the
     * shared launcher for each call, so codes always land in this test's list.
     */
    private fun enter(serial: String, token: String, userId: String, role: Int = 2, password: String? = null) {
        val launcher = ClassroomLauncher.getInstance()
        launcher.setErrorListener { codes += it }
        val params = hashMapOf<String, Any>(
            "host" to ClassroomLauncher.defaultHost, "port" to 443, "serial" to serial, "param" to token,
            "userid" to userId, "nickname" to "n", "userrole" to role, "clientType" to "2", "isRequirePassword" to "1"
        )
        if (password != null) params["password"] = password
        launcher.enterWithMap(host, params)
        settle { codes.isNotEmpty() }
    }

    @Test
    fun aRunningClassOpensTheOneToOneRoomAsTheServerNamesMe() {
        enter("1004", "room-4-3", "3")
        assertEquals(listOf(0), codes)
        assertEquals(OneToOneActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // The server's answer supplies the nickname; the "n" passed in the parameters is not what
        // the room shows.
        assertEquals("hry_0003", TKRoomManager.getInstance().mySelf.nickName)
        assertEquals("3", TKRoomManager.getInstance().mySelf.peerId)
    }

    @Test
    fun theClassesTeacherWithHerPasswordIsTheTeacherInTheRoom() {
        enter("1004", "room-4-2", "2", role = 0, password = "123456")
        assertEquals(listOf(0), codes)
        assertEquals(OneToOneActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertEquals(0, TKRoomManager.getInstance().mySelf.role)
    }

    @Test
    fun aLiveLessonOpensTheOneToManyRoom() {
        enter("2002", "live-2-1", "1")
        assertEquals(listOf(0), codes)
        assertEquals(OneToManyActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFinishedLessonOpensItsPlayback() {
        enter("2003", "live-3-1", "1")
        assertEquals(listOf(0), codes)
        val next = shadowOf(host).nextStartedActivity
        assertEquals(LivePlayBackActivity::class.java.name, next.component!!.className)
        assertEquals("直播：餐厅点餐", (next.getSerializableExtra("shareBean") as LiveDetail.ShareInfo).title)
    }

    @Test
    fun someoneElsesClassIsRefusedWithTheServersCode() {
        // This entry goes through LiveNavigator rather than the launcher and is refused by the
        // server. The refusal shows up only as a toast carrying the server's code, and no screen
        // is started.
        LiveNavigator.open(host, "1004", "room-4-1", "1", "小明", 2)
        settle { ShadowToast.getLatestToast() != null }
        assertEquals("进入教室失败（4008）", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun aTeacherWithoutPasswordIsRefusedBeforeAnyRequest() {
        ClassroomLauncher.getInstance().enterWithMap(host, hashMapOf<String, Any>(
            "host" to ClassroomLauncher.defaultHost, "port" to 443, "serial" to "1004", "param" to "room-4-3", "userrole" to 0))
        // Nothing signals the end here, so the full settle loop runs to give any request time to
        // happen. roomProperties still being null shows no room data was loaded.
        settle { false }
        assertEquals("该教室需要密码", ShadowToast.getTextOfLatestToast())
        assertNull(TKRoomManager.getInstance().roomProperties)
    }

    @Test
    fun aTeacherRefusedForNoPasswordCanStillEnterAfterwards() {
        enter("1004", "room-4-2", "2", role = 0)
        // After the password refusal, reported as 4110, a student entry on the same singleton
        // succeeds, so the refusal leaves nothing behind that blocks later entries.
        assertEquals(listOf(4110), codes)
        codes.clear()
        enter("1004", "room-4-3", "3")
        assertEquals(listOf(0), codes)
        assertEquals(OneToOneActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun aStudentJustRemovedFromTheRoomMustWait() {
        // This records a removal time of now for serial 1004. commit writes synchronously, so the
        // value is in place before enter reads it.
        host.getSharedPreferences("KickOutPersonInfo", Context.MODE_PRIVATE).edit().putLong("1004", System.currentTimeMillis()).commit()
        enter("1004", "room-4-3", "3")
        assertEquals(listOf(100), codes)
        assertEquals("你已被移出该教室，请稍后再进入", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
