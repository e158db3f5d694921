/*
 * Shows a list of date cells and lets the user pick one, either as a horizontally snapping week
 * strip or as a seven-column month grid. setData chooses the mode and the initial selection,
 * submits the list, then scrolls to the selection. Assigning selectItem, by code or by tapping a
 * cell, calls click, reports the selected cell's view, rebinds every cell and scrolls to it. While
 * scrolling, the listener keeps reporting that view to selectViewScroll with a flag for dragging
 * or settling. An item decoration makes each cell one seventh of the content width.
 */
package com.minonix.app.ui.main.appointment

import androidx.recyclerview.widget.LinearSnapHelper
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
import com.minonix.app.ui.main.MainActivity
import app.tree.SimpleAdapter
import java.util.Calendar

class SelectDateView(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
    enum class ViewType {
        Week,
        Month
    }

    /**
     * Being a data class, equality also compares the isTag lambda by reference, so two items for
     * the same day built with different lambdas do not match as the selection.
     */
    data class Item(
        val year: Int = 0,
        val month: Int = 0,
        val day: Int = 0,
        val week: Int = 0,
        val isToday: Boolean = false,
        val isTag: (Item) -> Boolean = { _ -> false }
    ) {
        // Month and day are zero-padded to two digits, so month 3 and day 5 become "03" and "05".
        fun formatDate() = String.format("%d-%02d-%02d", year, month, day)
    }

    /**
     * Binding compares each item with selectItem, so a selection change needs a full rebind to
     * move the highlight.
     */
    private val adapter = SimpleAdapter<Item>().addHolderItemType(Item::class.java, R.layout.main_appointment_fragment_select_date_item) { data, h ->
        val v = this
        val position = h.adapterPosition
        val select = data == selectItem
        val tv_weekDay = v.findViewById<TextView>(R.id.tv_weekDay)
        tv_weekDay.text = if (data.isToday) "今天" else weekString(data.week)
        val tv_day = v.findViewById<TextView>(R.id.tv_day)
        tv_day.text = data.day.toString()
        val v_tag = v.findViewById<View>(R.id.v_tag)
        v_tag.visibility = if (data.isTag(data)) View.VISIBLE else View.INVISIBLE
        val iv_today = v.findViewById<ImageView>(R.id.iv_today)
        // The today marker is hidden on the selected cell, whose background carries the highlight
        // instead.
        iv_today.visibility = if (data.isToday && !select) View.VISIBLE else View.GONE

        tv_weekDay.setTextColor(if (select) 0xFFFFFFFF.toInt() else 0xff333333.toInt())
        // in month mode only the first row shows the week-day labels
        tv_weekDay.visibility = if ((type == ViewType.Month) && (position >= 7)) View.GONE else View.VISIBLE
        tv_day.setTextColor(if (select) 0xFFFFFFFF.toInt() else 0xff333333.toInt())
        v_tag.backgroundTintList = ColorStateList.valueOf(if (select) 0xffffffff.toInt() else 0xff1aa6b7.toInt())

        val v_background = v.findViewById<LinearLayout>(R.id.v_background)
        v_background.backgroundTintList =
            ColorStateList.valueOf(if (select) 0xff1aa6b7.toInt() else 0xffffffff.toInt())
        v.setOnClickListener {
            // Goes through the selectItem setter, which fires click and rescrolls.
            selectItem = data
        }
    }

    /**
     * Each read copies the adapter's current list, so callers that use it more than once keep a
     * local copy.
     */
    val data: ArrayList<Item>
        get() = ArrayList(adapter.currentList)

    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
            super.getItemOffsets(outRect, view, parent, state)
            // With 700 px of content width, each cell gets 100 px.
            val w = width - paddingStart - paddingEnd
            val itemWidth = (w / 7F).toInt()
            // Before the first layout the width is zero, so cell widths are left untouched.
            if (w <= 0) return
            val layoutParams = view.layoutParams as LayoutParams
            layoutParams.width = itemWidth
            view.layoutParams = layoutParams
        }
    }
    private val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    private val gridLayoutManager = GridLayoutManager(context, 7, RecyclerView.VERTICAL, false)
    private var type = ViewType.Week
        @SuppressLint("NotifyDataSetChanged")
        private set(value) {
            // Only a real mode change swaps the layout manager and rebinds, which recomputes the
            // month-mode label visibility.
            if (field == value) return
            field = value
            layoutManager = if (value == ViewType.Week) linearLayoutManager else gridLayoutManager
            adapter.notifyDataSetChanged()
        }

    private val onScrollListener = object : OnScrollListener() {
        private var isScroll = false
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // True while dragging or settling, and passed on as the isDragging flag.
            isScroll = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            updateSelectViewScroll(isScroll)
        }
    }
    var selectItem: Item = Item()
        set(value) {
            // The early return avoids repeated callbacks and rebinds when the same item is
            // assigned again.
            if (field == value) return
            field = value
            click(value)
            updateSelectViewScroll(false)
            adapter.notifyDataSetChanged()
            scrollToSelectView()
        }
    var click: (item: Item) -> Unit = { _ -> }

    // receives the view of the selected item, or null when it is not laid out
    var selectViewScroll: (isDragging: Boolean, view: View?) -> Unit = { _, _ -> }
    /**
     * The parent is asked not to intercept touches only when the context is MainActivity.
     */
    private val isDisallowParentTouch = context is MainActivity

    init {
        layoutManager = linearLayoutManager
        addItemDecoration(itemDecoration)
        addOnScrollListener(onScrollListener)
        LinearSnapHelper().attachToRecyclerView(this)
        setAdapter(adapter)
    }

    private fun scrollToSelectView() {
        data.indexOfFirst { it == selectItem }.also {
            if (it == -1) return
            // Returns early when the selection is not in the current list.
            scrollToPosition(it)
        }
    }

    private fun updateSelectViewScroll(isDrag: Boolean) {
        val data = data
        val tagPosition = data.indexOf(selectItem)
        if (tagPosition < 0) return
        // Only laid-out children are searched, so the callback gets null when the selected cell is
        // scrolled out of view.
        val firstVisibleItem = children.find { getChildAdapterPosition(it) == tagPosition }
        selectViewScroll(isDrag, firstVisibleItem)
    }

    fun setData(
        list: List<Item>,
        type: ViewType,
        defaultSelect: Item? = null
    ) {
        this@SelectDateView.type = type
        // With no default and no today item, the previous selection is kept.
        val select = defaultSelect ?: list.find { it.isToday }
        if (select != null)
            // The setter scrolls against the old list, so the submit callback below scrolls again
            // once the new list is in place.
            this@SelectDateView.selectItem = select
        adapter.submitList(list) {
            scrollToSelectView()
            // The report waits 200 ms so the scroll requested just above can lay out the selected
            // child first.
            postDelayed({
                updateSelectViewScroll(false)
            }, 200)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Runs on every event, so the parent cannot take over horizontal swipes.
        if (isDisallowParentTouch) parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Posting defers the recalculation until the view has its new width after the
        // configuration change.
        post {
            invalidateItemDecorations()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        invalidateItemDecorations()
    }

    /**
     * Maps Calendar week-day constants to short labels; any other value gives an empty label.
     */
    private fun weekString(week: Int) = when (week) {
        Calendar.SUNDAY -> "周日"
        Calendar.MONDAY -> "周一"
        Calendar.TUESDAY -> "周二"
        Calendar.WEDNESDAY -> "周三"
        Calendar.THURSDAY -> "周四"
        Calendar.FRIDAY -> "周五"
        Calendar.SATURDAY -> "周六"
        else -> ""
    }
}
