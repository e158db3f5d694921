/*
 * Shows a bottom sheet that lists chosen time slots and lets the user remove one or confirm them
 * all, reporting each action through the two listeners passed in. The dialog never removes an item
 * itself; the caller sends the new list through updateItems, which refills the adapter and the
 * count label.
 */
package app.appointment.confirm

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.schedule.model.TimeSlot
import app.tree.SimpleAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.minonix.app.R

class ConfirmTimeDialog(
    context: Context,
    private var deleteListener: ConfirmTimeDialog.(TimeSlot.Item) -> Unit,
    private var okListener: ConfirmTimeDialog.() -> Unit,
) : BottomSheetDialog(context, R.style.BottomSheetDialog) {

    private val adapter = SimpleAdapter<TimeSlot.Item>()
        .addItemType(TimeSlot.Item::class.java, R.layout.appointment_activity_confirm_time_dialog_list_item) { item ->
            val tv = findViewById<TextView>(R.id.tv_time)!!
            // Only the part of time before the first hyphen is shown, so 09:00-10:00 displays as
            // 09:00; a time without a hyphen is shown whole.
            tv.text =
                "${item.date} ${item.weekday} ${item.time.split("-")[0]}"

            findViewById<ImageView>(R.id.btn_delete)!!.setOnClickListener {
                // The dialog is passed as receiver so the listener can call updateItems or dismiss
                // directly.
                deleteListener(this@ConfirmTimeDialog, item)
            }
        }

    init {
        setContentView(R.layout.appointment_activity_confirm_time_dialog)
        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mRecyclerView!!.isNestedScrollingEnabled = false
        mRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mRecyclerView.adapter = adapter
        // Turn off all item animations
        val animator = mRecyclerView.itemAnimator
        if (animator != null) {
            animator.addDuration = 0L
            animator.changeDuration = 0L
            animator.moveDuration = 0L
            animator.removeDuration = 0L
            if (animator is SimpleItemAnimator) {
                animator.supportsChangeAnimations = false
            }
        }

        findViewById<TextView>(R.id.btn_apply)!!.setOnClickListener {
            okListener(this)
        }
    }

    fun updateItems(list: List<TimeSlot.Item>) {
        // The list is copied, so the adapter never holds the caller's own instance.
        adapter.submitList(ArrayList(list))
        findViewById<TextView>(R.id.tv_num)!!.text = list.size.toString()
    }
}
