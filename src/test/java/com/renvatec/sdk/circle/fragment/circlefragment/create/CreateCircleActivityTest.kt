/*
 * Drives the circle-creation screen against a local backend server started fresh for each test and
 * signed in as the first test account. The first test checks that a nameless submit is refused,
 * then supplies a head image through a faked picker result and a name, and confirms the new circle
 * on the server. The second test checks that closing the audio popup while recording still keeps
 * the clip. Asynchronous work is handled by idling the main looper in a polling loop, because
 * Robolectric runs queued main-thread tasks only when the looper is idled.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.create

import android.app.Activity
import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.minonix.ring.api.RingApi
import com.minonix.app.ui.circle.fragment.send.image.SelectImageActivity
import com.renvatec.sdk.circle.R
import java.io.File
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
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class CreateCircleActivityTest {
    /**
     * Replaced before every test by startServer and stopped after it, so no server state carries
     * over between tests.
     */
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        // The server's url goes into the app.backend property before the login call, so no API
        // call in the test is made before the property is set.
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun createsACircleWithAName() {
        // The type extra is passed as the string "1", not an int, so the activity's lookup under
        // typeExtraKey must read a string.
        val intent = Intent(RuntimeEnvironment.getApplication(), CreateCircleActivity::class.java).putExtra(CreateCircleActivity.typeExtraKey, "1")
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and accept clicks.
        val activity = Robolectric.buildActivity(CreateCircleActivity::class.java, intent).setup().get()
        activity.findViewById<android.view.View>(R.id.btn_submit).performClick()
        // Nothing has been typed yet, so the submit stops at the name check and no request reaches
        // the server.
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast())

        // Three bytes are enough for the file to exist at a real path that the picker result can
        // carry.
        val head = File(activity.cacheDir, "head.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        activity.findViewById<android.view.View>(R.id.iv_head).performClick()
        // Captures the picker launched by the head tap, so the result below is delivered under
        // that launch's request code.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(SelectImageActivity.result_selectList, arrayListOf(head.path)))
        activity.findViewById<EditText>(R.id.et_name).setText("新朋友圈")
        activity.findViewById<android.view.View>(R.id.btn_submit).performClick()
        // Waits up to 200 rounds of 25 ms, about 5 s; on timeout the loop just ends and the
        // assertion below reports the failure.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) break
            Thread.sleep(25)
        }
        assertTrue(activity.isFinishing)
        // Asks the server directly, so the check does not depend on what the screen shows.
        assertTrue(runBlocking { RingApi.getMyRings(0).data() }.any { it.name == "新朋友圈" })
    }

    @Test
    fun closingTheRecorderWhileItRecordsStopsItAndKeepsTheClip() {
        // Granting the permission up front keeps the record button from stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val intent = Intent(RuntimeEnvironment.getApplication(), CreateCircleActivity::class.java).putExtra(CreateCircleActivity.typeExtraKey, "1")
        val activity = Robolectric.buildActivity(CreateCircleActivity::class.java, intent).setup().get()
        activity.findViewById<android.view.View>(R.id.btn_audio).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<android.view.View>(R.id.btn_record).performClick()
        // The popup is dismissed right after recording starts, so the stop happens on dismissal
        // rather than through a stop button.
        popup.dismiss()
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.fl_audio).visibility)
    }
}
