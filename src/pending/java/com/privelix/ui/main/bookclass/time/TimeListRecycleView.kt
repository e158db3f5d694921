/*
 * Shows a vertical list of time slots from which the user may pick at most three. A tap on an item
 * switches its background and text colour, removes it from select or passes it to addId, calls
 * removeId on removal, then calls TimeSelectionNotifier.notifyChanged(). Callers fill the list
 * through setDate and call update to reset the items; while isClear is true, every bind shows its
 * slot unselected and drops it from select.
 */
package com.privelix.ui.main.bookclass.time

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privelix.R
import com.privelix.api.bookclass.bean.GetTimeModelBean.TimeBean
import com.privelix.common.recyclerview.SimpleAdapter
import com.privelix.common.toast.ToastUtil
import com.privelix.common.utils.dimen.Dp2Px
import com.privelix.ui.main.bookclass.booking.time.selection.TimeSelectionNotifier
import kotlinx.android.synthetic.main.time_recycleview.view.*

class TimeListRecycleView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    // When true, binding an item resets it to the unselected look and removes its slot from
    // select; update sets it.
    var isClear = false
    private val itemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            /**
             * Bottom spacing under each item, converted from dp by Dp2Px; with 0 dp the items sit
             * flush.
             */
            private val itemOffset = Dp2Px.dp2px(context, 0)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = itemOffset
            }

            private val spacingFlag = 1
        }
    }
    var addId: (TimeBean) -> Unit = {}
    var removeId: (TimeBean) -> Unit = {}

    private var date: ArrayList<TimeBean> = ArrayList()
    // Slots now chosen; contains and remove match entries by TimeBean equality.
    var select = ArrayList<TimeBean>()
    private val simpleAdapter: SimpleAdapter<TimeBean> = SimpleAdapter<TimeBean>().bindLayout(R.layout.time_recycle_item) { i ->
        val itemView = this
        Log.d("ljf", "simpleAdapter")

        itemView.findViewById<TextView>(R.id.item_tv_time).text = i.time
        if (isClear) {
            itemView.findViewById<TextView>(R.id.item_tv_time)
                    .setBackgroundResource(R.drawable.time_bg_0)
            itemView.findViewById<TextView>(R.id.item_tv_time)
                    .setTextColor(itemView.resources.getColor(R.color.text333))
            // Dropping the slot here lets the three-slot count start again after a clear.
            select.remove(i)
        }
        itemView.setOnClickListener {
            Log.d("ljf", "select.size" + select.size)
            if (select.contains(i)) {
                itemView.findViewById<TextView>(R.id.item_tv_time)
                        .setBackgroundResource(R.drawable.time_bg_0)
                itemView.findViewById<TextView>(R.id.item_tv_time)
                        .setTextColor(itemView.resources.getColor(R.color.text333))
                select.remove(i)
                removeId(i)
                Log.d("ljf", "removeId_id" + i.id)

            } else {
                // With three slots already in select, a further tap only shows a toast and changes
                // nothing.
                if (select.size >= 3) {
                    ToastUtil.show(context, "最多选择三个时间段")
                    return@setOnClickListener
                }
                itemView.findViewById<TextView>(R.id.item_tv_time)
                        .setBackgroundResource(R.drawable.time_bg_1)
                itemView.findViewById<TextView>(R.id.item_tv_time)
                        .setTextColor(itemView.resources.getColor(R.color.text1AA6B7))
                // This branch does not add to select itself; the count grows only if the addId
                // handler adds the slot.
                addId(i)
                Log.d("ljf", "addId_id" + i.id)
            }
            // Runs after both add and remove, but not after a tap refused by the cap, which
            // returns earlier.
            TimeSelectionNotifier.notifyChanged()
        }
    }

    init {
        // The synthetic recyclerView reference resolves only after this inflate, so it must come
        // first.
        inflate(context, R.layout.time_recycleview, this)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.adapter = simpleAdapter
    }

    // Hands the list straight to the adapter; select is left as it is.
    fun setDate(date: List<TimeBean>) {
        simpleAdapter.setData(date)
    }

    /**
     * 清空状态
     */
    fun update() {
        // The flag is set before notifying so that the rebinding pass sees it.
        isClear = true
        simpleAdapter.notifyDataSetChanged()
    }

}
