/*
 * A RecyclerView that shows six fixed counters in a grid, each cell bound by ItemBinder and
 * separated by DividerDecoration. The list starts with every count at zero and is submitted once
 * in init. setNum changes one entry in place and redraws the list.
 */
package com.privelix.ui.main.learn

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tree.SimpleAdapter
import com.privelix.R

class UserDashboard(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    data class Item(
        var num: Int,
        val unit: String,
        val label: String
    )

    private val adapter = SimpleAdapter<Item>()
        .addItemType(Item::class.java, R.layout.layout_learn_fragment_view_user_info_dashboard_item, ItemBinder)
    private val itemDecoration = DividerDecoration(context)

    private val data = arrayListOf(
        Item(
            0,
            "课",
            "已上课程"
        ),
        Item(
            0,
            "次",
            "完成打卡"
        ),
        Item(
            0,
            "题",
            "巩固练习"
        ),
        Item(
            0,
            "单元",
            "闯关练习"
        ),
        Item(
            0,
            "题",
            "口语练习"
        ),
        Item(
            0,
            "题",
            "课后作业"
        )
    )

    init {
        /**
         * Three spans put items 0 to 2 and 3 to 5 in two rows, matching the position % 3 test in
         * DividerDecoration.
         */
        layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        addItemDecoration(itemDecoration)
        setAdapter(adapter)
        adapter.submitList(data)
    }

    /**
     * index: 0-[已上课程], 1-[完成打卡], 2-[巩固练习], 3-[闯关练习], 4-[口语练习], 5-[课后作业]
     */
    fun setNum(index: Int, num: Int) {
        // For an index outside 0 to 5, getOrNull returns null, so nothing changes, but the refresh
        // below still runs.
        data.getOrNull(index)?.num = num
        adapter.notifyDataSetChanged()
    }
}
