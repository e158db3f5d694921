/*
 * Shows a vertical list of comments inside a frame that inflates its own layout and hosts a
 * RecyclerView. Each row is bound by a block registered on a SimpleAdapter: a single TextView gets
 * clickable author and reply-target names plus the message, and one media slot (picture, audio or
 * video) is shown according to the comment type. Clicks on the names, the message or the row
 * itself all go through the setComment callback, which the host assigns after construction. The
 * host supplies rows through setDate and can force a rebind with update.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.details.clock

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.UrlProvider
import com.renvatec.sdk.circle.fragment.circlefragment.theme.bean.CommentBean
import com.renvatec.sdk.circle.fragment.circlefragment.theme.view.AudioPlayView
import com.renvatec.sdk.circle.fragment.dynamicfragment.view.Scale169ImageView
import com.renvatec.sdk.common.image.loadImage
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.renvatec.sdk.common.utils.density.dp2px
import com.renvatec.sdk.video.VideoPlayer
import com.makeramen.roundedimageview.RoundedImageView
import com.talraro.renvatec.japan.ui.circle.image.browse.ImageBrowseActivity

import kotlinx.android.synthetic.main.comment_view.view.*

class CommentItemView(
        context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {


    // Created only when the init block first assigns it to the RecyclerView.
    private val linearLayoutManager by lazy { LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) }
    private val itemDecoration: RecyclerView.ItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {

            /**
             * Twelve dp converted to pixels once, when the decoration is first used.
             */
            private val itemSpacing = context.dp2px(12)
            val orientation = LinearLayoutManager.VERTICAL
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                parent.getChildAdapterPosition(view)
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                // Only the bottom gets spacing, so every row, including the last, is followed by a
                // 12 dp gap and nothing else.
                outRect.bottom = itemSpacing
            }
        }
    }
    // Assigned in init before any view is inflated, because the RecyclerView is given this adapter
    // at the end of init.
    private var simpleAdapter: SimpleAdapter<CommentBean>
    // Read at click time by every span and row listener, so a value assigned after construction
    // still reaches rows that are already bound.
    var setComment: (comment: CommentBean) -> Unit
    init {
        // Rows are recycled, so this block resets all text and media visibility before filling
        // them in; otherwise text or media from an earlier item would remain.
        simpleAdapter = SimpleAdapter<CommentBean>()
                .addItemLayout(R.layout.comment_item) { item ->
                    findViewById<TextView>(R.id.tv_comment_userName).text = ""
                    // Colours and removes the underline from the author name; a tap passes the
                    // whole item to setComment.
                    var clickableSpan = object : ClickableSpan() {

                        override fun onClick(widget: View) {
                            setComment(item)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = 0xFF1AA6B7.toInt()
                            ds.isUnderlineText = false
                            ds.bgColor = Color.parseColor("#F5F5F7")

                        }
                    }
                    // Same styling and callback as the author span, applied to the reply-target
                    // name.
                    var targetUserNameSpan = object : ClickableSpan() {

                        override fun onClick(widget: View) {
                            setComment(item)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = 0xFF1AA6B7.toInt()
                            ds.isUnderlineText = false
                            ds.bgColor = Color.parseColor("#F5F5F7")

                        }
                    }
                    // The line reads as author, the plain 回复 label, target, a colon, then the
                    // message; the label and colon carry no span, so tapping them triggers no span
                    // callback.
                    var targetName = SpannableString(item.userName)
                    var reply = SpannableString("回复")
                    var targetUserName = SpannableString(item.replyUserName)

                    var colon = SpannableString(": ")
                    var messageSpan = SpannableString(item.content)
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text that is
                    // appended directly before or after it.
                    targetName.setSpan(clickableSpan, 0, targetName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    targetUserName.setSpan(targetUserNameSpan, 0, targetUserName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The message span uses a different colour from the names, but a tap on it
                    // still calls setComment with this item.
                    var clickableSpan1 = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            setComment(item)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = 0xFF333333.toInt()
                            ds.isUnderlineText = false
                            ds.bgColor = Color.parseColor("#F5F5F7")
                        }
                    }
                    messageSpan.setSpan(clickableSpan1, 0, messageSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    // The TextView was cleared at the start of the block, so these appends build
                    // the line from empty on every bind.
                    findViewById<TextView>(R.id.tv_comment_userName).append(targetName)
                    findViewById<TextView>(R.id.tv_comment_userName).append(reply)
                    findViewById<TextView>(R.id.tv_comment_userName).append(targetUserName)
                    findViewById<TextView>(R.id.tv_comment_userName).append(colon)
                    findViewById<TextView>(R.id.tv_comment_userName).append(messageSpan)

                    // ClickableSpan.onClick only fires when the TextView uses LinkMovementMethod.
                    findViewById<TextView>(R.id.tv_comment_userName).movementMethod=LinkMovementMethod.getInstance()

                    // All three media views are hidden first; the when below shows at most one of
                    // them, and any other type leaves all three hidden.
                    findViewById<Scale169ImageView>(R.id.iv_comment_picture).visibility = View.GONE
                    findViewById<AudioPlayView>(R.id.btn_comment_audio).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.btn_comment_video).visibility = View.GONE
                    when (item.commentType) {
                        "1"->{
                            // Type 1 is a picture: the stored path is expanded through UrlProvider
                            // before loading.
                            findViewById<Scale169ImageView>(R.id.iv_comment_picture).loadImage(
                                    findViewById<Scale169ImageView>(R.id.iv_comment_picture), UrlProvider.instance.fullUrl(item.commentOther))
                            findViewById<Scale169ImageView>(R.id.iv_comment_picture).setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    ImageBrowseActivity.launch(
                                            context,item.commentOther
                                    )
                                }

                            })
                            findViewById<Scale169ImageView>(R.id.iv_comment_picture).visibility = View.VISIBLE
                        }
                        "2"->{
                            // Type 2 is audio; the duration is multiplied by 1000, so a value of 5
                            // is passed as 5000.
                            findViewById<AudioPlayView>(R.id.btn_comment_audio).update(UrlProvider.instance.fullUrl(item.commentOther), item.duration * 1000)
                            findViewById<AudioPlayView>(R.id.btn_comment_audio).visibility = View.VISIBLE
                        }
                        "3"->{
                            // Type 3 is video: the container is shown, and the cover image is
                            // loaded from videoCover.
                            findViewById<FrameLayout>(R.id.btn_comment_video).visibility = View.VISIBLE
                            findViewById<RoundedImageView>(R.id.iv_preview).loadImage(
                                    findViewById<RoundedImageView>(R.id.iv_preview), UrlProvider.instance.fullUrl(item.videoCover))
                            findViewById<FrameLayout>(R.id.btn_comment_video).setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // "1" means the comment refers to a video by id, otherwise it holds a file path
                                    if(item.videoSource=="1"){
                                        Log.d("jdoe","item.videoId" +item.videoId)
                                        // Plays by the stored video id.
                                        context?.let { VideoPlayer.play(it,item.videoId,"",true) }
                                    }else{
                                        Log.d("jdoe","item.commentOther" +item.commentOther)
                                        // Plays from commentOther, expanded to a full URL.
                                        context?.let { VideoPlayer.play(it,UrlProvider.instance.fullUrl(item.commentOther),"",true) }
                                    }
                                }

                            })
                        }
                        else -> {
                        }
                    }
                    // A tap on the row's view, outside the spans, also reports the item.
                    setOnClickListener {
                        setComment(item)
                    }
                }
        // A no-op default, so taps before the host assigns a callback do nothing.
        setComment = {}
        // Inflation must come before the comment_recyclerView lookups below, which resolve against
        // the inflated children.
        View.inflate(context, R.layout.comment_view, this)
        // RecyclerView allows this only while the adapter has no observers, so it must run before
        // the adapter is attached on the last line.
        simpleAdapter.setHasStableIds(true)
        // Zero change duration skips the cross-fade when a row is rebound in place.
        comment_recyclerView.itemAnimator?.changeDuration = 0L
        // The list does not scroll on its own; scrolling is left to the scrolling parent that
        // holds it.
        comment_recyclerView.isNestedScrollingEnabled = false
        comment_recyclerView.layoutManager = this@CommentItemView.linearLayoutManager
        comment_recyclerView.addItemDecoration(itemDecoration)

        comment_recyclerView.adapter = simpleAdapter
    }



    // Hands the list to the adapter; rows are produced by the bind block registered in init.
    fun setDate(date: ArrayList<CommentBean>) {
        simpleAdapter.setData(date)

    }

    // Rebinds every visible row, re-running the init bind block for each.
    fun update() {
        Log.d("jdoe","update==")
        simpleAdapter.notifyDataSetChanged()
    }
}
