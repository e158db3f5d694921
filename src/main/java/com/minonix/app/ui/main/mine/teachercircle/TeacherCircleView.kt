/*
 * Lists TeacherRing items vertically, one row each, with the picture loaded from its URL, the
 * name, the teacher's name and the description. setDate hands the list to the adapter's
 * submitList; the view keeps no copy of its own.
 */
package com.minonix.app.ui.main.mine.teachercircle

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.api.model.TeacherRing
import app.image.loadUrl
import app.tree.SimpleAdapter
import com.minonix.app.R

/**
 * List of circles: picture, name, owner and description.
 */
class TeacherCircleView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /**
     * Every row uses this one layout, registered for TeacherRing as the only item type.
     */
    private val circleAdapter = SimpleAdapter<TeacherRing>()
        .addItemType(TeacherRing::class.java, R.layout.teacher_circle_list_item) { item ->
            findViewById<ImageView>(R.id.iv_circle_picture).loadUrl(item.picture)
            findViewById<TextView>(R.id.tv_circle_name).text = item.name
            findViewById<TextView>(R.id.tv_circle_teacher).text = item.teacherName
            findViewById<TextView>(R.id.tv_circle_desc).text = item.ringDesc
        }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = circleAdapter
    }

    fun setDate(list: List<TeacherRing>) {
        circleAdapter.submitList(list)
    }
}
