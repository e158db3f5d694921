/*
 * Shows the comments for one video of a course and lets the user post comments, reply to them and
 * like them. The course id comes from the fragment arguments set by newInstance. The video id is
 * set later through setVideoId, or, if it is still zero when data loads, it is taken from the
 * first item of the course topic. Each add or like runs under a loading dialog and then calls
 * loadData, which fetches the topic and its comments again, fills CommentListView and passes the
 * comment count to VideoActivity. updateComment changes a single row in place without fetching
 * anything.
 */
package app.comment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.api.response.dataOrNull
import app.api.course.CourseApiClient as ApiClient
import app.minonix.api.model.TopicInfo
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.video.special.CommentListView
import com.minonix.app.elnolix.ui.learn.video.special.VideoActivity
import com.minonix.app.elnolix.view.NetworkStateView

class CommentFragment : BaseFragment() {
    companion object {
        private const val INTENT_COURSE_ID = "intent_courseId"

        fun newInstance(courseId: Int): CommentFragment {
            val fragment = CommentFragment()
            val args = Bundle()
            args.putInt(INTENT_COURSE_ID, courseId)
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Lazy, so the arguments are read on first use. A missing bundle or key gives 0.
     */
    private val courseId: Int by lazy {
        arguments?.getInt(INTENT_COURSE_ID, 0) ?: 0
    }

    private val commentDialog: CommentDialog by lazy {
        // The dialog is cleared and closed only after the add call and the reload in this block
        // have run.
        CommentDialog(requireContext()) { content, parentId ->
            val dialog = this
            loadingDialog().launchWithLoading(this@CommentFragment) {
                ApiClient.addComment(videoId, content, parentId).dataOrNull()
                loadData()
                dialog.clearText()
                dialog.dismiss()
            }
        }
    }

    private var videoId: Int = 0

    fun setVideoId(videoId: Int) {
        // Selecting the current video again returns here, so it causes no extra reload.
        if (this.videoId == videoId) {
            return
        }

        this.videoId = videoId

        // Before the view exists, or after it is gone, view is null. In that case only the id is
        // stored, and the next lazyLoadData uses it.
        view?.findViewById<NetworkStateView>(R.id.networkStateView)?.also {
            loadData()
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(
            R.layout.learn_special_video_activity_comment_fragment,
            container,
            false
        )
    }

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.btn_comment)
            .setOnClickListener {
                // The first click creates the lazy dialog, so the fragment must be attached to a
                // context by then.
                commentDialog.show()
            }

        requireView().findViewById<CommentListView>(R.id.commentListView).also {
            it.clickLike = { comment ->
                loadingDialog().launchWithLoading(this@CommentFragment) {
                    ApiClient.likeComment(comment.id).dataOrNull()
                    loadData()
                }
            }
            it.clickComment = { comment ->
                commentDialog.showForParent(comment.id)
            }
            // If the host is not a VideoActivity, this handler does nothing.
            it.clickDetail = { comment ->
                (activity as? VideoActivity)?.showVideoFragment(comment, videoId)
            }
        }
    }

    private fun loadData() {
        // The `!!` on each response throws inside this launch block when dataOrNull returns null.
        requireView().findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            val topicInfo = ApiClient
                .getTopicInfo(courseId)
                .dataOrNull()!!

            // Without a selected video, fall back to the course's first one
            if (videoId == 0) {
                // For example, with videoId 0 and topic items with ids 12 and 15, the comments for
                // 12 are loaded. With no items, videoId stays 0.
                videoId = topicInfo.items.firstOrNull()?.id ?: 0
            }

            val list = ApiClient
                .getComments(videoId)
                .dataOrNull()!!

            requireView().findViewById<CommentListView>(R.id.commentListView).apply {
                setData(list)
            }

            (activity as? VideoActivity)?.updateTabTitles(list.size)
        }
    }

    /**
     * callOnClick runs the listener set in initView, so initView must have run first.
     */
    fun triggerCommentClick() {
        requireView().findViewById<LinearLayout>(R.id.btn_comment).callOnClick()
    }

    override fun lazyLoadData() {
        loadData()
    }

    fun updateComment(commentItem: TopicInfo.Comment?) {
        if (commentItem == null) {
            return
        }
        // Rows are matched by id, and the matching item is changed in place. Only its position is
        // then notified. If no id matches, nothing changes.
        requireView().findViewById<CommentListView>(R.id.commentListView).also { commentListView ->
            commentListView.getData().withIndex().forEach { indexedValue ->
                if (indexedValue.value.id == commentItem.id) {
                    indexedValue.value.apply {
                        this.content = commentItem.content
                        this.likeNum = commentItem.likeNum
                        this.isLike = commentItem.isLike
                    }

                    commentListView.adapter?.notifyItemChanged(indexedValue.index)

                }
            }
        }

    }
}
