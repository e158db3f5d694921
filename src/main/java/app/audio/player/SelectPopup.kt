/*
 * Shows a dropdown list of strings in a vertical RecyclerView, numbering each row and coloring the
 * selected row differently, with thin inset dividers between rows. Calling show() sets the
 * selection, hands the list to the adapter and anchors the popup below the given view. Tapping a
 * row passes its position to the callback unless it is already selected, then dismisses the popup.
 * The binder reads selectedIndex each time a row binds, so the selection has to change before rows
 * are rebound.
 */
package app.audio.player

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dimen.dp2px
import app.tree.SimpleAdapter
import com.minonix.app.R

class SelectPopup(context: Context, private val clickItem: (Int) -> Unit) : PopupWindow(context) {
    private val view =
        LayoutInflater.from(context).inflate(R.layout.learn_spoken_activity_select_list_dialog, null)
    private val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
    private val adapter:SimpleAdapter<String> = SimpleAdapter<String>().addHolderItemType(String::class.java, R.layout.learn_spoken_activity_select_list_dialog_item, ItemBinder())
    private val itemDecoration:DividerDecoration = DividerDecoration(context)

    /**
     * Starts at 0, so the first row is highlighted until show() passes another index.
     */
    private var selectedIndex = 0

    init {
        contentView()
        afterView(context)
    }

    private fun contentView() {
        setContentView(view)
    }

    private fun afterView(context: Context) {
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A focusable, outside-touchable popup with a background drawable closes when the user
        // touches outside it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable())
    }

    fun show(view: View, list: List<String>, select: Int) {
        // Refreshes the previously selected row and then the new one, so both are rebound and get
        // their colors from the updated selectedIndex.
        adapter.notifyItemChanged(selectedIndex)
        selectedIndex = select
        adapter.notifyItemChanged(selectedIndex)

        adapter.submitList(list)
        showAsDropDown(view)
    }

    inner class ItemBinder : (View, String, RecyclerView.ViewHolder) -> Unit {
        override fun invoke(itemView: View, data: String, viewHolder: RecyclerView.ViewHolder) {
            // Numbering is one-based: position 2 with data "abc" shows "3.abc".
            itemView.findViewById<TextView>(R.id.tv_text).text = (viewHolder.adapterPosition + 1).toString() + "." +  data
            itemView.findViewById<TextView>(R.id.tv_text)
                .setTextColor(if (viewHolder.adapterPosition == selectedIndex) 0xFF31A8BE.toInt() else 0xFF333333.toInt())

            itemView.setOnClickListener {
                val position = viewHolder.adapterPosition

                // -1 means the holder has no adapter position. Tapping the already selected row
                // skips the callback but still closes the popup.
                if (position != selectedIndex && position != -1) {
                    clickItem(position)
                }
                dismiss()
            }
        }

    }

    class DividerDecoration(val context: Context) : RecyclerView.ItemDecoration() {
        private val paint = Paint()
        init {
            paint.color = 0xFFEEEEEE.toInt()
            // The stroke is half of dp2px(1f), which gives a hairline divider.
            paint.strokeWidth = context.dp2px(1f) / 2f
        }

        // Draws an inset divider line above every item except the first
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)

            parent.children.forEach { view ->
                if (parent.getChildAdapterPosition(view) > 0) {
                    // The line sits on each row's top edge, inset 20dp from the left and right
                    // sides of the row.
                    c.drawLine(
                        context.dp2px(20f).toFloat(),
                        view.top.toFloat(),
                        view.width.toFloat() - context.dp2px(20f),
                        view.top.toFloat(),
                        paint
                    )
                }
            }
        }
    }
}
