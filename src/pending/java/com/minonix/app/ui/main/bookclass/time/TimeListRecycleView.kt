/*
 * Shows a vertical list of time slots that the user taps to select or deselect, and reports each
 * change through the addId and removeId callbacks. The constructor builds a SimpleAdapter whose
 * bind block styles each row from the shared select list and the isClear flag, then inflates the
 * layout and attaches that adapter to the inner RecyclerView. Callers supply slots through setDate
 * and call update to rebind the rows after changing select or isClear from outside.
 */
package com.minonix.app.ui.main.bookclass.time

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.schedule.model.TimeSlot
import app.time.ClickTimeHolder
import app.toast.showShortToast
import app.tree.SimpleAdapter
import app.utils.DensityUtils
import com.minonix.app.R
import kotlinx.android.synthetic.main.time_recycle_item.view.*
import kotlinx.android.synthetic.main.time_recycleview.view.*

class TimeListRecycleView : FrameLayout {

    // Built in the constructor before the layout is inflated, so it is ready when the RecyclerView
    // takes it.
    private var simpleAdapter: SimpleAdapter<TimeSlot.TimeSlot>
    private val itemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            private val spacing = DensityUtils.dpToPx(context, 0F)
            private val m2 = 1
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)

                // Only the bottom edge gets the spacing, and rows sit flush on every other side.
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = spacing
            }
        }
    }

    var addId: (TimeSlot.TimeSlot) -> Unit = {
    }

    var removeId: (TimeSlot.TimeSlot) -> Unit = {}

    private var date = arrayListOf<TimeSlot.TimeSlot>()
    // Slots currently highlighted. Binding reads it to pick each row's style, and tapping a
    // highlighted slot removes it from here before removeId runs.
    var select = arrayListOf<TimeSlot.TimeSlot>()
    // While this is true, every bind drops its slot from select and styles it as unselected.
    // Nothing here sets it back to false.
    var isClear = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        simpleAdapter = SimpleAdapter<TimeSlot.TimeSlot>()
            .bindLayout(R.layout.time_recycle_item) { view, item ->
                view.item_tv_time.text = item.time
                // Runs before the contains check, so a cleared slot falls into the unselected
                // branch below.
                if (isClear) {
                    view.item_tv_time.setBackgroundResource(R.drawable.time_bg_0)
                    view.item_tv_time.setTextColor(view.resources.getColor(R.color.text333))
                    select.remove(item)
                }
                if (select.contains(item)) {
                    view.item_tv_time.setBackgroundResource(R.drawable.time_bg_1)
                    view.item_tv_time.setTextColor(view.resources.getColor(R.color.text1AA6B7))
                } else {
                    view.item_tv_time.setBackgroundResource(R.drawable.time_bg_0)
                    view.item_tv_time.setTextColor(view.resources.getColor(R.color.text333))
                    // An unselected slot with status 3 gets the pale text colour instead of the
                    // normal one.
                    if (item.status == 3) {
                        view.item_tv_time.setTextColor(context.resources.getColor(R.color.texteee))
                    } else {
                        view.item_tv_time.setTextColor(context.resources.getColor(R.color.text333))
                    }
                }
                view.setOnClickListener {
                    if (select.contains(item)) {
                        view.item_tv_time.setBackgroundResource(R.drawable.time_bg_0)
                        view.item_tv_time.setTextColor(view.resources.getColor(R.color.text333))
                        select.remove(item)
                        removeId(item)
                    } else {
                        // Slots with status 3 cannot be picked: a toast is shown and the return
                        // skips both addId and the reset.
                        if (item.status == 3) {
                            showShortToast(context, "该时间已被预约")
                            return@setOnClickListener
                        }
                        view.item_tv_time.setBackgroundResource(R.drawable.time_bg_1)
                        view.item_tv_time.setTextColor(view.resources.getColor(R.color.text1AA6B7))
                        // Only the callback runs here, so the row is highlighted now, but after a
                        // rebind its style follows select again.
                        addId(item)
                    }
                    // Reached after both selecting and deselecting, but not on the refused path
                    // above.
                    ClickTimeHolder.reset()
                }
            }


        // Must happen before recyclerView is used, because the synthetic property finds that view
        // inside this inflated layout.
        View.inflate(context, R.layout.time_recycleview, this)
        // Lets the list scroll along with an enclosing scroll container instead of on its own.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.adapter = simpleAdapter
    }


    // Gives the adapter the new slots and redraws. select is left unchanged, so matching slots
    // stay highlighted.
    fun setDate(date: List<TimeSlot.TimeSlot>) {
        simpleAdapter.setData(date)
        simpleAdapter.notifyDataChanged()
    }


    // Rebinds every row without new data, so changes to select or isClear become visible. The
    // argument is not read.
    fun update(isClean: Boolean = true) {
        simpleAdapter.notifyDataChanged()
    }


}
