/*
 * Adapter with at most one row: the answer, carrying both its teacher comments and a
 * CommentItemView of the remaining comments. setAnswer splits an answer's comments into these two
 * lists, replacing or appending them, and refreshes the row; taps and long presses go to the
 * Listener. When preLoadMore is on, binding the last row asks the listener for more.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.details.clock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.classwork.model.AnswerDetail as AnswerBean
import app.comment.model.Comment as CommentBean
import app.common.AppConfig
import app.image.loadUrl
import com.minonix.app.ui.circle.fragment.circlefragment.details.clock.CommentItemView
import com.renvatec.sdk.circle.R

/**
 * The clock-in details list: the answer (text, pictures, likes, the teacher's comments), then the
 * other comments and replies in a [CommentItemView].
 */
class ClockInDetailsAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks for the row's actions; the reply, like, comment, voice and delete listeners are
     * wired in onBindViewHolder and bindAnswer.
     */
    interface Listener {
        fun onLoadMore()
        fun onReply(position: Int, answer: AnswerBean, comment: CommentBean)
        fun onLike(bean: AnswerBean)
        fun onItemClick(bean: AnswerBean)
        fun onSelected(selected: Boolean, bean: AnswerBean)
        fun isReplyEnabled(): Boolean
        fun isLikeEnabled(): Boolean
        fun getHint(): String
        fun onDeleteComment(answer: AnswerBean, comment: CommentBean)
        fun onVoicePlay(path: String)
    }

    /**
     * null means no row: getItemCount is 0 and nothing is bound.
     */
    private var answer: AnswerBean? = null
    private var comments: List<CommentBean> = emptyList()
    private var teacherComments: List<CommentBean> = emptyList()
    /**
     * Off by default; while off, binding never calls onLoadMore.
     */
    private var preLoadMore = false

    fun setPreLoadMore(value: Boolean) {
        preLoadMore = value
    }

    /** Shows [data]; teacher comments (isComment 1 by a teacher) go with the answer, the rest below it. */
    fun setAnswer(data: AnswerBean?, append: Boolean, isFeedback: Int) {
        answer = data
        // A comment counts as a teacher comment only when both checks hold; a null answer or
        // comment list gives empty lists.
        val newTeacher = data?.commentList?.filter { it.isCommentIdentityOne() && it.isComment == CommentBean.comment_type_1 } ?: emptyList()
        // All other comments, compared by the bean's equality.
        val newComments = data?.commentList?.filter { it !in newTeacher } ?: emptyList()
        // Appending keeps earlier comments: 2 teacher and 5 other comments plus a page with 1 and
        // 3 give 3 and 8, while the answer itself is replaced.
        teacherComments = if (append) teacherComments + newTeacher else newTeacher
        comments = if (append) comments + newComments else newComments
        notifyDataSetChanged()
    }

    /**
     * Clears the row only when id is the shown answer's id; other ids change nothing.
     */
    fun deleteItem(id: Int) {
        if (answer?.id == id) setAnswer(null, false, 0)
    }

    override fun getItemCount() = if (answer == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.clock_details_answer_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = answer ?: return
        bindAnswer(holder.itemView, bean)
        holder.itemView.findViewById<CommentItemView>(R.id.commentItemView).apply {
            // The reply callback gets the comment's index in comments, or -1 when it is not found.
            setComment = { listener.onReply(comments.indexOf(it), bean, it) }
            // A copy is passed, so the view's list is separate from this adapter's field.
            setDate(ArrayList(comments))
        }
        // With one row, position 0 is the last, so each bind with preLoadMore on asks for more.
        if (preLoadMore && position == itemCount - 1) listener.onLoadMore()
    }

    private fun bindAnswer(view: View, bean: AnswerBean) {
        view.findViewById<ImageView>(R.id.iv_clock_avatar).loadUrl(AppConfig.resolveUrl(bean.imageUrl))
        view.findViewById<TextView>(R.id.tv_clock_name).text = bean.studentName
        view.findViewById<TextView>(R.id.tv_clock_time).text = bean.clockTime
        view.findViewById<TextView>(R.id.tv_clock_content).text = bean.answerText
        view.findViewById<LinearLayout>(R.id.ll_clock_pictures).apply {
            // Rebuilt on every bind, since a reused holder would keep the old pictures.
            removeAllViews()
            bean.taskOther.forEach { path ->
                addView(ImageView(context).apply { loadUrl(AppConfig.resolveUrl(path)) }, LinearLayout.LayoutParams(0, 240, 1f))
            }
        }
        view.findViewById<TextView>(R.id.tv_clock_like).apply {
            text = "赞 ${bean.likeCount}"
            // Only likeStatus 1 marks the like as selected.
            isSelected = bean.likeStatus == 1
            setOnClickListener { listener.onLike(bean) }
        }
        view.findViewById<View>(R.id.btn_clock_voice).setOnClickListener { listener.onVoicePlay(bean.answerText) }
        view.findViewById<View>(R.id.btn_clock_comment).setOnClickListener { listener.onItemClick(bean) }
        view.findViewById<LinearLayout>(R.id.ll_teacher_comment).apply {
            removeAllViews()
            // Hidden when there are no teacher comments, so no empty block shows.
            visibility = if (teacherComments.isEmpty()) View.GONE else View.VISIBLE
            teacherComments.forEach { c ->
                addView(TextView(context).apply {
                    text = "老师点评 ${c.commentName}: ${c.commentText}"
                    // A long press asks the listener to delete; returning true consumes the press.
                    setOnLongClickListener { listener.onDeleteComment(bean, c); true }
                })
            }
        }
    }
}
