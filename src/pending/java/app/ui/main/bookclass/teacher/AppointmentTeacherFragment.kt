/*
 * Fragment that shows teacher profiles in a vertical RecyclerView. Both the swipe-refresh gesture
 * and the network state view call getTeacherList, which asks ScheduleApi for teachers and puts the
 * result into the shared simpleAdapter.
 */
package app.ui.main.bookclass.teacher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.appointment.ScheduleApi
import app.common.api.dataOrNull
import app.common.setOnRefreshCoroutine
import app.schedule.model.TeacherProfile
import app.tree.SimpleAdapter
import app.window.BaseFragment
import com.minonix.app.R
import kotlinx.android.synthetic.main.appointment_teacher_fragment.*

class AppointmentTeacherFragment : BaseFragment() {
    override fun onPrepare() {
    }

    // ItemAdapter ------------------------------------------------------------------------------------------
    private val simpleAdapter = SimpleAdapter<TeacherProfile>().bindItem(R.layout.appointment_teacher_list_item, TeacherItemBinder)


    // onCreateView ------------------------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.appointment_teacher_fragment, container, false)
    }

    // onInitView ------------------------------------------------------------------------------------------
    override fun onInitView() {
            teacher_recyclerView.run {
                isNestedScrollingEnabled = false
                // This must run before the adapter is attached below, because RecyclerView rejects
                // stable-ID changes once an adapter has observers.
                simpleAdapter.setHasStableIds(true)
                // zero item animation duration
                itemAnimator?.changeDuration = 0L
                // The fragment's context is qualified explicitly because plain `this` inside run
                // is the RecyclerView.
                layoutManager = LinearLayoutManager(this@AppointmentTeacherFragment.context)
                adapter = simpleAdapter
            }

        // A pull-to-refresh runs the same loader again.
        SwipeRefreshLayout.setOnRefreshCoroutine(this) { getTeacherList() }
        networkStateView.launch(this) { getTeacherList() }
    }

    // onDestroyView ------------------------------------------------------------------------------------------
    override fun onDestroyView() {
        super.onDestroyView()
    }

    // getTeacherList ------------------------------------------------------------------------------------------
    suspend fun getTeacherList() {
        val response = ScheduleApi.instance.getTeacherList()

        // When no data comes back, the adapter is left untouched, so a failed reload keeps the
        // previously shown teachers.
        response.dataOrNull()?.let { data ->
            simpleAdapter.setItems(data)
        }
    }

}
