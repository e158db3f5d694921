/*
 * Lays out answer-sheet cells in a five-column grid, numbering each cell from its adapter position
 * and styling it by the question's result value. setDate passes the list to the adapter. A tap
 * reports the cell's zero-based position through onClickItem, which the host assigns after
 * construction, so the cell labelled "1" reports 0.
 */
package com.minonix.app.elnolix.ui.practice.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.test.model.TestQuestion2
import app.tree.SimpleAdapter as ItemAdapter
import com.minonix.app.R

class AnswerRecycleView(context: Context, attrs: AttributeSet?):
    RecyclerView(context,attrs){

    private val simpleAdapter: ItemAdapter<TestQuestion2> =
        ItemAdapter<TestQuestion2>().addHolderItemType(TestQuestion2::class.java, R.layout.answer_recycleview){ item: TestQuestion2, holder ->
            val itemView = this; val position = holder.adapterPosition
            itemView.findViewById<TextView>(R.id.tv_text).let {
                // Labels are one-based: position 0 shows "1" and position 11 shows "12".
                val pos=position+1
                it.text = "$pos"
            }
            // Only results 0, 1 and 2 set a background and text color, and any other value sets
            // neither.
            when(item.result){
                1->{
                    itemView.findViewById<TextView>(R.id.tv_text).let {
                        it.setBackgroundResource(R.drawable.answer_bg1)
                    }
                    itemView.findViewById<TextView>(R.id.tv_text).let {
                        it.setTextColor(Color.parseColor("#37B73D"))
                    }
                }
                2->{
                    itemView.findViewById<TextView>(R.id.tv_text).let {
                        it.setBackgroundResource(R.drawable.answer_bg3)
                    }
                    itemView.findViewById<TextView>(R.id.tv_text).let {
                        it.setTextColor(Color.parseColor("#AAAAAA"))
                    }
                }
                0->{
                    itemView.findViewById<TextView>(R.id.tv_text).let {
                        it.setBackgroundResource(R.drawable.answer_bg2)
                    }
                    itemView.findViewById<TextView>(R.id.tv_text).let {
                        it.setTextColor(Color.parseColor("#FF7F47"))
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.tv_text).let {
                it.setOnClickListener{
                    // The position is captured when the cell is bound, so the listener reports the
                    // index from that bind.
                    onClickItem(position)
                }
            }
        }


    /**
     * The list goes straight to the adapter, and unlike the practice list, no copy is kept in this
     * view.
     */
    fun setDate(list: ArrayList<TestQuestion2>){
        simpleAdapter.submitList(list)
    }

    init {
        isNestedScrollingEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        // Five columns per row, so 12 questions fill two full rows and two cells of a third.
        layoutManager = GridLayoutManager(context,5,GridLayoutManager.VERTICAL,false)
        adapter = simpleAdapter
    }
    /**
     * This is a no-op until the host assigns it, and the click listener reads it at tap time.
     */
    var onClickItem:(Int)->Unit= {}
}
