/*
 * Shows one video's detail screen: a player fragment, author info, the like state and a comment
 * list, all filled from one detail request keyed by the id in the intent. loadData is the single
 * refresh path, and like, delete and submit each call their API, hide the loading indicator and
 * then call loadData again. Comment taps go through checkComment, which sends own comments to a
 * delete confirmation and others to CommentDialog, whose callback picks the parent id and target
 * user for submitComment. hasAutoPlayed limits the optional auto-play to the first successful
 * load.
 */
package com.renvatec.sdk.video.ui.video.detail

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvatec.sdk.common.image.loadImage
import com.renvatec.sdk.common.net.await
import com.renvatec.sdk.common.net.awaitData
import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.common.util.launch
import com.renvatec.sdk.common.view.NetworkStateView
import com.renvatec.sdk.user.LoginUtil
import com.renvatec.sdk.video.R
import com.renvatec.sdk.video.api.VideoApi
import com.renvatec.sdk.video.api.bean.VideoDetailBean
import com.renvatec.sdk.video.ui.VideoPlayerFragment
import com.renvatec.sdk.video.ui.video.comment.CommentDialog
import com.renvatec.sdk.video.ui.video.comment.ReplyListDialog
import com.renvatec.sdk.video.ui.video.comment.VideoCommentView
import com.renvatec.sdk.video.util.LoadingUtil
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 视频详情界面
 */
class VideoDetailActivity : BaseActivity() {

    companion object {
        const val EXTRA_ID = "intent_id"
        const val EXTRA_IS_START_PLAY = "intent_isStartPlay"

        /**
         * id and isStartPlay are read back lazily from these two extras, so any other launcher
         * must set the same keys.
         */
        fun start(context: Context, id: Int, isStartPlay: Boolean = false) {
            val intent = Intent(context, VideoDetailActivity::class.java)
            intent.putExtra(EXTRA_ID, id)
            intent.putExtra(EXTRA_IS_START_PLAY, isStartPlay)
            context.startActivity(intent)
        }
    }

    /**
     * A missing extra gives 0, and that 0 is then passed to every VideoApi call of this screen.
     */
    private val id by lazy {
        intent.getIntExtra(EXTRA_ID, 0)
    }

    private val isStartPlay by lazy {
        intent.getBooleanExtra(EXTRA_IS_START_PLAY, false)
    }

    /**
     * Created with the activity so the listeners and loadData can reference it, and attached to
     * the layout in onCreate.
     */
    private val videoPlayerFragment = VideoPlayerFragment()

    /**
     * Held only in memory and not written to the instance state.
     */
    private var hasAutoPlayed = false

    private val commentDialog by lazy {
        // The callback receives the text, the target comment (null for a top-level comment) and
        // isReply; with a null comment both ids are null, and submitComment sends them as 0.
        CommentDialog(this) { content, comment, isReply ->
            // A reply to a reply is attached to its parent comment
            val commentId = if (isReply) comment?.parentId else comment?.id
            submitComment(content, commentId, comment?.userId)
        }
    }

    private val replyListDialog by lazy {
        // Opened for a parent comment from VideoCommentView, and a tap inside it goes through the
        // same own-comment check before the input dialog opens with isReply passed on.
        ReplyListDialog(this) { isReply, comment ->
            if (checkComment(comment)) {
                commentDialog.show(comment, isReply)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_video_video_detail_activity)

        supportFragmentManager.beginTransaction()
            .b(R.id.fl_fragment, videoPlayerFragment)
            .f()
        // Reports viewing time each time the fragment signals a play start.
        videoPlayerFragment.setOnPlayStart {
            addSeeTime()
        }

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.btn_like).setOnClickListener {
            if (LoginUtil.isLogin()) {
                likeApi()
            } else {
                LoginUtil.toLogin(this)
            }
        }
        // Hides the play button's parent container, then starts playback, and loadData reuses this
        // handler for auto-play.
        findViewById<ImageView>(R.id.btn_play).setOnClickListener {
            (findViewById<ImageView>(R.id.btn_play).parent as View).visibility = View.GONE
            videoPlayerFragment.play()
        }
        findViewById<LinearLayout>(R.id.btn_comment).setOnClickListener {
            // A null comment makes the input a top-level comment on the video.
            commentDialog.show(null, false)
        }

        findViewById<VideoCommentView>(R.id.videoCommentView)
            .replyListDialog = { parentCommentBean ->
                replyListDialog.show(parentCommentBean)
            }
        findViewById<VideoCommentView>(R.id.videoCommentView).click = { comment ->
            if (checkComment(comment)) {
                commentDialog.show(comment, false)
            }
        }

        // Runs the first load, and every later change refreshes through the same call.
        loadData()
    }

