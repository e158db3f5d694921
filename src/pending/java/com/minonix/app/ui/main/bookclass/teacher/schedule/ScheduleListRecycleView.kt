/*
 * A vertical list of schedule items whose rows are styled by each item's state() and can be tapped
 * to toggle selection. The adapter is built in init, and its bind block sets labels and colours
 * for states 1, 2 and 3. A click handler toggles an item's id in the shared select list and caps
 * it at three entries. Callers supply data through setDate, redraw with update, and read or
 * observe selections through select and removeId.
 */
package com.minonix.app.ui.main.bookclass.teacher.schedule

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
import core.base.app.data.booking.schedule.ScheduleItem
import app.tree.SimpleAdapter
import core.base.app.util.density.DpConverter
import core.base.app.util.toast.showShortToast

class ScheduleListRecycleView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private var simpleAdapter: SimpleAdapter<ScheduleItem>

    /**
     * Lazy, so the dp-to-pixel conversion runs only when the decoration is first added in init,
     * once context is available.
     */
    private val itemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            private val bottomSpacing = DpConverter.toPx(context, 0f)
            private val count: Int = 1

            override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                // The side and top offsets are then overwritten with 0, so each row gets only the
                // bottom gap.
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = bottomSpacing// 底边
            }
        }
    }

    /**
     * Ids of the currently picked rows. It is shared by every bound row, so the three-item cap
     * counts picks across the whole list.
     */
    var select = arrayListOf<String>()
    var addId : (String) ->Unit = { }
    /**
     * Invoked with an item's id when a tap deselects that item.
     */
    var removeId : (String) ->Unit = { }
    init {
        simpleAdapter =
            SimpleAdapter<ScheduleItem>()
                .setItemLayout(R.layout.schedule_recycle_item) { item ->
                    val itemView = this
                    val tvTime = itemView.findViewById<TextView>(R.id.item_tv_time)
                    tvTime.text =
                        item.time()
                    // Rows are styled only from state(). A value outside 1–3 matches no branch and
                    // leaves whatever styling the view already had.
                    when (item.state()) {
                        1 -> {
                            itemView.findViewById<LinearLayout>(R.id.ll_item).setBackgroundResource(R.drawable.time_bg_1)
                            itemView.findViewById<TextView>(R.id.tv_state).run {
                                this.text = "空闲"
                                setTextColor(resources.getColor(R.color.text90909A))
                            }
                            itemView.findViewById<TextView>(R.id.item_tv_time).setTextColor(resources.getColor(R.color.text31A8BE))

                        }

                        2 -> {
                            itemView.findViewById<TextView>(R.id.tv_state).run {
                                this.text = "已被约"
                                itemView.findViewById<LinearLayout>(R.id.ll_item).setBackgroundResource(R.drawable.time_bg_0)
                                setTextColor(resources.getColor(R.color.textccc))
                                itemView.findViewById<TextView>(R.id.item_tv_time).setTextColor(resources.getColor(R.color.textccc))
                            }


                        }

                        3 -> {
                            itemView.findViewById<TextView>(R.id.tv_state).run {
                                this.text = "已约"
                                itemView.findViewById<LinearLayout>(R.id.ll_item).setBackgroundResource(R.drawable.time_bg_1)

                                setTextColor(resources.getColor(R.color.redFF5151))
                                itemView.findViewById<TextView>(R.id.item_tv_time).setTextColor(resources.getColor(R.color.text31A8BE))
                            }
                        }
                    }
                    // Tapping a row first filters by state, then toggles it off if it is picked,
                    // then rejects a new pick once the cap is reached.
                    itemView.setOnClickListener {
                        //选中
                        if (item.state() == 2||item.state() == 3){
                           return@setOnClickListener
                        }
                        // Deselecting restores the state-1 styling, removes the id and reports it
                        // through removeId.
                        if (select.contains(item.id())){
                            itemView.findViewById<LinearLayout>(R.id.ll_item).setBackgroundResource(R.drawable.time_bg_1)
                            itemView.findViewById<TextView>(R.id.tv_state).setTextColor(resources.getColor(R.color.text90909A))
                            itemView.findViewById<TextView>(R.id.item_tv_time).setTextColor(resources.getColor(R.color.text31A8BE))
                            select.remove(item.id())
                            removeId(item.id())
                            return@setOnClickListener
                        }
                        // This check comes after the deselect branch, so with three ids picked a
                        // tap on a picked row still clears it. A tap on a fourth row only shows
                        // the toast.
                        if (select.size>=3){
                            showShortToast(context,"最多选择三个时间段")
                            return@setOnClickListener
                        }
                        // Marks the row as picked with the selected background and white text
                        // before adding its id.
                        itemView.findViewById<LinearLayout>(R.id.ll_item).setBackgroundResource(R.drawable.time_bg_2)
                        itemView.findViewById<TextView>(R.id.item_tv_time).setTextColor(resources.getColor(R.color.white))
                        itemView.findViewById<TextView>(R.id.tv_state).setTextColor(resources.getColor(R.color.white))
                        select.add(item.id())

                    }
                }
        // The layout must be inflated into this FrameLayout before findViewById can locate the
        // RecyclerView.
        inflate(context, R.layout.time_recycleview, this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Nested scrolling is off, so an enclosing scroll container handles scrolling.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(itemDecoration)
            adapter = simpleAdapter
        }
    }

    /**
     * Replaces the adapter's rows. The select list is left unchanged.
     */
    fun setDate(date :List<ScheduleItem>){
            simpleAdapter.setData(date)
    }
    /**
     * Asks the adapter to redraw the current rows, which reapplies the state-based styling in the
     * bind block.
     */
    fun update(){
        simpleAdapter.refresh()
    }
}
