/*
 * Shows a tree of MealSummary.Item rows as nested vertical lists, where expanding a row with
 * children reveals another ScheduleListView inside it. Each list's depth is the size of
 * parentList, the chain of ancestors passed down through setData, and that depth picks the
 * sequence text, font sizes, colours and icon visibility. Expanded rows are tracked by adapter
 * position and seeded from defaultExpand for the current depth. Nothing appears until setData is
 * called, and palyclickItem is handed down to every nested list so a leaf tap at any depth reaches
 * the same callback.
 */
package com.minonix.app.elnolix.ui.meal.detail.schedule

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.lib.core.api.meal.model.MealSummary
import app.player.VideoInfo
import app.tree2.ItemAdapter
import com.minonix.app.R
import com.minonix.app.elnolix.player.video.VideoPlayerActivity

class ScheduleListView(context: Context, attrs: AttributeSet? = null): RecyclerView(context, attrs) {

    /**
     * Holds adapter positions, not items, so the same position stays expanded if the list is given
     * new items.
     */
    private val expandSet = HashSet<Int>()
    private val adapter: ItemAdapter<MealSummary.Item>
    private val parentList = mutableListOf<MealSummary.Item>()
    /**
     * Maps depth (ancestor count) to positions that start expanded, and the whole map is passed to
     * every nested list. For example, {0: [2], 1: [0]} opens the third top-level row and the first
     * row of each second-level list.
     */
    private val defaultExpand = HashMap<Int, List<Int>>()
    var palyclickItem: () -> Unit = {}

    init {
        adapter = ItemAdapter<MealSummary.Item>().withItemLayout(R.layout.meal_detail_schedule_list_item) { item, pos ->

            findViewById<View>(R.id.tv_seq).visibility = if (item.seq().isNotEmpty()) View.VISIBLE else View.GONE
            // Only the top two levels show a sequence number; the second level is indented
            findViewById<TextView>(R.id.tv_seq).text = when {
                parentList.size == 0 -> item.seq()
                parentList.size == 1 && !item.children().isEmpty() -> "  ${item.seq()}"
                else -> ""
            }
            findViewById<TextView>(R.id.tv_name).text = item.name()
            findViewById<View>(R.id.iv_try).visibility = if (item.isTrial) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.iv_icon).setImageResource(
                if (item.isExercise) R.drawable.meal_detail_schedule_list_item_exercise else  R.drawable.meal_detail_schedule_list_item_video
            )
            setOnClickListener {
                if (item.children().isEmpty()) {
                    clickItem(item)
                } else {
                    // Toggle the expanded state of a parent row
                    if (expandSet.contains(pos)) expandSet.remove(pos) else expandSet.add(pos)
                    // Rebinding the row re-runs this block, which turns the arrow and shows or
                    // hides the nested list.
                    getAdapter()?.notifyItemChanged(pos)
                }
            }
            // Top-level rows use larger, darker text. Below that, parent names are 13sp dark and
            // leaf names are 12sp grey.
            findViewById<TextView>(R.id.tv_seq).textSize = if (parentList.isEmpty()) 14f else 13f
            findViewById<TextView>(R.id.tv_seq).setTextColor(if (parentList.isEmpty()) 0xff666666.toInt() else 0xff999999.toInt())
            findViewById<TextView>(R.id.tv_name).textSize = when {
                parentList.isEmpty() -> 15f
                item.children().isEmpty() -> 12f
                else -> 13f
            }
            findViewById<TextView>(R.id.tv_name).setTextColor(if (parentList.isEmpty() || !item.children().isEmpty()) 0xff333333.toInt() else 0xff999999.toInt())

            findViewById<ImageView>(R.id.iv_arrow).apply {
                // The arrow stays at 0 degrees when collapsed and turns 90 degrees when expanded.
                rotation = if (!expandSet.contains(pos)) 0f else 90f
            }
            findViewById<ImageView>(R.id.iv_arrow).visibility = if (item.children().isEmpty()) View.GONE else View.VISIBLE

            // The video or exercise icon appears only on leaves below the top level.
            findViewById<ImageView>(R.id.iv_icon).visibility = if (!parentList.isEmpty() && item.children().isEmpty()) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.iv_icon).setImageResource(
                if (!item.isExercise) R.drawable.meal_detail_schedule_list_item_video else  R.drawable.meal_detail_schedule_list_item_exercise
            )
            findViewById<View>(R.id.v_line).visibility = View.GONE

            // An expanded parent shows its children in a nested list
            if (expandSet.contains(pos) && !item.children().isEmpty()) {
                findViewById<ScheduleListView>(R.id.scheduleListView).visibility = View.VISIBLE
                findViewById<ScheduleListView>(R.id.scheduleListView).palyclickItem = palyclickItem
                // The child list gets a copy of the ancestors plus this item, so its depth is one
                // greater and this list's parentList is not shared.
                findViewById<ScheduleListView>(R.id.scheduleListView).setData(
                    item.children(),
                    parentList = ArrayList(parentList).apply { add(item) },
                    defaultExpand
                )
            } else {
                findViewById<ScheduleListView>(R.id.scheduleListView).visibility = View.GONE
            }
        }
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        setAdapter(adapter)
    }

    /**
     * For a leaf, a trial item with a URL opens the video player directly, and any other leaf goes
     * to palyclickItem instead.
     */
    private fun clickItem(item: MealSummary.Item) {
        if (item.isLeaf) {
            if (item.isTrial && item.url.isNotEmpty()) {
                VideoPlayerActivity.start(context, VideoInfo(url = item.url))
            } else {
                palyclickItem?.invoke()
            }

        } else if (item.isExercise) {

        } else {

        }

    }

    fun setData(list: List<MealSummary.Item>, parentList: List<MealSummary.Item>, defaultExpand: Map<Int, List<Int>>) {
        this.parentList.clear()
        this.parentList.addAll(parentList)
        this.defaultExpand.clear()
        this.defaultExpand.putAll(defaultExpand)
        // With one ancestor, for example, the positions under key 1 start expanded. A missing key
        // adds nothing.
        this.expandSet.addAll(defaultExpand[parentList.size] ?: emptyList())

        adapter.setItems(list)
    }

}
