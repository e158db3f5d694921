/*
 * Drives the live user list dialog under Robolectric with a paused main looper. The test sets the
 * local user's role, adds one remote user to the room, refreshes the shared room state, shows the
 * dialog in a bare activity and then works its list rows directly. The room manager singleton and
 * the static user list outlive a single test, so the @After step clears the list and destroys the
 * manager.
 */
package app.ui.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.classroom.RoomState
import com.velmeren.room.RoomUser
import com.velmeren.room.TKRoomManager
import com.velmeren.room.TKRoomManagerImpl
import com.zalnotra.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.time.Duration

/** The teacher's live user list: lists the room's users and a tap on a row's chat button silences that user in the room. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LiveUserListDialogTest {
    @After
    fun leave() {
        // Both are reached through static access, so leftover users or a leftover manager instance
        // would carry into the next test.
        RoomState.userList.clear()
        TKRoomManager.getInstance().destroy()
    }

    @Test
    fun theTeacherSilencesAStudentFromTheList() {
        // The cast is needed to reach mySelf and remoteUserJoined, which the test uses to seed the
        // room without a real connection.
        val room = TKRoomManager.getInstance() as TKRoomManagerImpl
        room.mySelf.role = 0
        room.remoteUserJoined(RoomUser().apply { peerId = "s1"; nickName = "小红"; role = 2 })
        // This is called after the join, so the room state already holds the added user before the
        // dialog is shown.
        RoomState.getInstance().refreshUsers()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = LiveUserListDialog.getInstance()
        dialog.show(activity.supportFragmentManager, LiveUserListDialog::class.java.name)
        // With the looper paused, the fragment transaction started by show() runs only when the
        // main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()

        // This advances the paused clock by 200 ms, so work the dialog posts with a delay also
        // runs before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.tk_rv_user_list)
        // One remote user was added, so the adapter must hold exactly one row, and the local user
        // is not counted.
        assertEquals(1, list.adapter!!.itemCount)
        // A RecyclerView has no children until it is measured and laid out. The exact 1000x2000
        // size gives the single row room, so getChildAt(0) returns it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        val row = list.getChildAt(0)
        assertEquals("小红", row.findViewById<TextView>(R.id.tv_student_name).text.toString())
        // The silence button must set that user's disablechat property to true in the room.
        row.findViewById<View>(R.id.iv_no_speak).performClick()
        assertEquals(true, room.getUser("s1").properties["disablechat"])

        // the row's more button opens the menu for that row's user, not for the teacher
        row.findViewById<View>(R.id.iv_student_more).performClick()
        // The menu is looked up through the dialog's own window decor view rather than through the
        // activity's view tree.
        assertEquals("小红", dialog.dialog!!.window!!.decorView.findViewById<TextView>(R.id.tk_tv_user_more_name).text.toString())
    }
}
