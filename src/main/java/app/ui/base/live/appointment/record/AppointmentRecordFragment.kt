/*
 * Shows a vertical list of appointment records and opens playback or the live room when one is
 * tapped. Callers push data through setData, which wraps each AppointLive in a BeanItem, or uses a
 * single EmptyItem when there is none, and submits the result to the adapter. The adapter picks a
 * layout and a binding block by item class. initView must attach the adapter before submitted rows
 * can appear.
 */
package app.ui.base.live.appointment.record

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import app.image.loadUrl
import app.image.loadUrlPlaceholder
import app.minonix.api.live.AppointLive
import app.tree.SimpleAdapter
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.live.LiveActivity
import com.minonix.app.elnolix.ui.learn.live.vod.VodActivity
import kotlinx.android.synthetic.main.live_appointment_record_fragment.*
import kotlinx.android.synthetic.main.live_appointment_record_fragment_list_item.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AppointmentRecordFragment : BaseFragment() {

    /**
     * The time is passed to Date, so it is read as epoch milliseconds and shown as month-day
     * hour:minute in the device locale.
     */
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    /**
     * The binding block runs with the row view as receiver, so the synthetic ids below resolve
     * inside that row.
     */
    private val adapter = SimpleAdapter<RecordItem>()
        .addItemType(BeanItem::class.java, R.layout.live_appointment_record_fragment_list_item) { baseItem ->
            val appoint = baseItem.bean
            iv_image.loadUrl(appoint.cover)
            // The live badge is shown only when status equals 3.
            iv_live.isVisible = appoint.status == 3
            tv_title.text = appoint.title
            tv_time.text = dateFormat.format(Date(appoint.time))
            iv_teacherHead.loadUrlPlaceholder(appoint.teacherAvatar, R.drawable.ic_default_avatar)
            tv_teacherName.text = appoint.teacherName
            tv_num.text = "${appoint.bookedCount}人已预约"
            setOnClickListener {
                onItemClick(appoint)
            }
        }.addItemType(EmptyItem::class.java, R.layout.live_list_item_empty_layout) { _ ->
        }

    // Status 5 opens the recorded playback, any other status opens the live room
    private fun onItemClick(appoint: AppointLive) {
        when (appoint.status) {
            5 -> VodActivity.start(requireContext(), appoint.id, appoint.courseId, appoint.title, appoint.title)
            else -> LiveActivity.start(requireContext(), appoint.id, appoint.courseId)
        }
    }

    fun setData(data: List<AppointLive>) {
        // Three records give three BeanItems, while an empty list gives one EmptyItem, so the
        // empty layout is shown instead of a blank list.
        val list: List<RecordItem> = if (data.isEmpty()) {
            listOf(EmptyItem())
        } else {
            data.map { BeanItem(it) }
        }
        adapter.submitList(list)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.live_appointment_record_fragment, container, false)
    }

    override fun initView() {
        // The list is vertical and not reversed, so the first record sits at the top.
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext(), androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    override fun lazyLoadData() {

    }

    /**
     * Open so that both row kinds share one adapter element type.
     */
    open class RecordItem
    class BeanItem(val bean: AppointLive) : RecordItem()
    class EmptyItem() : RecordItem()

}
