/*
 * A vertical list of a meal's comments. Each row shows the avatar, nickname, star rating, text and
 * creation time of a MealCommentItem, and setData passes the whole list to the adapter.
 */
package com.minonix.app.elnolix.ui.meal.detail.comment

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.loadUrlPlaceholder
import app.meal.api.MealSummary
import app.tree.SimpleAdapter
import com.minonix.app.R

/** A meal's comments, one row each. */
class CommentListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * This adapter has a single row type. Avatars fall back to ic_default_avatar while they load.
     */
    private val simpleAdapter = SimpleAdapter<MealSummary.MealCommentItem>()
        .addItemType(MealSummary.MealCommentItem::class.java, R.layout.meal_detail_comment_list_item) { item: MealSummary.MealCommentItem ->
            findViewById<ImageView>(R.id.iv_head).loadUrlPlaceholder(item.imageUrl, R.drawable.ic_default_avatar)
            findViewById<TextView>(R.id.tv_name).text = item.nickname
            // RatingBar takes a Float, so starNum 4 becomes rating 4.0.
            findViewById<RatingBar>(R.id.rb_star).rating = item.starNum.toFloat()
            findViewById<TextView>(R.id.tv_content).text = item.content
            // The time is shown exactly as the item holds it; nothing is formatted here.
            findViewById<TextView>(R.id.tv_time).text = item.createTime
        }

    init {
        // VERTICAL is RecyclerView's orientation constant, and false keeps the first comment at
        // the top.
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        adapter = simpleAdapter
    }

    fun setData(list: List<MealSummary.MealCommentItem>) {
        simpleAdapter.submitList(list)
    }
}
