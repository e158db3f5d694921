/*
 * Shows one numbered level marker on a path, with either a lock icon or a row of stars. The layout
 * is inflated into this frame once. After that, set must be called to fill in the number, its
 * background and the lock or star state.
 */
package com.privelix.ui.learn.game.path

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.privelix.R

class PathItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.learn_game_path_activity_path_item_view, this)
    }

    fun set(num: String, isLock: Boolean, starNum: Int, numBackground: Int) {
        findViewById<TextView>(R.id.tv_num).text = num
        findViewById<TextView>(R.id.tv_num).setBackgroundResource(numBackground)
        if (isLock) {
            findViewById<LinearLayout>(R.id.v_star).visibility = View.GONE
            findViewById<ImageView>(R.id.v_lock).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.v_star).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.v_lock).visibility = View.GONE
            // Star images are filled up to starNum: with three children and starNum 2, indices 0
            // and 1 get the filled drawable and index 2 the empty one; every child must be an
            // ImageView or the cast throws.
            findViewById<LinearLayout>(R.id.v_star).children.forEachIndexed { index, view ->
                (view as ImageView).setImageResource(
                    if (starNum >= index + 1) R.drawable.learn_game_path_activity_path_item_view_star_1
                    else R.drawable.learn_game_path_activity_path_item_view_star_0
                )
            }
        }
    }
}
