/*
 * Shows top-level comments as a vertical RecyclerView fed by setData. The per-row binder fills
 * name, avatar, time and text. It shows the reply button only for comments that have replies, and
 * labels it with the reply count. Tapping that button passes the comment to replyListDialog.
 * Tapping anywhere else on the row passes it to click. Either callback may stay null, and the
 * matching tap is then ignored.
 */
package com.renvatec.sdk.video.ui.video.comment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.hdodenhof.circleimageview.CircleImageView
import com.renvatec.sdk.video.R
import com.renvatec.sdk.common.image.ImageLoader
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.renvatec.sdk.video.api.bean.VideoDetailBean.Comment

internal class VideoCommentView(
	context: Context,
	attrs: AttributeSet? = null,
) : RecyclerView( context, attrs) {

	private val adapter =
		SimpleAdapter<Comment>()
			.bind(R.layout.hxsdk_video_video_detail_comment_list_item, CommentItemBinder())

	init {
		layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
		setAdapter(adapter)
	}

	/**
	 * Called with the tapped comment row; null means row taps are ignored.
	 */
	var click: ((item: Comment) -> Unit)? = null
	/**
	 * Called when a comment's reply button is tapped, only for comments with at least one reply.
	 */
	var replyListDialog: ((item: Comment) -> Unit)? = null

	fun setData(
		list: List<Comment>
	) {
		// Replaces the whole comment list held by the adapter.
		adapter.setList(list)
	}

	private fun CommentItemBinder() = { view: View, item: Comment ->
		val tv_name = view.findViewById<TextView>(R.id.tv_name)
		tv_name.text = item.userName

		val iv_head = view.findViewById<CircleImageView>(R.id.iv_head)
		ImageLoader.load(
			iv_head, view, item.avatar,
			// 默认图标
			R.drawable.hx_sdk_common_default_user_head
		)

		val tv_time = view.findViewById<TextView>(R.id.tv_time)
		tv_time.text = item.time

		val tv_text = view.findViewById<TextView>(R.id.tv_text)
		tv_text.text = item.content

		if (item.replies.size == 0) {
			// Rows are recycled, so the button must be hidden here. Otherwise a row that earlier
			// showed a comment with replies would keep its button.
			val btn_reply = view.findViewById<LinearLayout>(R.id.btn_reply)
			btn_reply.visibility = View.GONE
		} else {
			val btn_reply = view.findViewById<LinearLayout>(R.id.btn_reply)
			// Set explicitly because a recycled row may have been hidden by the branch above.
			btn_reply.visibility = View.VISIBLE

			val tv_replyNum = view.findViewById<TextView>(R.id.tv_replyNum)
			// For a comment with 3 replies the label reads "查看3条回复".
			tv_replyNum.text = "查看${item.replies.size}条回复"
			view.findViewById<LinearLayout>(R.id.btn_reply).setOnClickListener {
				replyListDialog?.invoke(item)
			}
		}

		view.setOnClickListener {
			// Taps on the reply button go to its own listener; taps elsewhere on the row land
			// here.
			click?.invoke(item)
		}
	}
}
