/*
 * Shows a vertical list of practice papers. Each row gets the paper's name, an icon chosen from
 * that name, a lock-state icon and a divider line that is hidden on the last row. Callers push
 * data through setDate, which copies it into mylist and hands it to the adapter. Each row tap
 * passes its paper to onClickItem, which the host assigns.
 */
package com.minonix.app.elnolix.ui.practice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.test.model.PaperItem
import app.tree.SimpleAdapter as ItemAdapter
import com.minonix.app.R

class PracticeStartRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(
    context,
    attrs
) {
    /**
     * Holds a copy of the current list, which the bind code reads only to find the last row;
     * setDate keeps it in step with what the adapter shows.
     */
    var mylist = ArrayList<PaperItem>()

    private val simpleAdapter: ItemAdapter<PaperItem> =
        ItemAdapter<PaperItem>().addHolderItemType(PaperItem::class.java, R.layout.practice_start_recycleview) { b: PaperItem, holder ->
            val itemView = this; val index = holder.adapterPosition
            itemView.findViewById<TextView>(R.id.name).let {
                it.text = b.name
            }
            itemView.findViewById<ImageView>(R.id.img_icon).let {
                // Three exact names each get their own icon, and any other name falls back to the
                // default icon.
                val icon=when(b.name){
                    "听力练习"->R.drawable.icon_tllx
                    "词汇练习"->R.drawable.icon_dclx
                    "口语练习"->R.drawable.icon_kylx
                    else->R.drawable.icon_zhlx
                }
                it.setImageResource(icon)
            }
            // the last item shows no divider line
            if(index==mylist.size-1){
               itemView.findViewById<View>(R.id.line).let {
                  it.visibility=View.GONE
               }
            }else{
                // The divider is set back to visible because RecyclerView reuses row views, so a
                // view once bound as the last row would otherwise keep it hidden; with 4 items,
                // only index 3 hides it.
                itemView.findViewById<View>(R.id.line).let {
                    it.visibility = View.VISIBLE
                }
            }
            itemView.findViewById<ImageView>(R.id.state_img).let {
                // State 0 shows the locked icon, and every other value shows the unlocked one.
                val icon=if(b.state==0)R.drawable.icon_no_unlock else R.drawable.icon_unlock
                it.setImageResource(icon)
            }
            itemView.findViewById<LinearLayout>(R.id.ll_item).let {
                it.setOnClickListener {
                    onClickItem(b)
                }
            }
        }


    init {
        // With nested scrolling off, a surrounding scrolling container does the scrolling instead
        // of this list.
        isNestedScrollingEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = simpleAdapter

    }

    /**
     * This defaults to a no-op, and the click listeners read it only when tapped, so assigning it
     * after construction still takes effect.
     */
    var onClickItem: (PaperItem) -> Unit = {}

    fun setDate(list: ArrayList<PaperItem>){
        mylist.clear()
        mylist.addAll(list)
        simpleAdapter.submitList(list)
    }


}
