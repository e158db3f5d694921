/*
 * Vertical layout that inflates the given member layout, which must contain rv_members, and shows
 * members in a five-column grid through a SimpleAdapter. setDate replaces the shown members;
 * avatars fall back to the default head picture. The two-argument constructor uses the teacher
 * layout, and CircleStudentsView passes the student one.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.details.theme

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.loadUrlPlaceholder
import app.tree.SimpleAdapter
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.api.circle.bean.QueryRingMember

/** The owners of a circle: a count line and their avatars and names. */
open class CircleTeacherView(context: Context, attrs: AttributeSet?, layout: Int) : LinearLayout(context, attrs) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.layout.circle_members_teacher_view)

    /**
     * Property initialisers run before init, so the adapter exists when init attaches it.
     */
    private val memberAdapter = SimpleAdapter<QueryRingMember>()
        .addItemType(QueryRingMember::class.java, R.layout.circle_members_item) { item ->
            findViewById<ImageView>(R.id.iv_member_head).loadUrlPlaceholder(item.imageUrl, R.drawable.user_head_default)
            findViewById<TextView>(R.id.tv_member_name).text = item.nickname
        }

    init {
        orientation = VERTICAL
        // Attached to this view, so the inflated views become its children and findViewById can
        // reach them.
        LayoutInflater.from(context).inflate(layout, this, true)
        findViewById<RecyclerView>(R.id.rv_members).apply {
            // Five members per row: 12 members fill three rows, the last holding 2.
            layoutManager = GridLayoutManager(context, 5)
            adapter = memberAdapter
        }
    }

    fun setDate(list: List<QueryRingMember>) {
        // Submits a new list built from the caller's, so the adapter does not hold the caller's
        // list itself.
        memberAdapter.submitList(ArrayList(list))
    }
}
