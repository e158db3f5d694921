/*
 * Shows a teacher's bookable time slots by date and lets the user pick several slots across dates,
 * confirm them in a dialog and book them. loadData fills the shared slot list `data` and clears
 * the shared selection `selectItemList`, then rebuilds the date strip and its popup. Date clicks
 * fill the time list from `data`, and time clicks toggle entries in `selectItemList`. The apply
 * button opens ConfirmTimeDialog, and its submit path books the selection and then calls loadData
 * again. Views are looked up through requireView, so these paths only work while the view exists.
 */
package app.appointment.date

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.common.api.data
import app.toast.showShortToast
import app.ui.base.BaseFragment
import app.appointment.ScheduleApi
import app.schedule.model.AppointmentInfo
import app.schedule.model.TimeSlot
import app.events.CommonEvents
import app.appointment.confirm.ConfirmTimeDialog
import app.appointment.time.AppointSuccessDialog
import com.minonix.app.R
import com.minonix.app.common.view.NetworkStateView
import com.minonix.app.ui.appointment.time.TimeListView
import com.minonix.app.ui.main.appointment.SelectDateView
import com.privelix.ui.home.test.EnglishTestActivity
import kotlinx.coroutines.Job
import java.util.Calendar
import java.util.Date

class AppointmentTimeFragment : BaseFragment() {
    companion object {
        private const val ARG_TEACHER_ID = "bundle_teacherId"

        /**
         * The teacher id goes into the arguments bundle so it is kept when the fragment is
         * recreated.
         */
        fun newInstance(teacherId: Int) : AppointmentTimeFragment {
            val fragment = AppointmentTimeFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_TEACHER_ID, teacherId)
            fragment.arguments = bundle
            return fragment
        }
    }

    var clickTimeItem: () -> Unit = {}

    /**
     * Reads 0 when no id was passed; both API calls then send null instead of an id.
     */
    private val teacherId : Int by lazy {
        arguments?.getInt(ARG_TEACHER_ID, 0) ?: 0
    }
    private val selectDateDialog by lazy { DateSelectPopup(requireContext(), requireView().findViewById(R.id.selectDateView)) }
    private val data = ArrayList<TimeSlot>()
    /**
     * Holds the selection across all dates, not only the date on screen; loadData clears it.
     */
    private val selectItemList = ArrayList<TimeSlot.Item>()
    private val confirmTimeDialog by lazy {
        // The first lambda runs when an item is removed in the dialog: it unselects that item and
        // closes the dialog once nothing is left. Otherwise it hands the dialog the shortened
        // list, then redraws both lists.
        ConfirmTimeDialog(requireContext(), { item ->
            selectItemList.remove(item)
            if (selectItemList.isEmpty()) {
                dismiss()
            } else{
                updateItems(selectItemList)
            }
            refreshViews()
        }) {
            submitSelectedTimes(this, selectItemList)
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.appointment_activity_time_fragment, container, false)
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.btn_expand).setOnClickListener {
            selectDateDialog.show()
        }
        // A date tap joins that day's morning, afternoon and evening items and drops those with
        // status 3. If no slot has a matching date, the list is shown empty.
        requireView().findViewById<SelectDateView>(R.id.selectDateView).click = {
            val selectData = ArrayList<TimeSlot.Item>()
            data.find {timeSlot -> timeSlot.date == it.formatDate() }?.apply {
                selectData.addAll(this.morning)
                selectData.addAll(this.afternoon)
                selectData.addAll(this.evening)
            }
            requireView().findViewById<TimeListView>(R.id.timeListView).setData(selectData.filter { it.status != 3 }, selectItemList)
        }

        // remove returns false when the item was not selected, so one tap toggles it.
        requireView().findViewById<TimeListView>(R.id.timeListView).setClick {
            if (!selectItemList.remove(it)) {
                selectItemList.add(it)
            }
            refreshViews()
            clickTimeItem()
        }

        requireView().findViewById<TextView>(R.id.btn_apply).setOnClickListener {
            // An empty selection shows a toast and does not open the dialog.
            if (selectItemList.isEmpty()) {
                showShortToast("请选择预约时间")
            } else {
                confirmTimeDialog.updateItems(selectItemList)
                confirmTimeDialog.show()
            }
        }
    }

    override fun lazyLoadData() {
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each item becomes its date and time joined by a space, and items are joined by commas, so
     * two items give "D1 T1,D2 T2". After booking it shows the success dialog, where a result of 1
     * opens EnglishTestActivity. It then closes the confirm dialog, posts the success event and
     * reloads, which clears the selection.
     */
    private fun submitSelectedTimes(dialog: ConfirmTimeDialog, selectList: List<TimeSlot.Item>) : Job {
        return loadingDialog().launchWithLoading(this) {
            if (selectList.isEmpty()) return@launchWithLoading
            val timeSlots = selectList.joinToString(separator = ",") { it.date + " " + it.time }
            val appointmentInfo : AppointmentInfo = ScheduleApi.bookAppointments(timeSlots, if (teacherId == 0) null else teacherId).data()
            AppointSuccessDialog(requireContext(), appointmentInfo.id) { if (it == 1) EnglishTestActivity.start(requireActivity()) }.show()
            dialog.dismiss()
            CommonEvents.postSuccess()
            loadData()
        }
    }

    private fun loadData() : Job {
        return requireView().findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            // The network view is passed the loading block, and the cached lists are only replaced
            // after data() returns.
            val timeSlots : ArrayList<TimeSlot> = ScheduleApi.getAvailableTimeSlotsNew(if (teacherId == 0) null else teacherId).data()
            data.clear()
            data.addAll(timeSlots)
            selectItemList.clear()
            val selectDate = data.map { it.toDateItem() }
            requireView().findViewById<SelectDateView>(R.id.selectDateView).setData(selectDate, SelectDateView.ViewType.Week)
            selectDateDialog.setDate(requireView().findViewById<SelectDateView>(R.id.selectDateView))
            refreshViews()
        }
    }

    /**
     * The date string is split on "-" into year, month and day. Calendar months start at 0, so 1
     * is added when reading today's month and subtracted when setting the slot's month. The lambda
     * marks a date when any selected item falls on it.
     */
    private fun TimeSlot.toDateItem(): SelectDateView.Item {
        val year = date.split("-")[0].toInt()
        val month = date.split("-")[1].toInt()
        val day = date.split("-")[2].toInt()

        val calendar = Calendar.getInstance().apply {
            time = Date()
        }
        val nowYear = calendar.get(Calendar.YEAR)
        val nowMonth = calendar.get(Calendar.MONTH) + 1
        val nowDay = calendar.get(Calendar.DAY_OF_MONTH)
        calendar.set(year, month - 1, day)
        val week = calendar.get(Calendar.DAY_OF_WEEK)
        val isToday = (nowYear == year && nowMonth == month && nowDay == day)
        return SelectDateView.Item( year, month, day, week, isToday) { dateItem ->
            selectItemList.any {
                it.date == dateItem.formatDate()
            }
        }

    }


    /**
     * Redraws both lists, so selection marks on times and on dates stay in step.
     */
    private fun refreshViews() {
        requireView().findViewById<TimeListView>(R.id.timeListView).adapter?.notifyDataSetChanged()
        requireView().findViewById<SelectDateView>(R.id.selectDateView).adapter?.notifyDataSetChanged()
    }

}
