/*
 * Checks the post composer. A signed-out send opens the login screen and does nothing else. A
 * camera result whose uri cannot be read is reported, while a clip written to the camera's output
 * file is attached. An empty post is refused, and text with a picked picture and a chosen circle
 * is posted. Each test gets a fresh backend server and a login as the first test account.
 * MediaPlayer shadows are set to emulate invalid-state behavior before the activity is built.
 * waitUntil polls the main looper, and firstPost reads the feed straight from the server with
 * OkHttp to check what was saved.
 */
package com.renvatec.sdk.circle.fragment.send

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.google.gson.JsonParser
import com.minonix.app.ui.account.login.LoginActivity
import com.minonix.app.ui.circle.fragment.send.image.SelectImageActivity
import com.renvatec.sdk.circle.R
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SendPostActivityTest {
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
     * Up to 200 rounds of idle plus 25 ms sleep, about 5 s; it returns at the first true result
     * and silently on timeout.
     */
    private fun waitUntil(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Posts a form to /getDongtai for page 1 of type 1 and returns item 0 of data.list; the
     * response is closed by use, and an empty list or missing body throws.
     */
    private fun firstPost() = OkHttpClient().newCall(
        Request.Builder().url(server.url() + "/getDongtai").post(FormBody.Builder().add("type", "1").add("pageNum", "1").build()).build()
    ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject["data"].asJsonObject["list"].asJsonArray[0].asJsonObject }

    @Test
    fun sendingWhileSignedOutOpensTheLoginAndGoesNoFurther() {
        // The token is changed after the login in setup, so the activity is created under the
        // changed session.
        UserSession.saveToken("")
        // Every MediaPlayer created from here on gets EMULATE, so wrong-state calls act as on a
        // device instead of following the shadow's default.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE) }
        // The feedback extra is set to 1, which is passed as an int.
        val intent = Intent(RuntimeEnvironment.getApplication(), SendPostActivity::class.java).putExtra(SendPostActivity.INTENT_IS_FEEDBACK, 1)
        val activity = Robolectric.buildActivity(SendPostActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.btn_send).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // the empty form is not checked, as nothing is sent
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aClipTheCameraRecordsIsAttachedAndOneThatCannotBeReadIsReported() {
        val app = RuntimeEnvironment.getApplication()
        // Both permissions are granted up front so the camera button launches the capture intent
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE) }
        val activity = Robolectric.buildActivity(SendPostActivity::class.java, Intent(app, SendPostActivity::class.java).putExtra(SendPostActivity.INTENT_IS_FEEDBACK, 1)).setup().get()
        // a clip that cannot be opened is reported
        activity.findViewById<View>(R.id.btn_camera).performClick()
        val first = shadowOf(activity).nextStartedActivityForResult
        // A content uri with no provider behind it cannot be opened, which is the path that raises
        // the read-failure toast.
        shadowOf(activity).receiveResult(first.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.parse("content://nowhere/clip.mp4")))
        assertEquals("视频读取失败", ShadowToast.getTextOfLatestToast())

        // the camera writes the clip to the file it was given and hands back no uri
        activity.findViewById<View>(R.id.btn_camera).performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        // The !! fails the test if the capture intent carries no EXTRA_OUTPUT uri.
        val output = capture.intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        // Sixteen bytes make the output file exist and be non-empty; the result below then carries
        // no data, so the activity must fall back to this file.
        File(output.path!!).writeBytes(ByteArray(16))
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // The clip is handled asynchronously, so the test polls until the video area is shown.
        waitUntil { activity.findViewById<View>(R.id.rl_video).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_video).visibility)
    }

    @Test
    fun anEmptyPostIsRefusedAndTextWithAPictureIsPostedToTheFeed() {
        val app = RuntimeEnvironment.getApplication()
        // Granting storage access lets the photo button launch the picker without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // the screen starts its idle player on resume: a device reports that as a player error
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE) }
        // The type extra here is the string "0", unlike the int extras in the other tests.
        val intent = Intent(app, SendPostActivity::class.java).putExtra(SendPostActivity.INTENT_TYPE, "0")
        val activity = Robolectric.buildActivity(SendPostActivity::class.java, intent).setup().get()
        // 小明 is a member of 日语学习交流圈 and N5 一班 (stubs/server/data.json)
        waitUntil { activity.circleList.size == 2 }
        activity.findViewById<View>(R.id.btn_select_circle).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val items = dialog.findViewById<LinearLayout>(R.id.ll_list)
        assertEquals("日语学习交流圈", (items.getChildAt(0) as TextView).text.toString())
        // Choosing row 0 picks the first circle, which is why the saved post is checked for ringId
        // 1.
        items.getChildAt(0).performClick()

        activity.findViewById<View>(R.id.btn_send).performClick()
        // Text and pictures are both empty, so the send is refused with this message and the
        // activity stays open.
        assertEquals(activity.getString(R.string.circle_send_post_submit_msg_2), ShadowToast.getTextOfLatestToast())

        val picture = File(app.cacheDir, "picked.png")
        // A real 40 by 30 PNG is written so the picked file can be decoded as an image.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<View>(R.id.btn_photo).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectImageActivity::class.java.name, pick.intent.component!!.className)
        // An empty cancel list goes with the selection so both keys are present in the result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent()
            .putStringArrayListExtra(SelectImageActivity.result_selectList, arrayListOf(picture.path))
            .putStringArrayListExtra(SelectImageActivity.result_cancelList, arrayListOf()))
        val grid = activity.findViewById<RecyclerView>(R.id.rv_picture)
        // The !! assumes the grid's adapter is attached by now; the wait ends when the one picked
        // picture is shown.
        waitUntil { grid.adapter!!.itemCount == 1 }

        activity.findViewById<EditText>(R.id.et_text).setText("今天学了五十音")
        activity.findViewById<View>(R.id.btn_send).performClick()
        // The activity finishes only after a successful send, so finishing is the sign the post
        // reached the server.
        waitUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        val post = firstPost()
        assertEquals("今天学了五十音", post["content"].asString)
        assertEquals(1, post["ringId"].asInt)
        // One picture in the saved post matches the single file picked above.
        assertEquals(1, post["pictureList"].asJsonArray.size())
    }
}
