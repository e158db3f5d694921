/*
 * Runs the live-lesson screen end to end against a local backend server. Each test opens it
 * through LiveNavigator from a plain host activity and builds it from the captured intent. It then
 * drives the screen with clicks, direct calls on TKRoomManagerImpl and posts to
 * NotificationCenter. settle advances the paused main looper in 100 ms steps, with short real
 * sleeps between them, until a condition holds. Assertions read the screen's views and the shared
 * RoomState, PageState and TKRoomManager values. Because those managers are singletons, stop
 * clears them after each test, and every test destroys its controller at the end.
 */
package com.zalnotra.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import android.widget.CompoundButton
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.classroom.ClassroomLauncher
import app.classroom.PageState
import app.classroom.RoomState
import app.live.question.QuestionnaireDialog
import app.ui.dialog.AddCourseDialog
import app.ui.dialog.CourseDialogFragment
import com.zalnotra.ui.live.TKLiveWebView
import app.permission.ui.LiveNavigator
import com.classroomsdk.utils.NotificationCenter
import com.velmeren.room.RoomUser
import com.velmeren.room.TKRoomManager
import com.velmeren.room.TKRoomManagerImpl
import com.zalnotra.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration

/** A live lesson (one-to-many room) entered through the launcher: joins and leaves are announced, a publishing teacher gets a shown tile that goes when the teacher leaves; leaving ends the screen. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class OneToManyActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        // The property is set before any screen exists, so the room reads the server's URL from
        // its first step.
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() {
        // The launcher, room manager and notification center keep state across tests. Clearing
        // them here stops users, messages and observers from one test leaking into the next.
        ClassroomLauncher.getInstance().release()
        TKRoomManager.getInstance().destroy()
        NotificationCenter.getInstance().resetInstance()
        server.stop()
    }

    /**
     * Runs up to 60 rounds of 100 ms of looper time plus 30 ms of real sleep, and returns early
     * once check holds. With the default check all 60 rounds run. A timeout does not throw; the
     * assertion that follows reports it.
     */
    private fun settle(check: () -> Boolean = { false }) {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (check()) return
            Thread.sleep(30)
        }
    }

    /**
     * Opens room 2002 through LiveNavigator from a throwaway host and waits until the host records
     * the started intent; reading it also removes it. The room screen is then built from that
     * intent, followed by a full 60-round settle so the room's startup work can run before the
     * caller looks at it.
     */
    private fun enterLiveRoom(): org.robolectric.android.controller.ActivityController<OneToManyActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiveNavigator.open(host, "2002", "live-2-1", "1", "小明", 2)
        var next: android.content.Intent? = null
        settle { shadowOf(host).nextStartedActivity?.also { next = it } != null }
        val controller = Robolectric.buildActivity(OneToManyActivity::class.java, next).setup()
        settle()
        return controller
    }

    @Test
    fun aFormLinkInTheChatOpensItsQuestionnaireAndSendingClosesIt() {
        val controller = enterLiveRoom()
        val room = controller.get()
        // The room hands its chat on joining: the teacher's form as a link row (count 2 with the form's id and number).
        settle { RoomState.chatMessages.any { it.count == 2 } }
        // The test takes the message's index in RoomState.chatMessages as its row position in the
        // chat adapter.
        val link = RoomState.chatMessages.indexOfFirst { it.count == 2 }
        assertEquals("f1", RoomState.chatMessages[link].extra.formId)
        val chat = room.findViewById<ListView>(R.id.lv_chat)
        // getView builds the row straight from the adapter, so the click works even though the
        // ListView has never been laid out.
        val row = chat.adapter.getView(link, null, chat)
        row.findViewById<TextView>(R.id.txt_ch_msg).performClick()

        // The cast means any other dialog shown last fails the test with a ClassCastException
        // rather than an assertion.
        val dialog = ShadowDialog.getLatestDialog() as QuestionnaireDialog
        assertTrue(dialog.isShowing)
        // The dialog's TKLiveWebView wraps an inner webView, and the shadow of that inner view
        // records the URLs it was asked to load.
        val page = shadowOf(dialog.findViewById<TKLiveWebView>(R.id.wv_live_wj).webView)
        settle { page.lastLoadedUrl != null }
        // The loaded URL is passed as the assertion message, so a failure prints what was actually
        // loaded.
        assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.contains("form_id=f1") && page.lastLoadedUrl.contains("mode=write"))

        // The page reports its answers sent: the dialog says so and closes.
        (page.getJavascriptInterface("JSWhitePadInterface") as TKLiveWebView).webFormAction("""{"type":"webFormAction_submit"}""")
        // The page's call is made directly on the registered interface object, so the dialog is
        // expected to close only after the looper has run.
        settle { !dialog.isShowing }
        assertEquals(room.getString(R.string.submit_sucuess), ShadowToast.getTextOfLatestToast())
        assertTrue(!dialog.isShowing)
        // The screen is torn down inside the test so its lifecycle ends before stop clears the
        // singletons.
        controller.pause().stop().destroy()
    }

    @Test
    fun theCoursewareBoxListsTheRoomsFilesAndItsAddButtonOpensTheCatalog() {
        val controller = enterLiveRoom()
        val room = controller.get()
        // The courseware box's handler case, as a tap on the box runs it.
        room.onCheckedChanged(room.findViewById<CompoundButton>(R.id.cb_file_person_media_list), true)
        // The fragment is attached through the looper, not at once, hence the wait on isAdded.
        settle { CourseDialogFragment.getInstance().isAdded }
        val list = CourseDialogFragment.getInstance().requireView().findViewById<RecyclerView>(R.id.tk_rv_course_list)
        // RecyclerView creates and binds child rows only during layout. The list is therefore
        // measured and laid out by hand at 1000 × 2000 px before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        // The file the stand-in holds for this room.
        assertEquals(listOf("五十音图.pdf"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tk_tv_course_name).text.toString() })

        // The add view sits inside the courseware fragment's own view, which is why it is reached
        // through requireView.
        CourseDialogFragment.getInstance().requireView().findViewById<View>(R.id.tk_iv_course_add).performClick()
        settle { AddCourseDialog.getInstance().isAdded }
        assertTrue(AddCourseDialog.getInstance().dialog!!.isShowing)
        // The dialog is dismissed and the looper settled before teardown, so the dialog fragment
        // is gone when the activity is destroyed.
        AddCourseDialog.getInstance().dismiss()
        settle()
        controller.pause().stop().destroy()
    }

    @Test
    fun usersComingAndGoingAreShownAndLeavingEndsTheRoom() {
        // The same entry steps as enterLiveRoom, written out inline with the settle after the room
        // reference is taken.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiveNavigator.open(host, "2002", "live-2-1", "1", "小明", 2)
        var next: android.content.Intent? = null
        settle { shadowOf(host).nextStartedActivity?.also { next = it } != null }
        val controller = Robolectric.buildActivity(OneToManyActivity::class.java, next).setup()
        val room = controller.get()
        settle()

        // A remote user with role 0 is expected to be labelled with R.string.teacher, as the next
        // assertion checks.
        val teacher = RoomUser().apply { peerId = "t1"; nickName = "Lily老师"; role = 0 }
        (TKRoomManager.getInstance() as TKRoomManagerImpl).remoteUserJoined(teacher)
        settle()
        val flipper = room.findViewById<ViewFlipper>(R.id.view_flipper)
        // With R.string.teacher as T and R.string.join as J, the expected flipper text is "Lily老师
        // (T) J", the name followed by the role in brackets and the join word.
        assertEquals("Lily老师 (" + room.getString(R.string.teacher) + ") " + room.getString(R.string.join), flipper.findViewById<TextView>(R.id.txt_ch_msg).text.toString())

        // publishing gives the teacher a video tile in the students' row
        TKRoomManager.getInstance().changeUserProperty("t1", "__all", "publishstate", 3)
        settle()
        val row = room.findViewById<ViewGroup>(R.id.rel_students)
        // Not every child of the row has a name view, hence the safe calls. A tile counts only if
        // it both carries the name and is VISIBLE.
        assertTrue((0 until row.childCount).any { row.getChildAt(it).findViewById<TextView>(R.id.video_item_name_text)?.text?.toString() == "Lily老师" && row.getChildAt(it).visibility == View.VISIBLE })

        (TKRoomManager.getInstance() as TKRoomManagerImpl).remoteUserLeft("t1")
        settle()
        assertEquals("Lily老师 (" + room.getString(R.string.teacher) + ") " + room.getString(R.string.leave), flipper.findViewById<TextView>(R.id.txt_ch_msg).text.toString())
        // Unlike the check above, visibility is ignored here, so even a hidden tile still carrying
        // the teacher's name fails the test.
        assertTrue((0 until row.childCount).none { row.getChildAt(it).findViewById<TextView>(R.id.video_item_name_text)?.text?.toString() == "Lily老师" })

        // The back view first asks for confirmation. Only the dialog's positive button starts the
        // leave, which is why it is clicked before settling.
        room.findViewById<View>(R.id.llyt_back).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(room.isFinishing)
        // the trophy window, asked for after leaving let the screen go, opens nothing
        OneToManyActivity.getShareWindowHelper(room).showRewardToGroup(0, 0, row, HashMap(), false, 0)
        controller.pause().stop().destroy()
        // "1" is the user id the room was opened with, LiveNavigator's third argument. After
        // destroy the room manager no longer returns that user.
        assertEquals(null, TKRoomManager.getInstance().getUser("1"))
    }

    @Test
    fun aStudentInTheBegunLessonChatsAndRaisesAHand() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiveNavigator.open(host, "2002", "live-2-1", "1", "小明", 2)
        var next: android.content.Intent? = null
        settle { shadowOf(host).nextStartedActivity?.also { next = it } != null }
        val controller = Robolectric.buildActivity(OneToManyActivity::class.java, next).setup()
        val room = controller.get()
        // The begun class arrives from the server asynchronously, so the test waits on RoomState
        // instead of reading it at once.
        settle { RoomState.isClassBegin }
        assertTrue(RoomState.isClassBegin)
        // and its time, which starts the class clock
        val clock = room.findViewById<TextView>(R.id.txt_ss)
        settle { clock.text.isNotEmpty() }
        // The clock view must hold exactly two digits; a one-digit or longer text fails the match.
        assertTrue(clock.text.matches(Regex("\\d\\d")))
        // back from the background, the clock still counts one tick a second
        controller.pause().stop().restart().resume()
        settle()
        // Ticks are counted over about 3 s of real time, 30 rounds of 100 ms sleeps. For example,
        // 3.1 s elapsed allows at most 4 ticks, so a clock ticking twice a second after resume
        // fails.
        val ticks = PageState.ticks
        val since = System.nanoTime()
        repeat(30) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        val seconds = (System.nanoTime() - since) / 1_000_000_000.0
        assertTrue("${PageState.ticks - ticks} ticks in $seconds s", PageState.ticks - ticks <= seconds + 1)

        room.findViewById<View>(R.id.tv_input).performClick()
        // The chat input lives in the room's popup manager, which is only showing after the
        // tv_input click above.
        val input = room.roomPopupManager
        assertTrue(input.popupWindow.isShowing)
        input.inputText.setText("老师好")
        input.popupWindow.contentView.findViewById<View>(R.id.tk_chat_input_send).performClick()
        settle()
        // The sent text is expected as the last entry in the shared chat list once the looper has
        // run.
        assertEquals("老师好", RoomState.chatMessages.last().title)
        // The chat list's adapter must hold exactly as many rows as RoomState has messages, so the
        // view and the state cannot drift apart.
        assertEquals(RoomState.chatMessages.size, room.findViewById<android.widget.ListView>(R.id.lv_chat).adapter.count)

        room.findViewById<View>(R.id.rl_hand_up).performClick()
        // The hand-up label changes as soon as the click runs. The raisehand property is read from
        // the local user's properties, with no settle in between.
        assertEquals(room.getString(R.string.raiseing), room.findViewById<TextView>(R.id.txt_hand_up).text.toString())
        assertEquals(true, TKRoomManager.getInstance().mySelf.properties["raisehand"])

        // in the begun lesson a publishing teacher's tile shows the video, not the audio placeholder
        (TKRoomManager.getInstance() as TKRoomManagerImpl).remoteUserJoined(RoomUser().apply { peerId = "t1"; nickName = "Lily老师"; role = 0 })
        // The teacher joins and changes publishstate in the same step, before a single settle lets
        // the room react to both.
        TKRoomManager.getInstance().changeUserProperty("t1", "__all", "publishstate", 3)
        settle()
        val row = room.findViewById<ViewGroup>(R.id.rel_students)
        // first throws NoSuchElementException when no tile carries the name, which ends the test
        // there.
        val tile = (0 until row.childCount).map { row.getChildAt(it) }.first { it.findViewById<TextView>(R.id.video_item_name_text)?.text?.toString() == "Lily老师" }
        assertEquals(View.GONE, tile.findViewById<View>(R.id.video_item_camera_icon).visibility)

        // a shared video that ends hides the disk image
        NotificationCenter.getInstance().postNotificationName(18, "m1", 0, hashMapOf<String, Any>("video" to true))
        // The notification is posted straight to NotificationCenter, as if from the room, and the
        // screen reacts once the looper runs.
        settle()
        assertEquals(View.GONE, room.findViewById<View>(R.id.img_disk).visibility)
        controller.pause().stop().destroy()
    }
}