    /**
     * Own comments offer deletion instead of a reply; returns whether a reply may be written.
     */
    private fun checkComment(comment: VideoDetailBean.Comment): Boolean {
        if (comment.isMine) {
            AlertDialog.Builder(this)
                .setMessage("是否删除评论？")
                .setPositiveButton("删除") { _, _ ->
                    deleteComment(comment)
                }
                .setNegativeButton("取消", null)
                .show()
            return false
        }
        return true
    }

    private fun loadData() =
        findViewById<NetworkStateView>(R.id.networkStateView)
            .launch(this) {
                // Every view update below uses this one response, so none of them run unless it
                // returns data.
                val videoDetail = VideoApi.getVideoDetail(id).awaitData()
                findViewById<ImageView>(R.id.iv_imageTop)
                    .loadImage(this@VideoDetailActivity, videoDetail.video.cover)
                videoPlayerFragment.setVideo(videoDetail.video.url, videoDetail.video.cover)
                findViewById<TextView>(R.id.tv_videoName).text = videoDetail.video.name
                findViewById<CircleImageView>(R.id.iv_head).loadImage(this@VideoDetailActivity,
                    videoDetail.video.userHead, R.drawable.hx_sdk_common_default_user_head)
                findViewById<TextView>(R.id.tv_name).text = videoDetail.video.userName
                findViewById<TextView>(R.id.tv_watchNum).text = "${videoDetail.video.watchNum}次观看"
                findViewById<TextView>(R.id.tv_commentNum).text = "全部评论(${videoDetail.video.commentNum})"
                findViewById<TextView>(R.id.tv_likeNum).text = videoDetail.video.likeNum.toString()
                findViewById<ImageView>(R.id.iv_like).setImageResource(if (videoDetail.video.isLike) R.drawable.hxsdk_video_video_detail_activity_icon_like_1 else R.drawable.hxsdk_video_video_detail_activity_icon_like_0)
                findViewById<VideoCommentView>(R.id.videoCommentView).setData(videoDetail.comments)
                // After a reload the open reply list is matched by id against the fresh comments:
                // a match with replies refreshes it, while a removed comment or an emptied reply
                // list, such as after deleting its last reply, closes it.
                val replyInfo = replyListDialog.currentComment
                if (replyInfo != null) {
                    val data =
                        videoDetail.comments.firstOrNull { it.id == replyInfo.id }
                    if (data != null && data.replies.isNotEmpty()) {
                        replyListDialog.update(data)
                    } else {
                        replyListDialog.dismiss()
                    }
                }

                // This runs on every load, including the reloads after like, delete and submit, but
                // play is pressed only on the first load when the flag is set.
                if (isStartPlay && !hasAutoPlayed) {
                    hasAutoPlayed = true
                    // callOnClick runs the btn_play listener, so the overlay hides exactly as on a
                    // manual tap.
                    findViewById<ImageView>(R.id.btn_play).callOnClick()
                }
            }


    private fun likeApi() =
        scope().launch(this) {
            VideoApi.likeVideo(id).await()
            LoadingUtil.hide()
            // Reloads the whole detail so the like icon and count show the new state.
            loadData()
        }

    private fun addSeeTime() =
        scope().launch(this) {
            // Only reports; nothing is reloaded or shown afterwards.
            VideoApi.addSeeTime(id).await()
        }

    private fun deleteComment(comment: VideoDetailBean.Comment) =
        scope().launch(this) {
            // Sends both the comment id and the video id, then reloads so the list and any open
            // reply list update.
            VideoApi.deleteComment(comment.id, id).await()
            LoadingUtil.hide()
            loadData()
        }

    private fun submitComment(content: String, commentId: Int?, toUserId: Int?) {
        if (!LoginUtil.isLogin()) {
            LoginUtil.toLogin(this)
            return
        }
        // Empty text sends nothing, while text of only spaces is not empty and is sent.
        if (content.isEmpty()) return
        scope().launch(this) {
            // Null ids become 0, so a top-level comment goes out with commentId 0 and toUserId 0.
            VideoApi.submitComment(id, content, commentId
                ?: 0, toUserId ?: 0).await()
            LoadingUtil.hide()
            // The dialog is told of success before the reload starts.
            commentDialog.onSubmitSuccess()
            loadData()
        }
    }
}
