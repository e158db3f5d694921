/*
 * Shows one day's bookable time slots in three lists, collects the slots the user picks into
 * chooseId, submits them and then shows a success dialog. The slot data comes in through the
 * newInstance arguments and is drawn when listeners are set up. Two event streams, observed from
 * construction, redraw the lists. ScheduleEvents reloads the matching slots and clears the
 * selection, while DeleteTimeHolder pushes the current selection back into the existing lists.
 */
package app.appointment.time

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.time.ClassTimeHolder
import app.time.DeleteTimeHolder
import app.time.ScheduleEvents
import app.common.api.dataOrNull
import app.common.coroutine.launchWithLoading
import app.window.BaseFragment
import app.appointment.ScheduleApi
import app.schedule.model.TimeSlot
import com.minonix.app.R
import com.minonix.app.ui.learn.schedule.ScheduleActivity
import kotlinx.android.synthetic.main.time_fragment.*

class TimeFragment : BaseFragment() {

    // Stays null if the fragment has no context on first use, so callers must use safe calls. Its
    // callback opens ScheduleActivity.
    private val appointmentSuccessDialog: AppointSuccessDialog? by lazy {
        context?.let {
            AppointSuccessDialog(it) {
                startActivity(Intent(requireContext(), ScheduleActivity::class.java))
            }
        }
    }

    // Throws if the fragment was not built by newInstance, because the cast result is forced to be
    // non-null.
    private val data: TimeSlot by lazy {
        (arguments?.getSerializable(ARG_DATA) as? TimeSlot)!!
    }

    private val time: String by lazy {
        arguments?.getString(ARG_TIME, "").orEmpty()
    }

    // All three lists share this selection, and fetchAppointmentTime reads it. Items are added and
    // removed only through the list callbacks.
    var chooseId: ArrayList<TimeSlot.Item> = ArrayList()

    companion object {
        private const val ARG_DATA = "intent_data"
        private const val ARG_TIME = "intent_time"

        fun newInstance(data: TimeSlot): TimeFragment {
            return TimeFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_DATA, data)
                }
            }
        }
    }

    init {
        // Clears the selection, then redraws from each incoming slot whose date contains this
        // fragment's date. If several slots match, the last one drawn wins.
        ScheduleEvents.getInstance().observe(this) {
            chooseId.clear()
            for (child in it) {
                if (child.date.contains(data.date)) {
                    showData(child)
                }
            }
            ClassTimeHolder.reset()
        }

        // Leaves the loaded slots as they are and only re-applies the selection before refreshing
        // each list with update(false).
        DeleteTimeHolder.getInstance().observe(this) {
            timeListRecycleView1.apply {
                findViewById<TextView>(R.id.tv_time).text = "上午"
                setSelect(chooseId)
                update(false)
            }
            timeListRecycleView2.apply {
                findViewById<TextView>(R.id.tv_time).text = "下午"
                setSelect(chooseId)
                update(false)
            }
            timeListRecycleView3.apply {
                findViewById<TextView>(R.id.tv_time).text = "晚上"
                setSelect(chooseId)
                update(false)
            }
            ClassTimeHolder.reset()
        }
    }

    // Fills the three period lists from the given slot and marks the items that are already
    // chosen.
    private fun showData(data: TimeSlot) {
        timeListRecycleView1.apply {
            setDate(data.morning)
            findViewById<TextView>(R.id.tv_time).text = "上午"
            setSelect(chooseId)
        }
        timeListRecycleView2.apply {
            setDate(data.afternoon)
            findViewById<TextView>(R.id.tv_time).text = "下午"
            setSelect(chooseId)
        }
        timeListRecycleView3.apply {
            setDate(data.evening)
            findViewById<TextView>(R.id.tv_time).text = "晚上"
            setSelect(chooseId)
        }
    }

    private fun fetchAppointmentTime() = fragmentScope.launchWithLoading(this) {
        // Comma-separated ids of all chosen time slots
        var ids: String = ""
        // Adds a comma after every id except the last, so ids 3, 7 and 9 give "3,7,9".
        for (child in 0..chooseId.size - 1) {
            ids = if (child == (chooseId.size - 1)) {
                "$ids${chooseId[child].id}"
            } else {
                "$ids${chooseId[child].id},"
            }
        }
        val result = ScheduleApi.instance.getAppointmentsByIds(ids).dataOrNull()
        appointmentSuccessDialog?.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.time_fragment, container, false)
    }

    // Draws the argument slots first, then connects each list's add and remove callbacks to the
    // shared chooseId.
    override fun initListeners() {
        showData(data)
        timeListRecycleView1.apply {
            setAddId { chooseId.add(it) }
            setRemoveId { chooseId.remove(it) }
        }
        timeListRecycleView2.apply {
            setAddId { chooseId.add(it) }
            setRemoveId { chooseId.remove(it) }
        }
        timeListRecycleView3.apply {
            setAddId { chooseId.add(it) }
            setRemoveId { chooseId.remove(it) }
        }
    }

    override fun initData() {

    }
}
