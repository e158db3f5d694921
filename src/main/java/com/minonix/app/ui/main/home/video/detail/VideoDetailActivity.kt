/*
 * Shows the detail screen for one video, chosen by an id passed in the launching intent. onCreate
 * places the player fragment, wires the buttons and comment views, then calls loadData, which
 * fetches the video and its comments through VideoApiClient and fills the views. Liking,
 * submitting a comment and deleting a comment each call the API, post UpdateEvents.postUpdate and
 * then call loadData again, so counts, the like icon and the comment list are re-read from the
 * server. The fragment's start-play callback reports a view through addSeeTime.
 */
package com.minonix.app.ui.main.home.video.detail

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.minonix.app.R
import app.common.UserSession
import app.comment.dialog2.CommentInputDialog
import com.minonix.app.feature.home.video.comment.dialog.ReplyListDialog
import app.common.api.data
import app.common.api.dataOrNull
import app.image.loadUrl
import app.image.loadUrlPlaceholder
import com.minonix.app.common.view.NetworkStateView
import app.ui.base.BaseActivity
import app.events.UpdateEvents
import app.video.player.VideoPlayFragment
import com.minonix.app.ui.account.login.LoginActivity
import com.minonix.app.ui.main.home.video.comment.VideoCommentView
import app.video.api.VideoApiClient
import com.minonix.app.video.api.model.Comment
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Job

class VideoDetailActivity: BaseActivity()
{
    companion object LAUNCHER
    {
        private const val INTENT_ID_EXTRA = "intent_id"
        private const val INTENT_START_PLAY_EXTRA = "intent_isStartPlay"

        // isStartPlay defaults to false; when true, loadData presses the play button once the
        // details have loaded.
        fun start(context: Context, id: Int, isStartPlay: Boolean = false)
        {
            val intent = Intent(context, VideoDetailActivity::class.java)
            intent.putExtra(INTENT_ID_EXTRA, id)
            intent.putExtra(INTENT_START_PLAY_EXTRA, isStartPlay)
            context.startActivity(intent)
        }
    }

    /**
     * Read lazily, on first use after the activity has its intent; a missing extra gives id 0.
     */
    private val idLazy by lazy { intent.getIntExtra(INTENT_ID_EXTRA, 0) }
    private val id get() = idLazy
    private val startPlayLazy by lazy { intent.getBooleanExtra(INTENT_START_PLAY_EXTRA, false) }
    private val isStartPlay get() = startPlayLazy

