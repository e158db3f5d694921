/*
 * Shows practice questions as a five-column grid of numbered cells, each styled by its result
 * value. The adapter's bind block fills each cell, setDate hands a new list to that adapter, and
 * taps are passed out through onClickItem.
 */
package com.minonix.app.elnolix.ui.practice

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.test.model.TestQuestion2
import app.tree.SimpleAdapter as ItemAdapter
import com.minonix.app.R
import java.util.ArrayList

class PracticeResultRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * Called with the zero-based index of the tapped cell; it does nothing until the host assigns
     * it.
     */
    var onClickItem: (position: Int) -> Unit = {}

    /**
     * 参数：
     * view：Item的视图
     * item：Item
     * position：索引位
     */
    private val simpleAdapter = ItemAdapter<TestQuestion2>().addHolderItemType(TestQuestion2::class.java, R.layout.practice_result_recycleview) { item, holder ->
        val view = this; val position = holder.adapterPosition
        val tv_text=view.findViewById<TextView>(R.id.tv_text)
        tv_text.setText((position+1).toString())

        // Results 0, 1 and 2 each set a background and a text color; for any other value this
        // block sets neither.
        when(item.result){
            0-> {
                view.findViewById<TextView>(R.id.tv_text).setBackgroundResource(R.drawable.practice_result_option_bg2)
                view.findViewById<TextView>(R.id.tv_text).setTextColor(Color.parseColor("#FFFFFF"))
            }
            1 ->{
                view.findViewById<TextView>(R.id.tv_text).setBackgroundResource(R.drawable.practice_result_option_bg1)
                view.findViewById<TextView>(R.id.tv_text).setTextColor(Color.parseColor("#FFFFFF"))
            }
            2 ->{
                view.findViewById<TextView>(R.id.tv_text).setBackgroundResource(R.drawable.practice_result_option_bg3)
                view.findViewById<TextView>(R.id.tv_text).setTextColor(Color.parseColor("#999999"))
            }
        }

        view.findViewById<TextView>(R.id.tv_text).setOnClickListener { onClickItem(position) }

    }

    //初始配置
    init {
        //Recycleview基础配置
        setNestedScrollingEnabled(false)//禁用嵌套滑动
        overScrollMode = OVER_SCROLL_NEVER//去除上下阴影
        // With five cells per row, a list of 12 questions lays out as rows of 5, 5 and 2.
        layoutManager = GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)
        adapter = simpleAdapter
    }

    fun setDate(list: ArrayList<TestQuestion2>){
        simpleAdapter.submitList(list)
    }

}
