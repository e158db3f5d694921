/*
 * Opens CourseDialogFragment as the teacher in a room whose shared document list is seeded with
 * two files. The list must show both, newest file id first. Asking to rename the cloud-disk
 * courseware gives the rename-refused toast. Renaming the file uploaded in class updates both the
 * shared list and the server's room files. The shared document list is a singleton, so it is
 * cleared before seeding and again in @After.
 */
package app.ui.dialog

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.zalnotra.ui.activity.TKBaseActivity
import androidx.recyclerview.widget.RecyclerView
import app.classroom.RoomInfo
import com.classroomsdk.bean.ShareDoc
import com.classroomsdk.manage.WhiteBoradConfig
import com.velmeren.room.TKRoomManager
import com.zalnotra.R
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
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CourseDialogFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun enterRoom() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        RoomInfo.host = "room.example"
        RoomInfo.serial = "2001"
        // The teacher in a room holding a courseware file (category 1) and a file uploaded in class.
        TKRoomManager.getInstance().mySelf.role = 0
        // The peer id matches the uploadthirduserid of file 601, making that file this user's own
        // upload.
        TKRoomManager.getInstance().mySelf.peerId = "2"
        // docList lives on a singleton, so entries from an earlier test would otherwise still be
        // listed.
        WhiteBoradConfig.getsInstance().docList.clear()
        // File 502 has filecategory 1, the courseware that the test expects to refuse renaming.
        WhiteBoradConfig.getsInstance().docList.add(ShareDoc.fromJson(JSONObject(mapOf("fileid" to 502, "filename" to "五十音图.pdf", "filetype" to "pdf", "filecategory" to 1))))
        // File 601 has filecategory 0 and the larger id, so it sorts first in the list.
        WhiteBoradConfig.getsInstance().docList.add(ShareDoc.fromJson(JSONObject(mapOf("fileid" to 601, "filename" to "课堂笔记.docx", "filetype" to "docx", "filecategory" to 0, "uploadthirduserid" to "2"))))
    }

    @After
    fun leaveRoom() {
        WhiteBoradConfig.getsInstance().docList.clear()
        server.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    /** Lays the list out at a fixed size, so its rows exist whatever size the dialog window got. */
    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return list
    }

    private fun roomFiles(): String {
        val c = URL(server.url() + "/ClientAPI/getroomfile").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write("serial=2001".toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    @Test
    fun listsTheRoomsFilesAndRenamesAnUploadedOne() {
        val activity = Robolectric.buildActivity(TKBaseActivity::class.java).setup().get()
        val dialog = CourseDialogFragment.getInstance()
        dialog.show(activity.supportFragmentManager, CourseDialogFragment::class.java.name)
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.tk_rv_course_list)
        // The adapter is filled after the dialog opens, so this waits for both seeded files.
        waitFor { list.adapter?.itemCount == 2 }
        // Rows exist only after layout; the laidOut comment explains the fixed size.
        laidOut(list)
        // Newest (largest file id) first.
        assertEquals(listOf("课堂笔记.docx", "五十音图.pdf"),
            (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.tk_tv_course_name).text.toString() })

        // Courseware from the cloud disk cannot be renamed.
        list.getChildAt(1).findViewById<android.view.View>(R.id.tk_iv_course_more).performClick()
        // The rename controls are looked up in the dialog window's own view tree, not the
        // activity's.
        val window = dialog.dialog!!.window!!.decorView
        window.findViewById<TextView>(R.id.tk_tv_course_rename).performClick()
        assertEquals(activity.getString(R.string.tk_course_rename_err1), ShadowToast.getTextOfLatestToast())

        list.getChildAt(0).findViewById<android.view.View>(R.id.tk_iv_course_more).performClick()
        window.findViewById<TextView>(R.id.tk_tv_course_rename).performClick()
        // The edit field opens with the name without its extension, and committing "第一课笔记" yields
        // "第一课笔记.docx", so the original extension is added back.
        assertEquals("课堂笔记", window.findViewById<EditText>(R.id.tv_et_rename).text.toString())
        window.findViewById<EditText>(R.id.tv_et_rename).setText("第一课笔记")
        window.findViewById<TextView>(R.id.tk_tv_course_rename_commit).performClick()
        // The shared document list is updated after the server replies, so this polls the entry
        // with id 601 until it carries the new name.
        waitFor { WhiteBoradConfig.getsInstance().docList.first { it.fileid == 601L }.filename == "第一课笔记.docx" }
        assertEquals("第一课笔记.docx", WhiteBoradConfig.getsInstance().docList.first { it.fileid == 601L }.filename)
        // The server's room file list must hold the new name too, so the rename reached the
        // backend and not just the local list.
        assertTrue(roomFiles().contains("第一课笔记.docx"))
    }
}
