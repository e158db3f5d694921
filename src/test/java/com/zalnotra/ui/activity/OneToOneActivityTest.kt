/*
 * Runs the one-to-one class screen against a local backend server. The student is entered through
 * LiveNavigator and the teacher through ClassroomLauncher.enterWithMap. In both cases the started
 * intent is captured from a plain host activity and the screen is built from it. Tests then act
 * through view clicks, TKRoomManagerImpl calls, NotificationCenter posts and one direct HTTP call
 * to the server. settle advances the paused main looper until a condition holds. collect gathers
 * the visible texts the name checks rely on, and stop clears the shared singletons after each
 * test.
 */
package com.zalnotra.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import app.classroom.ClassroomLauncher
import app.classroom.FeatureFlags
import app.classroom.PageState
import app.classroom.RoomState
import app.classroom.cell.CellOrderManager
import app.classroom.popup.ToolsPopup
import app.ui.dialog.CourseDialogFragment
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
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/** A one-to-one class entered through the launcher: the member list shows who is in the room, the teacher's tile follows the teacher; leaving ends the screen. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class OneToOneActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        // The property is in place before the first screen is built in any test.
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() {
        // These singletons carry users, flags and observers between tests, so each is cleared
        // before the server goes away.
        ClassroomLauncher.getInstance().release()
        TKRoomManager.getInstance().destroy()
        NotificationCenter.getInstance().resetInstance()
        server.stop()
    }

    /**
     * Up to 60 rounds, each advancing the paused main looper by 100 ms and sleeping 30 ms of real
     * time, with an early return once check holds. The default check runs all 60 rounds. A timeout
     * does not throw; the next assertion reports it.
     */
    private fun settle(check: () -> Boolean = { false }) {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (check()) return
            Thread.sleep(30)
        }
    }

    @Test
    fun theTeachersTileFollowsTheTeacherAndLeavingEndsTheRoom() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The third argument, "3", is the user id checked again after the room is destroyed.
        LiveNavigator.open(host, "1004", "room-4-3", "3", "hry_0003", 2)
        var next: android.content.Intent? = null
        settle { shadowOf(host).nextStartedActivity?.also { next = it } != null }
        val controller = Robolectric.buildActivity(OneToOneActivity::class.java, next).setup()
        val room = controller.get()
        settle()

        val teacher = RoomUser().apply { peerId = "t1"; nickName = "Lily老师"; role = 0 }
        (TKRoomManager.getInstance() as TKRoomManagerImpl).remoteUserJoined(teacher)
        settle()
        val flipper = room.findViewById<ViewFlipper>(R.id.view_flipper)
        // Only the start of the flipper text is checked, so the role and join wording may change
        // without breaking this test.
        assertTrue(flipper.findViewById<TextView>(R.id.txt_ch_msg).text.startsWith("Lily老师"))

        // the member list asks the room for its users and lists them
        room.findViewById<CompoundButton>(R.id.cb_member_list).isChecked = true
        settle()
        val wm = android.view.WindowManagerGlobal.getInstance()
        val listed = mutableListOf<CharSequence>()
        // The member list is looked for in every window root other than the room's own decor view,
        // which is where popup windows are attached. Each such root is walked with collect.
        for (name in wm.viewRootNames) if (wm.getRootView(name) !== room.window.decorView) collect(wm.getRootView(name), listed)
        assertTrue(listed.toString(), "Lily老师" in listed.map { it.toString() })
        room.findViewById<CompoundButton>(R.id.cb_member_list).isChecked = false

        // After the teacher's publishstate changes, the name must show somewhere visible in the
        // room's own window.
        TKRoomManager.getInstance().changeUserProperty("t1", "__all", "publishstate", 4)
        settle()
        val names = mutableListOf<CharSequence>()
        collect(room.window.decorView, names)
        assertTrue(names.toString(), "Lily老师" in names.map { it.toString() })

        (TKRoomManager.getInstance() as TKRoomManagerImpl).remoteUserLeft("t1")
        settle()
        val after = mutableListOf<CharSequence>()
        collect(room.window.decorView, after)
        // collect skips views that are not VISIBLE, so a tile that is only hidden counts as gone
        // here as well.
        assertTrue(after.toString(), "Lily老师" !in after.map { it.toString() })

        // Leaving asks for confirmation first; clicking the dialog's positive button is what ends
        // the room.
        room.findViewById<View>(R.id.llyt_back).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(room.isFinishing)
        controller.pause().stop().destroy()
        // After destroy, the room manager no longer knows the student who was entered with id "3".
        assertEquals(null, TKRoomManager.getInstance().getUser("3"))
    }

    /** The class's teacher (Lily老师) enters the booked class of room 1004 through the launcher. */
    private fun enterAsTheTeacher(): org.robolectric.android.controller.ActivityController<OneToOneActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The launcher is called with a full parameter map instead of LiveNavigator, which sets
        // the user id "2", role 0 and the password directly.
        ClassroomLauncher.getInstance().enterWithMap(host, hashMapOf<String, Any>(
            "host" to ClassroomLauncher.defaultHost, "port" to 443, "serial" to "1004", "param" to "room-4-2", "userid" to "2",
            "nickname" to "Lily老师", "userrole" to 0, "password" to "123456", "clientType" to "2", "isRequirePassword" to "1"))
        var next: android.content.Intent? = null
        // Reading nextStartedActivity also removes the intent from the host, so it is taken once
        // inside the check.
        settle { shadowOf(host).nextStartedActivity?.also { next = it } != null }
        return Robolectric.buildActivity(OneToOneActivity::class.java, next).setup()
    }

    @Test
    fun theClassesTeacherSeesTheRoomsFilesAndStartsTheResponderFromTheToolBox() {
        val controller = enterAsTheTeacher()
        val room = controller.get()
        settle()
        // The role given in the map must make the screen treat this user as the teacher.
        assertTrue(room.isTeacherRole)
        // the room server hands its begun class to the teacher too
        settle { RoomState.isClassBegin }
        assertTrue(RoomState.isClassBegin)

        // the courseware box lists the file the stand-in holds for this booked class
        room.findViewById<CompoundButton>(R.id.cb_file_person_media_list).isChecked = true
        settle { CourseDialogFragment.getInstance().isAdded }
        val files = CourseDialogFragment.getInstance().requireView().findViewById<RecyclerView>(R.id.tk_rv_course_list)
        // RecyclerView creates its rows only during layout, so the list is measured and laid out
        // by hand at 1000 × 2000 px before its first child is read.
        files.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        files.layout(0, 0, 1000, 2000)
        assertEquals("会话练习.pdf", files.getChildAt(0).findViewById<TextView>(R.id.tk_tv_course_name).text.toString())
        // The box is unchecked again so the courseware list is closed before the tool box opens.
        room.findViewById<CompoundButton>(R.id.cb_file_person_media_list).isChecked = false

        room.findViewById<CompoundButton>(R.id.cb_tool_case).isChecked = true
        // Checking cb_tool_case shows the ToolsPopup singleton. Clicking ll_tools_qiangda in it
        // starts TOOL_GRAB in CellOrderManager at once, with no settle needed.
        ToolsPopup.getInstance().popupWindow.contentView.findViewById<View>(R.id.ll_tools_qiangda).performClick()
        assertTrue(CellOrderManager.getInstance().isRunning(CellOrderManager.TOOL_GRAB))
        ToolsPopup.getInstance().dismiss()

        // a student's page turn reaches the teacher as a toast
        (TKRoomManager.getInstance() as TKRoomManagerImpl).remoteUserJoined(RoomUser().apply { peerId = "s1"; nickName = "小明"; role = 2 })
        // The student joins first, so the page-turn post naming peer s1 can be matched to the
        // nickname 小明, which the toast text is built from.
        NotificationCenter.getInstance().postNotificationName(11, "DocumentFilePage_ShowPage", "ShowPage", 0L, "{}", false, "s1")
        settle()
        // The expected text is R.string.tk_student_showpage formatted with the student's nickname.
        assertEquals(room.getString(R.string.tk_student_showpage, "小明"), ShadowToast.getTextOfLatestToast())
        controller.pause().stop().destroy()
    }

    @Test
    fun aStudentInTheBegunClassChatsAndRaisesAHand() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The student enters with user id "3" in room 1004, while the teacher elsewhere in this
        // class uses id "2".
        LiveNavigator.open(host, "1004", "room-4-3", "3", "hry_0003", 2)
        var next: android.content.Intent? = null
        settle { shadowOf(host).nextStartedActivity?.also { next = it } != null }
        val controller = Robolectric.buildActivity(OneToOneActivity::class.java, next).setup()
        val room = controller.get()
        // the room server hands the begun class to the joining student
        settle { RoomState.isClassBegin }
        assertTrue(RoomState.isClassBegin)
        // and its time, which starts the class clock
        val clock = room.findViewById<TextView>(R.id.txt_ss)
        // The clock text is filled through the looper once the class time arrives, so the test
        // waits for it before matching two digits.
        settle { clock.text.isNotEmpty() }
        assertTrue(clock.text.matches(Regex("\\d\\d")))
        // back from the background, the clock still counts one tick a second
        controller.pause().stop().restart().resume()
        settle()
        // Ticks are counted over about 3 s of real time. For example, 3.1 s allows at most 4
        // ticks, so a clock ticking twice a second after the resume fails.
        val ticks = PageState.ticks
        val since = System.nanoTime()
        repeat(30) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        val seconds = (System.nanoTime() - since) / 1_000_000_000.0
        assertTrue("${PageState.ticks - ticks} ticks in $seconds s", PageState.ticks - ticks <= seconds + 1)

        room.findViewById<View>(R.id.tv_input).performClick()
        // The chat popup is reached through the room's popup manager and must already be showing
        // after the tv_input click.
        val input = room.roomPopupManager
        assertTrue(input.popupWindow.isShowing)
        input.inputText.setText("先生、こんにちは")
        input.popupWindow.contentView.findViewById<View>(R.id.tk_chat_input_send).performClick()
        settle()
        assertEquals("先生、こんにちは", RoomState.chatMessages.last().title)
        // The adapter count must equal the number of messages in RoomState, so every stored
        // message has a row.
        assertEquals(RoomState.chatMessages.size, room.findViewById<android.widget.ListView>(R.id.lv_chat).adapter.count)

        room.findViewById<View>(R.id.rl_hand_up).performClick()
        assertEquals(room.getString(R.string.raiseing), room.findViewById<TextView>(R.id.txt_hand_up).text.toString())
        // Raising a hand is read back both from the label and from the local user's raisehand
        // property.
        assertEquals(true, TKRoomManager.getInstance().mySelf.properties["raisehand"])

        // the audio-only room is set and then ended
        TKRoomManager.getInstance().pubMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", null, true, null, null)
        // This step asserts nothing. It passes as long as setting and then deleting the message,
        // followed by a settle, throws nothing.
        TKRoomManager.getInstance().delMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", null)
        settle()

        // a shared video that ends hides the disk image
        NotificationCenter.getInstance().postNotificationName(18, "m1", 0, hashMapOf<String, Any>("video" to true))
        settle()
        // The post carries the id "m1", 0 and a map with video set to true; afterwards img_disk
        // must be GONE.
        assertEquals(View.GONE, room.findViewById<View>(R.id.img_disk).visibility)
        controller.pause().stop().destroy()
    }

    @Test
    fun theTeacherMayBeginTheClassOnceItsTimeHasCome() {
        // the class is not begun yet, and the class button waits for the starting time
        OkHttpClient().newCall(Request.Builder().url(server.url() + "/ClientAPI/roommsg").post(FormBody.Builder()
            .add("serial", "1004").add("param", "room-4-2").add("action", "del").add("name", "ClassBegin").build()).build()).execute().close()
        val flags = FeatureFlags.flagBits
        // The flag string is padded with '0' to 47 characters if shorter, then '1' is appended. A
        // 40-character string, for example, becomes 48 characters with '1' at index 47. The
        // finally block puts the original string back even if the test fails.
        FeatureFlags.flagBits = flags.padEnd(47, '0') + "1"
        try {
            val controller = enterAsTheTeacher()
            val begin = controller.get().findViewById<TextView>(R.id.txt_class_begin)
            // the check runs each second
            val since = System.nanoTime()
            // The wait ends once more than 2.5 s of wall-clock time has passed, or when the 60
            // rounds run out.
            settle { System.nanoTime() - since > 2_500_000_000 }
            // Both must hold: the class is still not begun, and the begin view accepts clicks.
            assertTrue(!RoomState.isClassBegin && begin.isClickable)
            controller.pause().stop().destroy()
        } finally {
            FeatureFlags.flagBits = flags
        }
    }

    /**
     * Walks a view tree depth first. A view that is not VISIBLE is skipped together with its whole
     * subtree. Every non-empty TextView text is added, including buttons and other TextView
     * subclasses.
     */
    private fun collect(v: View, out: MutableList<CharSequence>) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) out += v.text
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }
}
