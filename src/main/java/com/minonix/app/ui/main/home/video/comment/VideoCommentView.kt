/*
 * Shows a vertical list of video comments in which each row gets the commenter's name, avatar,
 * time and trimmed text, and a reply button when the comment has replies. Callers set the two
 * callbacks and pass data through setData. The callbacks are read only when a tap happens, so they
 * can be set or changed after data is loaded, and a null callback makes the tap do nothing.
 */
package com.minonix.app.ui.main.home.video.comment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.loadUrlPlaceholder
import app.tree.SimpleAdapter
import com.minonix.app.video.api.model.Comment as CommentData
import com.minonix.app.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 视频评论列表
 */
class VideoCommentView constructor(context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

	//点击事件
	var click: ((CommentData.Comment) -> Unit)? = null

	//回复展示
	var replyListDialog: ((CommentData.Comment) -> Unit)? = null

	/**
	 * Binds one comment row; it is reused as rows scroll, so every visibility and text change
	 * needs to be set for each item.
	 */
	private val adapter = SimpleAdapter<CommentData.Comment>().addItemType(CommentData.Comment::class.java, R.layout.hxsdk_video_video_detail_comment_list_item) { item ->
		findViewById<TextView>(R.id.tv_name).text = item.name
		findViewById<CircleImageView>(R.id.iv_head).loadUrlPlaceholder(item.avatar, R.drawable.hx_sdk_common_default_user_head)
		findViewById<TextView>(R.id.tv_time).text = item.time
		findViewById<TextView>(R.id.tv_text).text = item.content.trim()
		if (item.replies.size == 0) {
			// With an empty replies list, the button and its count are hidden.
			findViewById<LinearLayout>(R.id.btn_reply).visibility = View.GONE
		} else {
			// Needed because a reused row may have been hidden for an earlier comment with no
			// replies.
			findViewById<LinearLayout>(R.id.btn_reply).visibility = View.VISIBLE
			// For three replies this reads "查看3条回复".
			findViewById<TextView>(R.id.tv_replyNum).text = "查看${item.replies.size}条回复"
			findViewById<LinearLayout>(R.id.btn_reply).setOnClickListener { _ ->
				replyListDialog?.invoke(item)
			}
		}
		setOnClickListener { _ ->
			click?.invoke(item)
		}
	}

	init {
		layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
		//动画时长置零
		itemAnimator?.changeDuration = 0L
		// The layout manager is set before the adapter so the list can lay out as soon as data
		// arrives.
		setAdapter(adapter)
	}

	//加载数据
	fun setData(list: List<CommentData.Comment>) {
		// Hands the new list to the adapter, which redraws the rows from it.
		adapter.submitList(list)
	}
}
