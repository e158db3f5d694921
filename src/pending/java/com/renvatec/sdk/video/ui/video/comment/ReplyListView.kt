/*
 * Shows the replies under one comment as a vertical RecyclerView. setData records the parent
 * comment's userId and then loads its replies. The per-row binder fills avatar, name, time and
 * text, and passes row taps to click. getContent uses the stored parentUserId to choose how each
 * reply reads. A reply to the parent's author shows its text alone. A reply to anyone else gets a
 * "回复 name : " prefix with the name in bold and coloured.
 */
package com.renvatec.sdk.video.ui.video.comment

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.hdodenhof.circleimageview.CircleImageView
import com.renvatec.sdk.video.R
import com.renvatec.sdk.common.image.ImageLoader
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.renvatec.sdk.video.api.bean.VideoDetailBean.Comment

/**
 * @desc   : 回复视图
 */
internal class ReplyListView(
	context: Context,
	attrs: AttributeSet? = null,
) : RecyclerView( context, attrs) {

	/**
	 * The parent comment's userId, compared against each reply's replyUserId; it stays 0 until
	 * setData runs.
	 */
	private var parentUserId: Int = 0

	/**
	 * Called with the tapped reply; while null, row taps do nothing.
	 */
	var click: ((item: Comment) -> Unit)? = null

	private val adapter =
		SimpleAdapter<Comment>()
			.bind(R.layout.hxsdk_video_video_detail_reply_list_item, ReplyItemBinder())

	init {
		layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
		setAdapter(adapter)
	}

	/**
	 * 刷新数据
	 */
	fun setData(comment: Comment) {
		// Stored before the list is refreshed, so every rebound row compares against the new
		// parent.
		parentUserId = comment.userId

		adapter.setList(comment.replies)
		adapter.refresh()
	}

	private fun ReplyItemBinder() = { view: View, item: Comment ->
		//头像
		val iv_head = view.findViewById<CircleImageView>(R.id.iv_head)
		ImageLoader.load(
			iv_head, view, item.avatar,
			// 默认图标
			R.drawable.hx_sdk_common_default_user_head
		)

		//姓名
		val tv_name = view.findViewById<TextView>(R.id.tv_name)
		tv_name.text = item.userName

		//时间
		val tv_time = view.findViewById<TextView>(R.id.tv_time)
		tv_time.text = item.time

		//内容
		val tv_text = view.findViewById<TextView>(R.id.tv_text)
		tv_text.text = getContent(item)

		//点击回拨
		view.setOnClickListener {
			click?.invoke(item)
		}
	}

	private fun getContent(comment: Comment): CharSequence {
		// The reply targets the parent comment's author, so no "回复" prefix is added.
		if (comment.replyUserId == parentUserId) {
			return comment.content
		}
		// "回复" plus a space is three characters, so the name starts at index 3. For replyUserName
		// "Tom" the span covers [3, 6).
		val text = SpannableString("回复 ${comment.replyUserName} : ${comment.content}")
		// INCLUSIVE_EXCLUSIVE sets how the span's ends grow when text is inserted at them; both
		// spans cover the same range.
		text.setSpan(
			ForegroundColorSpan(0xFF02386B.toInt()),
			3,
			3 + comment.replyUserName.length,
			Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		)
		text.setSpan(
			StyleSpan(Typeface.BOLD),
			3,
			3 + comment.replyUserName.length,
			Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		)
		return text
	}
}
