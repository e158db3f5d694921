/*
 * A vertical RecyclerView of course units backed by a one-type SimpleAdapter. The host sets
 * clickItem and passes rows in through setData. Each row shows the title, a teacher line chosen by
 * the unit's state code, and an avatar that is hidden for state 4.
 */
package com.privelix.ui.learn.course

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tree.SimpleAdapter
import com.privelix.R
import com.privelix.api.learn.bean.CourseInfoBean
import app.image.loadUrlPlaceholder
import de.hdodenhof.circleimageview.CircleImageView

class CourseListView(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    /**
     * Read when a row is tapped, so a handler set after binding still applies. The default ignores
     * taps.
     */
    var clickItem: (unit: CourseInfoBean.Unit) -> Unit = {}

    private val adapter = SimpleAdapter<CourseInfoBean.Unit>().addItemType(CourseInfoBean.Unit::class.java,
        R.layout.learn_course_all_activity_course_list_item,
        { data: CourseInfoBean.Unit ->
            findViewById<TextView>(R.id.tv_title).text = data.title
            // State 4 shows only its label with no teacher name, and any unknown code gives an
            // empty line.
            findViewById<TextView>(R.id.tv_teacherName).text = when (data.state) {
                1 -> "${data.teacherName} · 已预约"
                2 -> "${data.teacherName} · 已上课"
                3 -> "${data.teacherName} · 已取消"
                4 -> "未预约"
                else -> ""
            }
            findViewById<CircleImageView>(R.id.iv_head).visibility =
                if (data.state != 4) View.VISIBLE else View.GONE
            // The image is loaded even when hidden, with default_user_head passed as the
            // placeholder.
            findViewById<CircleImageView>(R.id.iv_head).loadUrlPlaceholder(
                data.headUrl, R.drawable.default_user_head
            )
            setOnClickListener { clickItem(data) }
        })

    init {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        setAdapter(adapter)
    }

    fun setData(list: List<CourseInfoBean.Unit>) {
        adapter.submitList(list)
    }
}