    /**
     * Created with the activity and put into fl_fragment in onCreate; loadData later hands it the
     * video URL and cover.
     */
    private val videoPlayerFragment = VideoPlayFragment()

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_video_video_detail_activity)

        supportFragmentManager.beginTransaction().replace(R.id.fl_fragment, videoPlayerFragment).commit()
        // Each time the fragment reports that playback has started, a view is recorded for this
        // video id.
        videoPlayerFragment.startPlayCallback = { addSeeTime() }

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        // Without a login this opens LoginActivity and does not like the video.
        findViewById<LinearLayout>(R.id.btn_like).setOnClickListener {
            if (!UserSession.isLoggedIn())
            {
                LoginActivity.start(this)
                return@setOnClickListener
            }
            this.likeVideo()
        }
        findViewById<ImageView>(R.id.btn_play).setOnClickListener {
            val imageView = findViewById<ImageView>(R.id.btn_play)
            (imageView.parent as View).visibility = View.GONE
            videoPlayerFragment.requestPlay()
        }

        findViewById<LinearLayout>(R.id.btn_comment).setOnClickListener {
            // A null comment opens the input for a top-level comment on the video.
            commentDialog.showReply(null, false)
        }
        findViewById<VideoCommentView>(R.id.videoCommentView).replyListDialog = {
            replyListDialog.open(it)
        }
        // A deletable comment gets the delete prompt instead of the reply input; any other comment
        // opens the input to reply to it.
        findViewById<VideoCommentView>(R.id.videoCommentView).click = {
            if (confirmDelete(it))
            {
                commentDialog.showReply(it, false)
            }
        }

        loadData()
    }

    private val commentDialog by lazy {
        CommentInputDialog(this) { content, comment, isReply ->
            val commentId = if (isReply) comment?.parentId() else comment?.id()
            val toUserId = comment?.userId()
            this@VideoDetailActivity.submitComment(content, commentId, toUserId)
        }
    }

    private val replyListDialog by lazy {
        ReplyListDialog(this) { isReply, comment ->
            if (confirmDelete(comment))
            {
                commentDialog.showReply(comment, isReply)
            }
        }
    }

    /**
     * Returns true when the caller should go on to open the reply input. For a comment that
     * canDelete, it shows the delete prompt and returns false, so the input is not opened.
     */
    private fun confirmDelete(comment: Comment.Comment): Boolean
    {
        if (!comment.canDelete())
        {
            return true
        }

        AlertDialog.Builder(this@VideoDetailActivity)
            .setMessage("是否删除评论？")
            .setPositiveButton("删除") { _, _ ->
                this@VideoDetailActivity.deleteComment(comment)
            }
            .setNegativeButton("取消", null)
            .show()

        return false
    }

    /**
     * Runs the request through the NetworkStateView and returns its Job. It is called again after
     * each like, comment or delete.
     */
    private fun loadData(): Job
    {
        val view = findViewById<NetworkStateView>(R.id.networkStateView)
        return view.launch(this@VideoDetailActivity) {
            val response = id.let {
                VideoApiClient.getStuVideoDetail(it)
            }
            val video = response.data()

            val imageTop = findViewById<ImageView>(R.id.iv_imageTop)
            imageTop.loadUrl(video.detail().cover())
            videoPlayerFragment.setVideo(video.detail().videoUrl(), video.detail().cover())

            val videoName = findViewById<TextView>(R.id.tv_videoName)
            videoName.text = video.detail().title()

            val head = findViewById<CircleImageView>(R.id.iv_head)
            head.loadUrlPlaceholder(video.detail().avatar(), R.drawable.hx_sdk_common_default_user_head)

            val userName = findViewById<TextView>(R.id.tv_name)
            userName.text = video.detail().userName()

            val watchNum = findViewById<TextView>(R.id.tv_watchNum)
            watchNum.text = "${video.detail().watchCount()}次观看"

            val commentNum = findViewById<TextView>(R.id.tv_commentNum)
            commentNum.text = "全部评论(${video.detail().commentCount()})"

            val likeNum = findViewById<TextView>(R.id.tv_likeNum)
            likeNum.text = video.detail().likeCount().toString()

            val like = findViewById<ImageView>(R.id.iv_like)
            like.setImageResource(if (video.detail().isLiked()) R.drawable.hxsdk_video_video_detail_activity_icon_like_1 else R.drawable.hxsdk_video_video_detail_activity_icon_like_0)

            val videoCommentView = findViewById<VideoCommentView>(R.id.videoCommentView)
            videoCommentView.setData(video.comments())

            // Keep the open reply list in sync with the reloaded comments
            val currentComment = replyListDialog.currentComment()
            if (currentComment != null)
            {
                val comment = video.comments().firstOrNull {
                    it.id() == currentComment.id()
                }
                // If the thread shown in the reply list has disappeared or has no replies left,
                // the dialog is closed. Otherwise it is redrawn with the fresh data.
                if (comment == null || comment.replies().isEmpty())
                {
                    replyListDialog.dismiss()
                }
                else
                {
                    replyListDialog.refresh(comment)
                }
            }

            // Auto-play only happens while the play overlay is still visible, so a reload after a
            // like or a comment does not restart playback.
            if (isStartPlay && (findViewById<ImageView>(R.id.btn_play).parent as View).visibility == View.VISIBLE)
            {
                val btnPlay = findViewById<ImageView>(R.id.btn_play)
                btnPlay.callOnClick()
            }
        }
    }

    /**
     * The response is read with dataOrNull, and the view count shown is not refreshed here.
     */
    private fun addSeeTime() = loadingDialog().launchWithLoading(this) {
        val response = id.let {
            VideoApiClient.addSeeTimes(it)
        }
        response.dataOrNull()
    }

    private fun likeVideo() = loadingDialog().launchWithLoading(this) {
        val response = id.let {
            VideoApiClient.likeVideo(it)
        }
        // The API result is not checked. The event is posted and the data reloaded either way.
        response.dataOrNull()

        UpdateEvents.postUpdate()
        loadData()
    }

    private fun submitComment(content: String, commentId: Int?, toUserId: Int?)
    {
        // The login check runs at send time, after the user has typed. It opens LoginActivity
        // without sending anything.
        if (!UserSession.isLoggedIn())
        {
            LoginActivity.start(this)
            return
        }

        // Empty or blank input sends nothing, and only the trimmed text is
        // posted.
        if (content.isBlank())
        {
            return
        }

        loadingDialog().launchWithLoading(this) {
            // A missing comment id or target user id is sent as 0.
            val response = VideoApiClient.postComment(id, content.trim(), commentId ?: 0, toUserId ?: 0)
            response.dataOrNull()

            UpdateEvents.postUpdate()
            // The input is cleared only after the request, so text typed before a login redirect
            // or a blank send stays in the dialog.
            commentDialog.clearInput()
            loadData()
        }
    }

    /**
     * Sends the comment's own id together with the video id. It is reached only from the positive
     * button of the prompt in confirmDelete.
     */
    private fun deleteComment(comment: Comment.Comment) = loadingDialog().launchWithLoading(this) {
        val response = id.let {
            VideoApiClient.deleteComment(comment.id(), it)
        }
        response.dataOrNull()

        UpdateEvents.postUpdate()
        loadData()
    }
}
