/*
 * Drives the profile-completion screen end to end against a local BackendServer. Setup points the
 * app at the server through the app.backend system property, then logs in and stores the token and
 * phone in UserSession, so the screen's own requests are authorised. The single test first waits
 * for the seeded name to load and checks that an empty name is refused. It then picks a grade from
 * the dialog, fills the later steps and reads the saved profile back from the server through
 * ProfileService.
 */
package com.privelix.ui.account.login

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import app.profile.ProfileService
import com.privelix.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class PerfectInformationActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        // The address is read back from server.url() rather than assumed, so the port passed here
        // need not be known to the rest of the test.
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
        UserSession.setPhone("13800000001")
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Polls up to 200 times, running all queued main-looper work before each check and sleeping 25
     * ms between tries, which gives background answers about 5 s to land. On timeout it returns
     * quietly and leaves the next assertion to report the failure.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun showsTheDetailsAndSavesTheNewOnes() {
        val activity = Robolectric.buildActivity(PerfectInformationActivity::class.java).setup().get()
        val name = activity.findViewById<EditText>(R.id.et_name)
        waitFor { name.text.toString() == "王小明" }
        assertEquals("王小明", name.text.toString())

        // Clearing the name checks the refusal path of the step button; the toast is read straight
        // after the click, with no waiting.
        name.setText("")
        activity.findViewById<TextView>(R.id.btn_down_step).performClick()
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast())

        name.setText("王明")
        // gradelist is private, so reflection reads it; the dialog is opened only after all four
        // grades have arrived, or it could show a partial list.
        val grades = PerfectInformationActivity::class.java.getDeclaredField("gradelist").apply { isAccessible = true }
        waitFor { (grades.get(activity) as List<*>).size == 4 }
        activity.findViewById<View>(R.id.ll_class).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.grade_list_recyclerView)
        // The dialog's list gets an explicit measure and layout so that it creates its row views;
        // the second row (index 1) is the grade expected in et_class.
        list.measure(0, 0)
        list.layout(0, 0, 600, 2000)
        waitFor { list.childCount == 4 }
        list.getChildAt(1).performClick()
        assertEquals("初中", activity.findViewById<TextView>(R.id.et_class).text.toString())

        // The first of two more step clicks moves on with the chosen grade; city and address are
        // filled before the second, which is expected to save the details and finish the screen.
        activity.findViewById<TextView>(R.id.btn_down_step).performClick()
        activity.findViewById<TextView>(R.id.et_city).text = "北京市海淀区"
        activity.findViewById<EditText>(R.id.et_address).setText("学院路 1 号")
        activity.findViewById<TextView>(R.id.btn_down_step).performClick()
        waitFor { activity.isFinishing }

        // Reading the profile back from the server shows the save reached it, not just the views.
        val saved = runBlocking { ProfileService.getUserDetail().data() }
        assertEquals("王明", saved.username)
        assertEquals("初中", saved.gradeName)
        assertEquals("学院路 1 号", saved.schoolDelivery)
    }
}
