/*
 * A FrameLayout that inflates a comment list and shows each Comment as one clickable line of text
 * plus an optional image, audio clip or video. The init block wires the RecyclerView to a lazily
 * built layout manager, a spacing decoration and a SimpleAdapter whose binding lambda builds the
 * text spans and picks the media widget from the comment's state. A caller assigns setComment to
 * receive taps, then calls setDate to supply comments and update to force a rebind.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.details.clock

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppConfig
import app.comment.model.Comment
import app.tree.SimpleAdapter
import app.util.dimen.dp2px
import app.image.loadUrl
import com.minonix.app.R
import com.minonix.app.common.ui.ImageBrowseActivity
import com.minonix.app.ui.circle.fragment.circlefragment.theme.view.AudioPlayView
import com.minonix.app.ui.circle.fragment.dynamicfragment.view.Scale169ImageView
import com.renvatec.sdk.video.ui.VideoPlayerActivity

class CommentItemView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }
    /**
     * Gives every item, the last one included, a 12dp gap below it and no offset on the other
     * three sides.
     */
    private val itemDecoration: RecyclerView.ItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            private val space: Int = context.dp2px(12)
            private val spanCount = 1
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = space
            }

        }
    }
    private var simpleAdapter: SimpleAdapter<Comment> = SimpleAdapter<Comment>().addItemType(Comment::class.java, R.layout.comment_item) { item: Comment ->
        findViewById<TextView>(R.id.tv_comment_userName).text = ""
        // The line reads commenter, the literal reply word, replied-to name, a colon separator,
        // then the comment body. Only the two names and the body get click spans, so tapping the
        // reply word or separator does nothing.
        val commenterName = SpannableString(item.commentName)
        val replyWord = SpannableString("回复")
        val repliedName = SpannableString(item.toCommentName)
        val separator = SpannableString(": ")
        val commentText = SpannableString(item.commentText)
        // The two name spans share a teal colour and the body span uses dark grey. All three drop
        // the underline and use the same light background, and each tap passes this item to
        // setComment.
        commenterName.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                setComment(item)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = 0xFF1AA6B7.toInt()
                ds.isUnderlineText = false
                ds.bgColor = Color.parseColor("#F5F5F7")
            }
        }, 0, commenterName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        repliedName.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                setComment(item)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = 0xFF1AA6B7.toInt()
                ds.isUnderlineText = false
                ds.bgColor = Color.parseColor("#F5F5F7")
            }
        }, 0, repliedName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        commentText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                setComment(item)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = 0xFF333333.toInt()
                ds.isUnderlineText = false
                ds.bgColor = Color.parseColor("#F5F5F7")
            }
        }, 0, commentText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.tv_comment_userName).append(commenterName)
        findViewById<TextView>(R.id.tv_comment_userName).append(replyWord)
        findViewById<TextView>(R.id.tv_comment_userName).append(repliedName)
        findViewById<TextView>(R.id.tv_comment_userName).append(separator)
        findViewById<TextView>(R.id.tv_comment_userName).append(commentText)
        // LinkMovementMethod is what lets the ClickableSpan onClick handlers above receive taps;
        // without it the spans would only be styled.
        findViewById<TextView>(R.id.tv_comment_userName).movementMethod =
            LinkMovementMethod.getInstance()
        // All three media widgets are hidden before the state switch because rows are reused. For
        // a state other than "1", "2" or "3", only the text is shown.
        findViewById<Scale169ImageView>(R.id.iv_comment_picture).visibility = View.GONE
        findViewById<AudioPlayView>(R.id.btn_comment_audio).visibility = View.GONE
        findViewById<FrameLayout>(R.id.btn_comment_video).visibility = View.GONE
        when (item.state) {
            "1" -> {
                //图片
                findViewById<ImageView>(R.id.iv_comment_picture).loadUrl(AppConfig.resolveUrl(item.commentOther))
                findViewById<Scale169ImageView>(R.id.iv_comment_picture).setOnClickListener {
                    ImageBrowseActivity.startWithPath(context, AppConfig.resolveUrl(item.commentOther))
                }
                findViewById<ImageView>(R.id.iv_comment_picture).visibility = View.VISIBLE
            }
            "2" -> {
                //语音
                findViewById<AudioPlayView>(R.id.btn_comment_audio).update(
                    AppConfig.resolveUrl(item.commentOther), item.voiceSize * 1000
                )
                findViewById<AudioPlayView>(R.id.btn_comment_audio).visibility = View.VISIBLE
            }
            "3" -> {
                //视频
                findViewById<FrameLayout>(R.id.btn_comment_video).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_preview).loadUrl(AppConfig.resolveUrl(item.frame))
                findViewById<FrameLayout>(R.id.btn_comment_video).setOnClickListener {
                    // A videoStatus of "1" starts playback by videoId. Any other value plays the
                    // resolved commentOther URL.
                    if (item.videoStatus == "1")
                        VideoPlayerActivity.start(context, item.videoId, "", true)
                    else
                        VideoPlayerActivity.start(
                            context, AppConfig.resolveUrl(item.commentOther), "", true
                        )
                }
            }
        }
        setOnClickListener {
            setComment(item)
        }
    }
    /**
     * This callback is a no-op until the host assigns it. It is read when a tap happens, not when
     * a row is bound, so assigning it after setDate still takes effect.
     */
    var setComment: (Comment) -> Unit = {}
    init {
        inflate(context, R.layout.comment_view, this)
        // This must be set before the adapter is attached at the end of init, because RecyclerView
        // rejects a change to stable ids once the adapter has observers.
        simpleAdapter.setHasStableIds(true)
        // A zero change duration makes item change animations finish instantly, so rebinding a row
        // does not cross-fade.
        findViewById<RecyclerView>(R.id.comment_recyclerView).itemAnimator?.changeDuration = 0
        // Nested scrolling is turned off so the list does not take scroll gestures from the
        // scrolling container it sits in.
        findViewById<RecyclerView>(R.id.comment_recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.comment_recyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.comment_recyclerView).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.comment_recyclerView).adapter = simpleAdapter
    }

    /**
     * The list is passed straight to the adapter, and the rows are then built by the binding
     * lambda above.
     */
    fun setDate(date: ArrayList<Comment>) {
        simpleAdapter.submitList(date)
    }

    /**
     * Rebinds every row, for example after comments in the list already submitted were changed in
     * place.
     */
    fun update() {
        simpleAdapter.notifyDataSetChanged()
    }
}
