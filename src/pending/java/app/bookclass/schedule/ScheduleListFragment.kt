/*
 * Displays one set of schedule data as three time-slot lists (morning, afternoon, evening) and
 * gathers the slot ids the user picks into a single selection list. create() puts the data bean in
 * the arguments and hands in the caller's selection list. showSchedule() reads the bean, swaps
 * between the list and an empty placeholder, fills each slot list, and marks the ids already
 * chosen. It then routes every list's add and remove callbacks into that same selection. A
 * schedule event empties the selection and refreshes all three lists.
 */
package app.bookclass.schedule

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.appointment.time.AppointSuccessDialog
import app.schedule.model.TableAndTeacherInfoBean
import app.time.ClassTimeHolder
import app.time.ScheduleEvents
import app.window.BaseFragment
import com.minonix.app.R
import com.minonix.app.ui.learn.schedule.ScheduleActivity
import com.minonix.app.ui.main.bookclass.teacher.schedule.ScheduleListRecycleView

class ScheduleListFragment() : BaseFragment() {

    /**
     * Read lazily from the arguments, once. It is null if the entry is missing or is not a
     * TableAndTeacherInfoBean, and then showSchedule() does nothing.
     */
    private val scheduleData by lazy { this.arguments?.getSerializable(ARG_DATA) as? TableAndTeacherInfoBean }
    private val successDialog by lazy {
        context?.let { AppointSuccessDialog(it) { startActivity(Intent(requireContext(), ScheduleActivity::class.java)) } }
    }
    /**
     * create() assigns the caller's list itself, not a copy, so every add, remove or clear made
     * here also shows in the caller's chooseId.
     */
    var selectedIds = arrayListOf<String>()


    companion object {
        private const val ARG_DATA = "intent_data"

        // The bean is stored as a Serializable under ARG_DATA; data defaults to null.
        fun create(data: TableAndTeacherInfoBean? = null,chooseId : ArrayList<String>): ScheduleListFragment {
            return ScheduleListFragment().apply {
                this.selectedIds = chooseId
                this.arguments = Bundle().apply { putSerializable(ARG_DATA, data) }
            }
        }
    }


    /**
     * attachToRoot is false because the fragment host attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.schedule_list_fragment, container, false)
    }

    init {
        // On a schedule event: clear the selection and refresh all three time-slot lists
        ScheduleEvents.get().observe(this) {
            selectedIds.clear()
            requireView().findViewById<ScheduleListRecycleView>(R.id.scheduleListRecycleView1).apply {
                update()
                this.findViewById<TextView>(R.id.tv_time).text = "上午"
                setSelect(selectedIds)
            }
            requireView().findViewById<ScheduleListRecycleView>(R.id.scheduleListRecycleView2).apply {
                update()
                this.findViewById<TextView>(R.id.tv_time).text = "下午"
                setSelect(selectedIds)
            }
            requireView().findViewById<ScheduleListRecycleView>(R.id.scheduleListRecycleView3).apply {
                update()
                this.findViewById<TextView>(R.id.tv_time).text = "晚上"
                setSelect(selectedIds)
            }
            // Runs only after all three lists have been refreshed with the cleared selection.
            ClassTimeHolder.reset()
        }
    }

    override fun showSchedule() {
        scheduleData?.let {
            // The placeholder appears only when all three slots are empty. For example, sizes 0,
            // 0, 0 show ll_no_class, while 0, 0, 1 shows the list. The three lists are filled in
            // both cases.
            if (it.morning.size == 0 && it.afternoon.size == 0 && it.evening.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.ll_scheduleList).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_no_class).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_scheduleList).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_no_class).visibility = View.GONE
            }
            requireView().findViewById<ScheduleListRecycleView>(R.id.scheduleListRecycleView1)
                .apply {
                    setDate(it.morning)
                    this.findViewById<TextView>(R.id.tv_time).text = "上午"
                    // setSelect runs after setDate so the new rows can mark ids that are already
                    // in selectedIds.
                    setSelect(selectedIds)
                }
            requireView().findViewById<ScheduleListRecycleView>(R.id.scheduleListRecycleView2)
                .apply {
                    setDate(it.afternoon)
                    this.findViewById<TextView>(R.id.tv_time).text = "下午"
                    setSelect(selectedIds)
                }
            requireView().findViewById<ScheduleListRecycleView>(R.id.scheduleListRecycleView3)
                .apply {
                    setDate(it.evening)
                    this.findViewById<TextView>(R.id.tv_time).text = "晚上"
                    setSelect(selectedIds)
                }
            // All three lists feed the same selectedIds, so one selection spans every slot.
            // Removing an id that is not present leaves the list unchanged.
            requireView().findViewById<ScheduleListRecycleView>(R.id.scheduleListRecycleView1).setAddId {
                selectedIds.add(it)
            }
            requireView().findViewById<ScheduleListRecycleView>(R.id.scheduleListRecycleView1).setRemoveId {
                selectedIds.remove(it)
            }
            requireView().findViewById<ScheduleListRecycleView>(R.id.scheduleListRecycleView2).setAddId {
                selectedIds.add(it)
            }
            requireView().findViewById<ScheduleListRecycleView>(R.id.scheduleListRecycleView2).setRemoveId {
                selectedIds.remove(it)
            }
            requireView().findViewById<ScheduleListRecycleView>(R.id.scheduleListRecycleView3).setAddId {
                selectedIds.add(it)
            }
            requireView().findViewById<ScheduleListRecycleView>(R.id.scheduleListRecycleView3).setRemoveId {
                selectedIds.remove(it)
            }
        }
    }




    /**
     * Nothing is needed here, because the views are filled in showSchedule().
     */
    override fun onReady() {
    }
}
