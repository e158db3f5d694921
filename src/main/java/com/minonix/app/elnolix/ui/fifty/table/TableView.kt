/*
 * Shows learn items as a vertical grid of cells with three text fields each, and passes taps on
 * enabled items to onClickItem. setData replaces the shared backing list and the column count,
 * then refreshes the adapter. The adapter and its view holders read that same list. The spacing
 * decoration reads the live span count, so a new column count also changes the gaps on the next
 * layout.
 */
package com.minonix.app.elnolix.ui.fifty.table

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fifty.api.model.LearnModels
import app.util.dimen.DensityConverter
import com.minonix.app.R

class TableView(
    context: Context,
    attrs: AttributeSet?,
) : RecyclerView(context, attrs) {
    private val data = arrayListOf<LearnModels.LearnItem>()
    private val tableAdapter = TableAdapter()
    /**
     * Starts with five columns until setData sets the count.
     */
    private val gridLayoutManager = GridLayoutManager(context, 5, VERTICAL, false)
    private val itemDecoration by lazy {
        // Spreads a fixed spacing evenly across the columns of the grid.
        object : ItemDecoration() {
            private val spacing = DensityConverter.dp2px(context, 16)

            private fun columnCount() = gridLayoutManager.spanCount

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: State,
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Column index of this cell, from its adapter position and the current column
                // count.
                val c = parent.getChildAdapterPosition(view) % columnCount()
                // With spacing S and 4 columns, column 0 gets left S and right S/4, while column 3
                // gets left S/4 and right S. Any two neighbouring cells share exactly S, and both
                // outer edges get S.
                outRect.left = spacing - c * spacing / columnCount()
                outRect.right = (c + 1) * spacing / columnCount()
                outRect.top = 0
                outRect.bottom = spacing
            }
        }
    }

    var onClickItem: (LearnModels.LearnItem) -> Unit = {}

    init {
        layoutManager = gridLayoutManager
        addItemDecoration(itemDecoration)
        adapter = tableAdapter
    }

    fun setData(itemList: ArrayList<LearnModels.LearnItem>, spanCount: Int) {
        data.clear()
        data.addAll(itemList)
        // Values of 1 or less become 1, so the decoration never divides by zero.
        gridLayoutManager.spanCount = if (spanCount > 1) spanCount else 1
        // Rebinds everything, since the whole list has been replaced.
        tableAdapter.notifyDataSetChanged()
    }

    inner class TableAdapter : RecyclerView.Adapter<TableAdapter.ItemViewHolder>() {

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
            ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.fifty_table_fragment_table_view_list_item, parent, false)
            )

        override fun getItemCount() = data.size

        inner class ItemViewHolder(
            itemView: View
        ) : RecyclerView.ViewHolder(itemView) {
            private val text1 = itemView.findViewById<TextView>(R.id.tv_text1)
            private val text2 = itemView.findViewById<TextView>(R.id.tv_text2)
            private val text3 = itemView.findViewById<TextView>(R.id.tv_text3)

            init {
                // Disabled items do not report clicks.
                itemView.setOnClickListener {
                    // While the holder has no adapter position (-1), getOrNull yields null, so the
                    // tap is ignored.
                    data.getOrNull(adapterPosition)?.takeIf { !it.isDisabled() }
                        ?.let(onClickItem)
                }
            }

            fun bind(position: Int) {
                val item = data[position]
                text1.text = item.firstText()
                text2.text = item.secondText()
                text3.text = item.thirdText()
            }

        }
    }
}
