/*
 * A horizontal RecyclerView of a meal's teachers. Each item loads the avatar from imageUrl and
 * shows the nickname, and setDate hands the list to the adapter.
 */
package com.minonix.app.elnolix.ui.learn.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.course.model3.MealCollect
import app.image.loadUrl
import app.tree.SimpleAdapter
import com.minonix.app.R

/** The teachers of a meal in a row: avatar and name. */
class LearnTeacherRecycleView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private val adapter = SimpleAdapter<MealCollect.TeacherInfo>()
        .addItemType(MealCollect.TeacherInfo::class.java, R.layout.learn_teacher_list_item) { item ->
            findViewById<ImageView>(R.id.iv_avatar).loadUrl(item.imageUrl)
            findViewById<TextView>(R.id.tv_name).text = item.nickname
        }

    init {
        // HORIZONTAL is RecyclerView's inherited orientation constant. Passing false for
        // reverseLayout keeps the first teacher at the start edge.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        // setAdapter is needed because the private adapter property shadows RecyclerView's
        // adapter.
        setAdapter(adapter)
    }

    fun setDate(list: List<MealCollect.TeacherInfo>) {
        adapter.submitList(list)
    }
}
