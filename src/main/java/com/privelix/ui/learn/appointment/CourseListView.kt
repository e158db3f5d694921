/*
 * Shows course entries in a two-column vertical grid, binding each Table item to a list item
 * layout and passing taps to the replaceable clickItem callback. Data comes in through setData,
 * which hands the list to the adapter, while init sets up the grid, spacing and adapter once at
 * construction.
 */
package com.privelix.ui.learn.appointment

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privelix.R
import com.privelix.api.learn.bean.CourseInfoBean
import com.makeramen.roundedimageview.RoundedImageView
import de.hdodenhof.circleimageview.CircleImageView
import app.tree.SimpleAdapter
import com.base.sdk.common.recyclerview.addSpacing
import app.util.DensityUtils as DimenUtils
import app.image.loadUrlPlaceholder

class CourseListView(context: Context, attrs: AttributeSet? = null): RecyclerView(context, attrs) {
    private val adapter = SimpleAdapter<CourseInfoBean.Table>().addItemType(CourseInfoBean.Table::class.java, R.layout.learn_appointment_activity_course_list_item
    ) { data ->
        findViewById<RoundedImageView>(R.id.iv_image).setImageResource(
            R.drawable.learn_appointment_activity_course_list_item_banner
        )
        // The head image loads from the item's URL, with the default head drawable as placeholder.
        findViewById<CircleImageView>(R.id.iv_head).loadUrlPlaceholder(data.headImage, R.drawable.default_user_head)
        findViewById<TextView>(R.id.tv_title).text = data.title
        findViewById<TextView>(R.id.tv_time).text = data.time

        // The listener reads clickItem when tapped, so a handler assigned later also reaches items
        // already bound.
        setOnClickListener { clickItem(data) }
    }

    fun setData(list:List<CourseInfoBean.Table>){
        adapter.submitList(list)
    }

    /**
     * The default does nothing, so taps before a handler is set are ignored.
     */
    var clickItem: (table: CourseInfoBean.Table)->Unit = {}

    init {
        isNestedScrollingEnabled=false
        layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        // The spacing helper gets the same span count as the layout manager and 6dp converted to
        // pixels.
        addSpacing(2, DimenUtils.dpToPx(context,6f), false)
        setAdapter(adapter)
    }
}
