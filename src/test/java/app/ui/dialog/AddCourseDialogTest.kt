/*
 * Opens AddCourseDialog as teacher-side courseware browser on TKBaseActivity, with the room serial
 * set and one feature-flag bit raised. The root list shows a folder and a file. Tapping the folder
 * replaces the list with its two files and sets the title to the folder's name. Tapping a file
 * closes the dialog and binds the file to the room. roomFiles() asks the server directly, so the
 * binding is checked before and after the tap.
 */
package app.ui.dialog

import android.os.Looper
import android.widget.TextView
import com.zalnotra.ui.activity.TKBaseActivity
import androidx.recyclerview.widget.RecyclerView
import app.classroom.FeatureFlags
import app.classroom.RoomInfo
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
import stubs.server.BackendServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddCourseDialogTest {
    private lateinit var server: BackendServer
    private val flags = FeatureFlags.flagBits

    @Before
    fun enterRoom() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        // The room as joined: its host and serial, and a room whose flags turn the cloud-disk list on (bit 143).
        RoomInfo.host = "room.example"
        RoomInfo.serial = "2001"
        // 143 zeros plus "1" gives a 144-character string whose only set position is index 143.
        FeatureFlags.flagBits = "0".repeat(143) + "1"
    }

    @After
    fun leaveRoom() {
        FeatureFlags.flagBits = flags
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

    /**
     * Lays the list out first, then reads the name view of every attached child, in screen order.
     */
    private fun names(list: RecyclerView) =
        (0 until laidOut(list).childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tk_tv_course_name).text.toString() }

    /**
     * POSTs the form body serial=2001 to the server's getroomfile endpoint and returns the raw
     * reply text. Callers only search it with contains, so no JSON parsing is needed.
     */
    private fun roomFiles(): String {
        val c = URL(server.url() + "/ClientAPI/getroomfile").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write("serial=2001".toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    @Test
    fun aFolderOpensAndTappingOneOfItsFilesBindsItToTheRoom() {
        val activity = Robolectric.buildActivity(TKBaseActivity::class.java).setup().get()
        val dialog = AddCourseDialog.getInstance()
        dialog.show(activity.supportFragmentManager, AddCourseDialog::class.java.name)
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.tk_rv_course_list)
        waitFor { list.adapter?.itemCount == 2 }
        assertEquals(listOf("日语入门课件", "五十音图.pdf"), names(list))

        // Row 0 is the folder. Opening it reloads the list, so the wait needs both two items and a
        // file name from inside the folder.
        list.getChildAt(0).performClick()
        waitFor { list.adapter?.itemCount == 2 && names(list).contains("第二课 自我介绍.pptx") }
        assertEquals(listOf("第一课 问候.pptx", "第二课 自我介绍.pptx"), names(list))
        assertEquals("日语入门课件", dialog.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
        // Browsing the folder has not bound anything yet, so the server's room files must still
        // lack its first file.
        assertTrue(!roomFiles().contains("第一课 问候.pptx"))

        list.getChildAt(0).performClick()
        // dialog becomes null once the DialogFragment is dismissed, so this waits for the file tap
        // to close it.
        waitFor { dialog.dialog == null }
        assertEquals(null, dialog.dialog)
        assertTrue(roomFiles().contains("第一课 问候.pptx"))
    }
}
