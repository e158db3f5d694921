/*
 * Checks the questionnaire dialog against a local BackendServer. The form first loads in write
 * mode, and errors reported by the page surface as toasts. Stopping the session closes the dialog,
 * and once the server reports the answers as held, reopening the dialog loads preview mode. The
 * @Before step sets the room serial and the local user before any dialog is built. The polling
 * helper pumps the main looper while server replies arrive on other threads.
 */
package app.live.question

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.classroom.RoomInfo
import app.live.qa.http.LiveQaApi
import com.classroomsdk.http.ResponseCallBack
import com.velmeren.room.TKRoomManager
import com.zalnotra.R
import com.zalnotra.ui.live.TKLiveWebView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuestionnaireDialogTest {
    private lateinit var server: BackendServer

    @Before
    fun enterRoom() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        RoomInfo.serial = "2001"
        TKRoomManager.getInstance().mySelf.apply { peerId = "1"; role = 2; nickName = "王小明" }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Polls up to 200 times. Each pass advances the main looper's clock by 50 ms, runs what became
     * due, checks the condition, then sleeps 25 ms of real time so network threads can post their
     * results. If the condition never holds, it returns quietly and the assertion that follows
     * reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun stoppingTheQuestionnairePostsTheAnswersAndItReopensAsPreview() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = QuestionnaireDialog(activity).setFormId("f1").setFormNumber("2001")
        dialog.show()
        val form = dialog.findViewById<TKLiveWebView>(R.id.wv_live_wj)
        val page = shadowOf(form.webView)
        // The shadow WebView records no URL until refresh() loads the form, so lastLoadedUrl is
        // null before this and the wait below watches for that change.
        dialog.refresh()
        waitFor { page.lastLoadedUrl != null }
        assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.contains("mode=write") && page.lastLoadedUrl.contains("form_id=f1"))

        // The page reports what it holds through its bridge: first an error it found, then saved answers.
        val bridge = page.getJavascriptInterface("JSWhitePadInterface") as TKLiveWebView
        // An error message pushed through the bridge is shown as a toast carrying its message text
        // unchanged.
        bridge.webFormAction("""{"type":"webFormAction_error","data":{"message":"第 1 题为必答题"}}""")
        assertEquals("第 1 题为必答题", ShadowToast.getTextOfLatestToast())
        // The saved answers are held by the dialog and are only sent out when stopAnswer runs
        // below.
        bridge.webFormAction("""{"type":"webFormAction_save","data":{"answer":[["偏难"],"多一些练习"]}}""")

        dialog.stopAnswer()
        assertEquals(activity.getString(R.string.stop_answering), ShadowToast.getTextOfLatestToast())
        assertTrue(!dialog.isShowing)

        // The answers go out in the background; once the stand-in holds them, the form opens
        // read-only.
        var held = false
        // Each poll issues a fresh reviewAnswer request. Because held is combined with OR, a reply
        // from an earlier poll that lands late still counts, and a failure leaves it unchanged.
        // The block returns held, so the loop ends as soon as any reply reports has_answer equal
        // to "1".
        waitFor {
            LiveQaApi.getInstance().reviewAnswer("f1", "2001", object : ResponseCallBack {
                override fun success(statusCode: Int, response: JSONObject) {
                    held = held || response.optJSONObject("data")?.optString("has_answer") == "1"
                }

                override fun failure(statusCode: Int, error: Throwable?, response: JSONObject?) {}
            })
            held
        }
        dialog.show()
        dialog.refresh()
        // The same WebView shadow is reused after show(), so this waits for its last URL to switch
        // from write mode to preview mode.
        waitFor { page.lastLoadedUrl.contains("mode=preview") }
        assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.contains("mode=preview"))
    }
}
