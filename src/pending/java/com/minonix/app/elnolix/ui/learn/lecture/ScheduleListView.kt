/*
 * Shows a vertical list of GroupItem schedule entries; each row has its name, an icon for its type
 * and, for non-exercise items, a watch-state badge. setData stores the section title and then
 * passes the items to the adapter. The binding block writes that title onto each item through
 * setListTitle and connects a row tap to clickItem. The title is read when a row is bound, but
 * clickItem is read when a row is tapped. So a new handler takes effect on every existing row,
 * while a new title reaches only rows bound after setData.
 */
package com.minonix.app.elnolix.ui.learn.lecture

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.core.app.module.data.course.model.GroupItem
import app.tree2.ItemAdapter
import com.minonix.app.R

class ScheduleListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
    private val adapter =
        ItemAdapter<GroupItem>().withLayout(R.layout.course_schedule_list_item) { item, position ->
            this.findViewById<TextView>(R.id.tv_title).text = item.getName()
            // The item itself records the title of the list it was last bound under.
            item.setListTitle(title)
            // type 3 is an exercise; other items show their watch state
            if(item.getType() != 3){
                // Watch state 1 shows a fixed label, state 2 shows the progress as a percentage,
                // and any other value shows the tv_no_see view instead.
                if (item.getWatchState() == 1){
                    this.findViewById<TextView>(R.id.tv_have_see).visibility = VISIBLE
                    this.findViewById<TextView>(R.id.tv_no_see).visibility = GONE
                    this.findViewById<TextView>(R.id.tv_have_see).text = "看完"
                }else if(item.getWatchState() == 2){
                    this.findViewById<TextView>(R.id.tv_have_see).visibility = VISIBLE
                    this.findViewById<TextView>(R.id.tv_no_see).visibility = GONE
                    // Progress is multiplied by 100 and truncated, so 0.456 becomes 45.6, then 45,
                    // and is shown as "45%".
                    this.findViewById<TextView>(R.id.tv_have_see).text = (item.getProgress().toFloat() * 100).toInt().toString() + "%"
                }else{
                    this.findViewById<TextView>(R.id.tv_have_see).visibility = GONE
                    this.findViewById<TextView>(R.id.tv_no_see).visibility = VISIBLE
                }
            }else{
                // Exercise rows show neither badge; only the icon below marks them.
                this.findViewById<TextView>(R.id.tv_have_see).visibility = GONE
                this.findViewById<TextView>(R.id.tv_no_see).visibility = GONE
            }
            this.findViewById<ImageView>(R.id.tv_seq).setImageResource(
                if (item.getType() == 3) R.drawable.meal_detail_schedule_list_item_exercise else R.drawable.meal_detail_schedule_list_item_video
            )
            // The listener looks up clickItem when tapped, not when bound, so reassigning
            // clickItem affects rows already on screen.
            this.setOnClickListener {
                clickItem(item)
            }
        }
    var clickItem: (GroupItem) -> Unit = {

    }

    init {
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        setAdapter(this.adapter)
    }

    var title = ""

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<GroupItem>, title: String) {
        // The title is set before setItems so that rows bound for the new list pick up the new
        // title.
        this.title = title
        this.adapter.setItems(list)
    }
}
