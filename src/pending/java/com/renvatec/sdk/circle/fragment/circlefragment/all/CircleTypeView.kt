/*
 * A vertical RecyclerView of category labels with one selected entry, tracked by selectIndex.
 * setData wraps each CircleType in an Item, picks the initial selection and reports it to
 * onListener. Tapping a label moves the selection, redraws the rows and reports the new type.
 * setIsFollow updates the circles nested in every type in place and does not notify the adapter.
 * onListener must be set before setData for the initial selection to be reported.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.all

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.circle.fragment.circlefragment.all.bean.CircleType
import com.renvatec.sdk.common.util.DensityUtil

class CircleTypeView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    interface OnListener {
        fun onTypeSelected(circleType: CircleType)
    }
    class Item(val circleType: CircleType)
    var onListener: CircleTypeView.OnListener? = null
    private val data: ArrayList<Item> = arrayListOf()
    private var selectIndex = 0
    fun setData(list: List<CircleType>, initType: Int) {
        data.clear()
        var index = 0
        for (i in list.indices) {
            val type = list[i]
            data.add(Item(type))
            // If several types share initType, the last match wins; if none match, index stays 0.
            if (type.id == initType) {
                index = i
            }
        }
        // When initType is 0 or below, the earlier selectIndex is kept. For example, after index 3
        // was selected, setData(list, 0) still selects index 3.
        if (initType > 0) {
            selectIndex = index
        }
        // This stops a stale selectIndex from indexing past the end; with an empty list, data.size
        // - 1 is -1, so no callback is made.
        if (selectIndex <= data.size - 1) {
            onListener?.onTypeSelected(data[selectIndex].circleType)
        }
        adapter?.notifyDataSetChanged()
    }
    inner class TypeViewHolder(val label: TextView) : RecyclerView.ViewHolder(label) {
        init {
            label.setOnClickListener {
                val index = adapterPosition
                if (index >= 0) {
                    selectIndex = index
                    // Every row is refreshed so that the old label loses its highlight and the new
                    // one gains it.
                    adapter?.notifyDataSetChanged()
                    val item = data[index]
                    onListener?.onTypeSelected(item.circleType)
                }
            }
        }
        fun bind(position: Int) {
            val item = data[position]
            label.text = item.circleType.name
            if (position == selectIndex) {
                label.setTextColor(0xff1aa6b7.toInt())
                label.setBackgroundColor(0xffffffff.toInt())
            } else {
                label.setTextColor(0xff333333.toInt())
                label.setBackgroundColor(0xfff8f8f8.toInt())
            }
        }
    }
    /**
     * Changes only the shared CircleType objects; the label rows are not redrawn.
     */
    fun setIsFollow(id: Int, isFollow: Boolean) {
        data.forEach {
            it.circleType.circles.forEach { circle ->
                if (circle.id == id) {
                    // The stored flag is set to the negation of the argument. The count goes up by
                    // one for true and down by one for false: joinCount 10 with isFollow true
                    // becomes 11.
                    circle.isFollow = !isFollow
                    circle.joinCount = if (isFollow) circle.joinCount + 1 else circle.joinCount - 1
                }
            }
        }
    }
    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = object : RecyclerView.Adapter<TypeViewHolder>() {
            override fun getItemCount(): Int {
                return data.size
            }
            override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
                holder.bind(position)
            }
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
                val button = TextView(parent.context)
                button.gravity = Gravity.CENTER
                // Labels are at least 72dp wide and have 4dp side padding and 16dp top and bottom
                // padding.
                button.minWidth = DensityUtil.dp2px(parent.context, 72)
                val p = DensityUtil.dp2px(parent.context, 4)
                val vp = DensityUtil.dp2px(parent.context, 16)
                val hp = DensityUtil.dp2px(parent.context, 4)
                button.setPadding(p, vp, hp, DensityUtil.dp2px(parent.context, 16))
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                return TypeViewHolder(button)
            }
        }
    }
}
