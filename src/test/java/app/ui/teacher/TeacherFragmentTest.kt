/*
 * Opens the appointment screen against a stub server, moves its pager to the teacher page and
 * polls until the teacher list has items. It then lays out the list and taps the first row. It
 * checks that the teacher detail screen starts with the tapped teacher's profile as a serializable
 * extra.
 */
package app.ui.teacher

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.schedule.model.TeacherProfile
import com.minonix.app.R
import com.minonix.app.ui.appointment.AppointmentActivity
import com.minonix.app.ui.appointment.teacher.detail.TeacherDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TeacherFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun listsTheTeachersAndOpensTheOneTapped() {
        val activity = Robolectric.buildActivity(AppointmentActivity::class.java).setup().get()
        // Item 1 is the page whose TeacherFragment the lookup below expects.
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val list = activity.supportFragmentManager.fragments.filterIsInstance<TeacherFragment>().first()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Polls at most 200 rounds, each advancing the clock 50 ms and sleeping 25 ms. A timeout
        // falls through to the count assertion, which then fails.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (list.adapter!!.itemCount > 0) break
            Thread.sleep(25)
        }
        // The stub server is expected to return exactly two teachers.
        assertEquals(2, list.adapter!!.itemCount)

        // AT_MOST lets the list take only the height its rows need, capped at 4000. The layout
        // then uses that measured height, which gives the first row a view to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TeacherDetailActivity::class.java.name, started.component!!.className)
        // The nickname must match the first teacher in the server's list.
        assertEquals("Lily老师", (started.getSerializableExtra("intent_teacherBean") as TeacherProfile).nickname)
    }
}
