/*
 * A FrameLayout that inflates a vertical list of teacher time slots and lets the user pick up to
 * three free slots. SimpleAdapter binds each ListTeacherTime row and styles it by its `state`
 * code. Tapping a tappable row toggles its id in the shared `select` list and restyles the row.
 * Deselecting also passes the id to `removeId`. Callers fill the list with setDate and redraw it
 * with update.
 */
package com.privelix.ui.main.bookclass.teacher.schedule

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.common.toast.ToastUtils
import com.privelix.R
import com.privelix.api.bookclass.bean.ListTeacherTime
import com.privelix.common.recyclerview.SimpleAdapter
import kotlinx.android.synthetic.main.schedule_recycle_item.view.*
import kotlinx.android.synthetic.main.time_recycleview.view.*

class ScheduleListRecycleView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    // Built on first access, which happens in init when the decoration is added to the list.
    private val itemDecoration: RecyclerView.ItemDecoration by lazy(ItemDecorationInitializer(context))
    var addId: (id: String)->Unit = NoOpAddIdListener
    var removeId: (id: String)->Unit = NoOpRemoveIdListener
    // Selected ids, shared by every row's click listener. It holds at most three entries, and only
    // rows whose state is not 2 or 3 can add to it.
    var select:ArrayList<String> = ArrayList();

    // Inside the bind lambda, `this` is the inflated row view and `item` is its data.
    private val simpleAdapter = SimpleAdapter<ListTeacherTime>()
        .addItem(R.layout.schedule_recycle_item) { item ->
            val itemView = this
            itemView.item_tv_time.text=item.time
            // Only codes 1, 2 and 3 set the background, label and colours. Any other code leaves
            // those views untouched.
            when(item.state){
                1->{
                    itemView.ll_item.setBackgroundResource(R.drawable.time_bg_1)
                    itemView.tv_state.text="空闲"
                    itemView.tv_state.setTextColor(itemView.getResources().getColor(R.color.text90909A))
                    itemView.item_tv_time.setTextColor(itemView.getResources().getColor(R.color.text31A8BE))
                }
                2 ->{
                    itemView.tv_state.text="已被约"
                    itemView.ll_item.setBackgroundResource(R.drawable.time_bg_0)
                    itemView.tv_state.setTextColor(itemView.getResources().getColor(R.color.textccc))
                    itemView.item_tv_time.setTextColor(itemView.getResources().getColor(R.color.textccc))
                }
                3->{
                    itemView.tv_state.text="已约"
                    itemView.ll_item.setBackgroundResource(R.drawable.time_bg_1)
                    itemView.tv_state.setTextColor(itemView.getResources().getColor(R.color.redFF5151))
                    itemView.item_tv_time.setTextColor(itemView.getResources().getColor(R.color.text31A8BE))
                }
            }

            // The listener is replaced on every bind, so it always acts on the item bound at that
            // moment.
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    // Rows in state 2 or 3 ignore taps, so they can never enter the selection.
                    if (item.state == 2||item.state==3){
                        return
                    }
                    // A second tap on a selected row restores the state-1 look, drops the id and
                    // reports it through removeId.
                    if(select.contains(item.id)){
                        itemView. ll_item.setBackgroundResource(R.drawable.time_bg_1)
                        itemView.tv_state.setTextColor(itemView.getResources().getColor(R.color.text90909A))
                        itemView.item_tv_time.setTextColor(itemView.getResources().getColor(R.color.text31A8BE))
                        select.remove(item.id)
                        Log.d("ljf","item.id"+item.id)
                        removeId.invoke(item.id)

                    }else{
                        // Three is the cap. With three ids already selected, a fourth free row
                        // shows a toast and `select` stays the same.
                        if (select.size< 3){
                            itemView.ll_item.setBackgroundResource(R.drawable.time_bg_2)
                            itemView.item_tv_time.setTextColor(itemView.getResources().getColor(R.color.white))
                            itemView.tv_state.setTextColor(itemView.getResources().getColor(R.color.white))
                                select.add(item.id)
                            Log.d("ljf","item.id"+item.id)
                        }else{
                            ToastUtils.show(context,"最多选择三个时间段")
                        }

                    }
                }

            })
        }

    // The layout must be inflated first, because `recyclerView` is looked up inside the inflated
    // view.
    init {

        //3 设置布局
        View.inflate(context, R.layout.time_recycleview, this)

        // With nested scrolling off, the list does not pass its scroll events to a scrolling
        // parent.
        recyclerView.isNestedScrollingEnabled=false
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        //3 添加分隔线
        recyclerView.addItemDecoration(itemDecoration)
        //5 绑定子项
        recyclerView.adapter = simpleAdapter

    }

    // Replaces the rows but leaves `select` as it is, so ids picked from earlier data stay
    // selected.
    fun setDate(date:List<ListTeacherTime>){
        simpleAdapter.setData(date)
    }
    // Asks the adapter to rebind its rows, for example after items in the current data change.
    fun update(){
        simpleAdapter.notifyDataChanged()
    }
}
