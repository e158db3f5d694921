/*
 * Opens the appointment screen through its launch helper with the arguments 1 and 2, against a
 * local BackendServer that the test starts and stops itself. It checks the title, the pager
 * position and the three classes. It then checks that a tap on the finished first class gives the
 * ended toast and that the all-courses button opens CourseAllActivity.
 */
package com.privelix.ui.learn.appointment

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.privelix.R
import com.privelix.ui.learn.course.CourseAllActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppointmentActivityTest {

    @Test
    fun theCourseShowsItsUnitsFromTheGivenUnitAndTheUsersClasses() {
        val server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        // The server is stopped in finally, so a failing assertion still frees it.
        try {
            UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            AppointmentActivity.launch(host, 1, 2)
            // launch only records an intent on the host activity; building the screen from that
            // recorded intent also tests the extras the helper puts in.
            val activity = Robolectric.buildActivity(AppointmentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.courseListView)
            // Polls up to 200 rounds of 50 ms looper time until the class list has items, giving
            // the background load time to answer.
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                if ((list.adapter?.itemCount ?: 0) > 0) break
                Thread.sleep(25)
            }
            val bar = activity.findViewById<android.view.ViewGroup>(R.id.titleBarView)
            assertEquals("日语一对一 N5", (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TextView>().first().text.toString())
            // two units; the pager starts on the second one (unitId 2)
            assertEquals(201, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
            assertEquals(3, list.adapter!!.itemCount)

            // a tap on a class asks for its room: the finished first class tells why it can't be entered
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
            list.getChildAt(0).performClick()
            // Waits for any toast at all and only then asserts its text, so a different toast
            // fails with its own message rather than a timeout.
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                if (ShadowToast.getTextOfLatestToast() != null) break
                Thread.sleep(25)
            }
            assertEquals("课程已结束", ShadowToast.getTextOfLatestToast())

            activity.findViewById<TextView>(R.id.btn_courseAll).performClick()
            // The started intent is read straight after the click, with no idling in between.
            assertEquals(CourseAllActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        } finally {
            server.stop()
        }
    }
}
