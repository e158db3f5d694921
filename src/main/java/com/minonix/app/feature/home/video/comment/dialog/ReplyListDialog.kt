/*
 * A full-width dialog anchored to the bottom of the screen shows one comment at the top and its
 * replies below. open or refresh stores the comment, fills in the header and the reply count, and
 * submits comment.replies() to the adapter. Taps go to the single click callback, with isReply
 * telling a header tap from a reply tap. dismiss clears the stored comment, so currentComment
 * returns null while the dialog is closed.
 */
package com.minonix.app.feature.home.video.comment.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.loadUrlPlaceholder
import app.tree.SimpleAdapter
import com.minonix.app.R
import com.minonix.app.video.api.model.Comment
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 回复列表：一条评论及其回复；点评论 isReply=false，点回复 isReply=true
 */
class ReplyListDialog(context: Context, private val click: (isReply: Boolean, comment: Comment.Comment) -> Unit) :
    Dialog(context) {
    /**
     * The comment currently shown; null before open and after dismiss.
     */
    private var comment: Comment.Comment? = null

    private val adapter = SimpleAdapter<Comment.Comment>()
        .addItemType(Comment.Comment::class.java, R.layout.hxsdk_video_video_detail_reply_list_item) { item ->
            findViewById<CircleImageView>(R.id.iv_head).loadUrlPlaceholder(item.avatar, R.drawable.hx_sdk_common_default_user_head)
            findViewById<TextView>(R.id.tv_name).text = item.name
            findViewById<TextView>(R.id.tv_time).text = item.time
            findViewById<TextView>(R.id.tv_text).text =
                if (item.toName.isEmpty()) item.content else "回复 ${item.toName} : ${item.content}"
            setOnClickListener { click(true, item) }
        }

    init {
        // The no-title feature has to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.hxsdk_video_video_detail_reply_list_dialog)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // A header tap before any comment is set does nothing.
        findViewById<TextView>(R.id.tv_text).setOnClickListener { comment?.let { click(false, it) } }
        findViewById<TextView>(R.id.btn_close).setOnClickListener { dismiss() }
    }

    fun currentComment() = comment

    fun open(comment: Comment.Comment) {
        refresh(comment)
        show()
    }

    fun refresh(comment: Comment.Comment) {
        this.comment = comment
        findViewById<TextView>(R.id.tv_name).text = comment.name
        findViewById<TextView>(R.id.tv_text).text = comment.content
        findViewById<TextView>(R.id.tv_replyNum).text = "${comment.replies().size}条回复"
        adapter.submitList(comment.replies())
    }

    override fun dismiss() {
        comment = null
        super.dismiss()
    }
}
