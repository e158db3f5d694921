/*
 * Shows a vertical list of circle types as text rows and tracks which row is selected. setData
 * loads CircleTypeBean entries, picks the starting row by type id and reports it to onListener. A
 * row tap moves the selection, redraws every row so only the selected one is highlighted, and
 * reports the new type. setIsFollow changes follow state and counts on the circle objects held
 * inside the loaded types.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.all

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.dimen.DensityConverter as DensityUtils
import app.ui.circle.fragment.ring.type.bean.CircleTypeBean

class CircleTypeView(context: Context, attrs: AttributeSet?) : RecyclerView(context,attrs) {

    /**
     * Backing list for the adapter, which reads it for item count and binding, so it must change
     * only alongside a notify call.
     */
    private val data = ArrayList<TypeItem>()

    /**
     * Index of the highlighted row; it persists across setData calls unless a positive initType
     * replaces it.
     */
    private var selectIndex = 0

    var onListener : OnTypeSelectedListener? = null

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = object : Adapter<TypeViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
                val view = TextView(parent.context)
                view.gravity = Gravity.CENTER
                view.minWidth = DensityUtils.dp2px(parent.context, 72f)
                view.setPadding(DensityUtils.dp2px(parent.context, 4f),
                    DensityUtils.dp2px(parent.context, 16f),
                    DensityUtils.dp2px(parent.context, 4f),
                    DensityUtils.dp2px(parent.context, 16f)
                )
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

                return TypeViewHolder(view)
            }

            override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
                holder.bind(position)
            }

            override fun getItemCount(): Int = data.size
        }
    }

    /**
     * Set onListener before calling this if the first selection should be reported.
     */
    fun setData(list : List<CircleTypeBean>,initType : Int) {
        data.clear()
        var matchIndex = 0
        list.forEachIndexed { index, circleTypeBean ->
            data.add(TypeItem(circleTypeBean))
            // If several beans share initType, the last one wins; with no match matchIndex stays
            // 0.
            if (circleTypeBean.id == initType) {
                matchIndex = index
            }
        }
        // A positive initType always resets the selection: ids [3,5,8] with initType 5 gives index
        // 1, with initType 9 gives index 0. A zero or negative initType keeps the previous index.
        if (initType>0) {
            selectIndex = matchIndex
        }
        // Guards an empty or shorter list: with no items, size-1 is -1, so index 0 fails the test
        // and no callback fires.
        if (selectIndex <= data.size-1) {
            onListener?.onTypeSelected(data[selectIndex].circleType)
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Walks every circle in every type, so a circle id listed under several types is updated in
     * each. The rows are not redrawn here.
     */
    fun setIsFollow(id : Int,isFollow : Boolean) {
        data.forEach {
            it.circleType.circles.forEach {
                if (it.id == id) {
                    // Stores the opposite of the passed flag, and the count rises by one when the
                    // flag is true and falls by one when it is false.
                    it.isFollow = !isFollow
                    var followCount = it.followCount
                    if (isFollow) {
                        followCount++
                    } else {
                        followCount--
                    }
                    it.followCount = followCount
                }
            }
        }
    }


    inner class TypeViewHolder(private val textView: TextView) : ViewHolder(textView) {
        init {
             textView.setOnClickListener {
                 // adapterPosition is negative (NO_POSITION) while an update is pending, so such
                 // taps are dropped.
                 val position = adapterPosition
                 if (position >= 0) {
                     selectIndex = position
                     // A full refresh rebinds both the old and new rows, which is what moves the
                     // highlight.
                     adapter?.notifyDataSetChanged()
                     onListener?.onTypeSelected(data[position].circleType)
                 }
             }
        }

        fun bind(position: Int) {
            val typeItem = data[position]
            textView.text = typeItem.circleType.name
            // Selected row: teal text on white. All other rows: dark grey text on light grey.
            if (position == selectIndex) {
                textView.setTextColor(0xff1aa6b7.toInt())
                textView.setBackgroundColor(0xffffffff.toInt())
            } else {
                textView.setTextColor(0xff333333.toInt())
                textView.setBackgroundColor(0xfff8f8f8.toInt())
            }
        }
    }

    class TypeItem(val circleType: CircleTypeBean)

    fun interface OnTypeSelectedListener {
        fun onTypeSelected(circleType : CircleTypeBean)
    }
}
