/*
 * Opens MainActivity, switches its pager to the appointment page and waits for the date strip to
 * hold seven days. It books the first slot with status 1 on a day after today through ScheduleApi,
 * then posts the app-wide success event. The schedule list for that day must then grow by exactly
 * one. Opened screens are closed in @After, as the field comment explains.
 */
package app.study.state

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.account.api.AccountApi
import app.appointment.ScheduleApi
import app.common.UserSession
import app.common.api.data
import app.events.CommonEvents
import com.minonix.app.R
import com.minonix.app.ui.main.MainActivity
import com.minonix.app.ui.main.appointment.SelectDateView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AppointmentFragmentTest {
    private lateinit var server: BackendServer
    // Screens that observe the app-wide login event, closed after each test so that a later
    // test's login does not make them reload.
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
    }

    @After
    fun stopServer() {
        screens.forEach { it.close() }
        server.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun aNewBookingShowsOnItsDay() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { screens += it }.setup().get()
        activity.findViewById<ViewPager>(R.id.viewPage).currentItem = 1
        val page = activity.supportFragmentManager.fragments.filterIsInstance<AppointmentFragment>().first().requireView()
        val dates = page.findViewById<SelectDateView>(R.id.selectDateView)
        val list = page.findViewById<RecyclerView>(R.id.scheduleListView)
        // The date strip fills asynchronously, and showDay below needs the slot's day to be among
        // these seven entries.
        waitFor { dates.data.size == 7 }

        // Only days strictly after today are kept. Each day's morning, afternoon and evening slots
        // are joined in that order, and the first slot with status 1 is taken. first throws
        // NoSuchElementException when no such slot exists.
        val slot = runBlocking { ScheduleApi.getAvailableTimeSlotsNew(null).data() }
            .filter { LocalDate.parse(it.date).isAfter(LocalDate.now()) }
            .flatMap { it.morning + it.afternoon + it.evening }.first { it.status == 1 }
        // Selects the strip entry whose formatDate equals the slot's date, then returns the list's
        // item count. It serves both for the baseline and for each poll, and it throws if that day
        // is not in the strip.
        val showDay = { dates.selectItem = dates.data.first { it.formatDate() == slot.date }; list.adapter!!.itemCount }
        val before = showDay()

        runBlocking { ScheduleApi.bookAppointments("${slot.date} ${slot.time}", null).data() }
        // Posts the event that the screens observe, so the open page reloads its schedule after a
        // booking made outside the UI.
        CommonEvents.postSuccess()
        // Waits for exactly one more item, for example 2 before and 3 after, rather than any
        // change.
        waitFor { showDay() == before + 1 }
        assertEquals(before + 1, showDay())
    }
}
