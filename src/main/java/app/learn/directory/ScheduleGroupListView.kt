/*
 * Lists a directory's lessons in a vertical RecyclerView. setData submits the list to the adapter,
 * and each row's tap goes to the callback given to setClickItem.
 */
package app.learn.directory

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.learn.model.GroupItem
import app.tree.SimpleAdapter
import com.minonix.app.R

/** The lessons of a meal's directory in order; a tap hands the lesson to the click callback. */
class ScheduleGroupListView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /**
     * Does nothing until setClickItem is called. Rows read this field at tap time, so a callback
     * set later still applies to rows already bound.
     */
    private var clickItem: (GroupItem) -> Unit = {}

    private val adapter = SimpleAdapter<GroupItem>()
        .addItemType(GroupItem::class.java, R.layout.learn_video_activity_directory_list_item) { item ->
            findViewById<TextView>(R.id.tv_title).text = item.name
            // Type 3 is labelled 练习; every other type, including 0, shows 视频.
            findViewById<TextView>(R.id.tv_type).text = if (item.type == 3) "练习" else "视频"
            setOnClickListener { clickItem(item) }
        }

    init {
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
    }

    fun setClickItem(click: (GroupItem) -> Unit) {
        clickItem = click
    }

    fun setData(list: ArrayList<GroupItem>) {
        adapter.submitList(list)
    }
}
