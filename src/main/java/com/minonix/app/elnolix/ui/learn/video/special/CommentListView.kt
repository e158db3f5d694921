/*
 * Shows comments in a vertical RecyclerView whose nested scrolling is turned off. Each row binds
 * avatar, time, name, content and the reply and like counts, and the like icon and count color
 * switch on isLike. Callers assign the three click lambdas and call setData, which stores the
 * viewer id before submitting the list because getContent reads that id while rows bind.
 */
package com.minonix.app.elnolix.ui.learn.video.special

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.loadUrlPlaceholder
import app.minonix.api.model.TopicInfo.Comment
import app.tree.SimpleAdapter
import com.minonix.app.R
import de.hdodenhof.circleimageview.CircleImageView

class CommentListView(
    context: Context, attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
    private val adapter = SimpleAdapter<Comment>()
        .addItemType(Comment::class.java,
            R.layout.learn_special_video_activity_comment_fragment_comment_list_item,
            { item ->
                findViewById<CircleImageView>(R.id.iv_head).loadUrlPlaceholder(
                    item.avatar, R.drawable.ic_default_avatar
                )
                findViewById<TextView>(R.id.tv_time).text = item.time
                findViewById<TextView>(R.id.tv_name).text = item.name
                findViewById<TextView>(R.id.tv_content).text = getContent(item)
                findViewById<TextView>(R.id.tv_commentNum).text = item.commentNum.toString()
                findViewById<TextView>(R.id.tv_likeNum).text = item.likeNum.toString()
                findViewById<ImageView>(R.id.iv_like).setImageResource(
                    if (item.isLike) R.drawable.learn_special_video_activity_comment_fragment_comment_list_item_icon_like_1
                    else R.drawable.learn_special_video_activity_comment_fragment_comment_list_item_icon_like_0
                )
                // The hex ARGB literals are Long, so toInt() is needed to pass them as color ints.
                findViewById<TextView>(R.id.tv_likeNum)
                    .setTextColor(if (item.isLike) 0xFFFF5C62.toInt() else 0xFF5C6373.toInt())
                findViewById<LinearLayout>(R.id.btn_like).setOnClickListener { clickLike(item) }
                findViewById<LinearLayout>(R.id.btn_comment)
                    .setOnClickListener { clickComment(item) }
                setOnClickListener { clickDetail(item) }
            }
        )
    /**
     * Listeners read these properties when clicked, so assigning a new lambda after binding still
     * takes effect; the defaults do nothing.
     */
    var clickLike: (Comment) -> Unit = {}
    var clickComment: (Comment) -> Unit = {}
    var clickDetail: (Comment) -> Unit = {}
    /**
     * Zero means no viewer is known, which turns off reply highlighting in getContent.
     */
    private var userId = 0

    init {
        setNestedScrollingEnabled(false)
        layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        setAdapter(adapter)
    }

    fun getData(): List<Comment> = adapter.currentList

    /**
     * The id is stored before submitList so that rows bound from this list see the matching
     * viewer.
     */
    fun setData(list: ArrayList<Comment>, userId: Int = 0) {
        this.userId = userId
        adapter.submitList(list)
    }

    private fun getContent(item: Comment): SpannableString {
        // Plain content is used for self-replies, for comments with no reply target, when no
        // viewer is set, or when the reply is addressed to the viewer.
        if (item.userId == item.replyUserId || item.replyUserId == 0 || userId == 0 || userId == item.replyUserId) {
            return SpannableString(item.content)
        }
        // Reply to another user: highlight "@name" after the reply prefix
        return SpannableString("回复@" + item.replyUserName + "：" + item.content).apply {
            // The span starts after the two-character prefix and ends at name length + 3. For the
            // name "Ann" that is 2 to 6 (exclusive), which colors "@Ann".
            setSpan(
                ForegroundColorSpan(0xFF2396AF.toInt()), 2, item.replyUserName.length + 2 + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}
