/*
 * Shows TestUnit items as a three-column grid in a full-width drop-down popup, tinting the item
 * whose id matches selectionItem. Callers load data and a type with updateItems before calling
 * showBelow, which does nothing while the adapter is empty. Tapping an item rebinds the grid,
 * passes the item and the stored type to onItemClick, then dismisses. Every dismiss posts
 * HistoryFilterEvents, and the dismiss listener restores the host window's alpha to 1.
 */
package app.history.popup

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtils
import app.events2.HistoryFilterEvents
import app.minonix.api.model.TestUnit
import app.tree.SimpleAdapter as ItemAdapter

class HistoryFilterPopup(private val context: Context, private val onItemClick: (item: TestUnit, type: Int) -> Unit) :
    PopupWindow(context) {

    private var select = 0
    private var type = 0
    var selectionItem = 0
    private var list = arrayListOf<String>()
    private val view = LayoutInflater.from(context)
        .inflate(com.minonix.app.R.layout.history_filter_popupwindow_view, null);
    private val recyclerView = view.findViewById<RecyclerView>(com.minonix.app.R.id.history_recyclerView)
    private val itemDecoration: RecyclerView.ItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            private val itemSpace = DensityUtils.dpToPx(context, 16f)
            private val itemLineSpace = DensityUtils.dpToPx(context, 12f)

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val itemCount = parent.adapter?.itemCount ?: 0
                val position = parent.getChildAdapterPosition(view)
                // The 3 matches the GridLayoutManager span count, so position 5 gives column 2,
                // the last column.
                val column: Int = position % 3
                outRect.left = 0
                outRect.right = itemSpace
                // every row except the first gets top spacing
                outRect.top = if (position != 0 && position != 1 && position != 2) itemLineSpace else 0
                outRect.bottom = 0
                // This replaces the right value set above: the last column gets 0, so a row ends
                // flush, and columns 0 and 1 keep the 16dp gap.
                outRect.right = if (column == (3 - 1)) 0 else itemSpace
            }
        }
    }
    private val adapter = ItemAdapter<TestUnit>().addItemType(
        TestUnit::class.java, com.minonix.app.R.layout.history_filter_popupwindow_view_list_item
    ) { item ->
        (this as TextView).text = item.name
        // The colour is chosen on each bind, so changing selectionItem shows only after the rows
        // are rebound.
        if (this@HistoryFilterPopup.selectionItem == item.id) {
            setTextColor(0XFFFF5C62.toInt())
        } else {
            setTextColor(0XFF333333.toInt())
        }
        setOnClickListener {
            // Rebinds every row before the callback runs, so the text colours are worked out again
            // from selectionItem.
            recyclerView.adapter?.notifyDataSetChanged()
            onItemClick.invoke(item, this@HistoryFilterPopup.type)
            this@HistoryFilterPopup.dismiss()
        }
    }

    init {
        this.contentView = view
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.layoutManager =
            GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.adapter = adapter

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        // A non-null background lets isOutsideTouchable close the popup when the user taps outside
        // it.
        setBackgroundDrawable(ColorDrawable())

        animationStyle = com.zalnotra.R.style.mypopwindow_anim_style

        setOnDismissListener {
            this.applyWindowAlpha(1.0f)
        }
    }

    /**
     * Does nothing unless the context is an Activity; both calls here pass 1, fully opaque.
     */
    private fun applyWindowAlpha(bgAlpha: Float) {
        if (context is Activity) {
            val lp = (context as Activity).window.attributes
            lp.alpha = bgAlpha;
            (context as Activity).window.attributes = lp
        }
    }

    override fun dismiss() {
        super.dismiss()
        HistoryFilterEvents.post()
    }

    /**
     * selectionItem defaults to 0, so with no argument only an item whose id is 0 is highlighted.
     */
    fun updateItems(list: List<TestUnit>, type: Int, selectionItem: Int = 0) {
        this.type = type
        this.selectionItem = selectionItem
        this.list = ArrayList<Any?>(list) as ArrayList<String>
        adapter.submitList(list)
    }

    fun showBelow(view: View) {
        // An empty list leaves the popup hidden and the window alpha unchanged.
        if (adapter.itemCount == 0) return;
        showAsDropDown(view)
        applyWindowAlpha(1f)
    }
}
