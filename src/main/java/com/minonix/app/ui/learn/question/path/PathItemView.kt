package com.minonix.app.ui.learn.question.path

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.minonix.app.R

/**
 * One stop on the 闯关 path: its number, its title, and a lock while it is not yet reached.
 */
class PathItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.learn_path_activity_path_item_view, this)
    }

    fun set(num: String, isLock: Boolean, title: String, numBackground: Int) {
        findViewById<TextView>(R.id.tv_num).text = num
        findViewById<TextView>(R.id.tv_num).setBackgroundResource(numBackground)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<ImageView>(R.id.v_lock).visibility = if (isLock) View.VISIBLE else View.GONE
    }
}
