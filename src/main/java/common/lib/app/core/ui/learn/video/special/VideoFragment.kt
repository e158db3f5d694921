/*
 * Reads a comment id and a video id from the Bundle built by createArguments. lazyLoadData fetches
 * that comment's detail and gives it to the CommentListView. The close button asks the hosting
 * VideoActivity to remove this screen.
 */
package common.lib.app.core.ui.learn.video.special

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api.course.CourseApiClient
import app.api.response.data
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.video.special.CommentListView
import com.minonix.app.elnolix.ui.learn.video.special.VideoActivity

/** A comment with its replies, shown over the video screen; closing it goes back to the comments. */
class VideoFragment : BaseFragment() {
    companion object {
        /**
         * Only the Bundle is returned; the caller sets it as the fragment's arguments.
         */
        fun createArguments(commentId: Int, videoId: Int) = Bundle().apply {
            putInt("commentId", commentId)
            putInt("videoId", videoId)
        }
    }

    /**
     * Read from the arguments on each access; it is 0 when there are no arguments or no key.
     */
    val videoId get() = arguments?.getInt("videoId") ?: 0

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.learn_special_video_activity_video_fragment, container, false)

    override fun initView() {
        // An empty listener makes the root consume taps, so they do not fall through to the views
        // beneath it.
        requireView().setOnClickListener { }
        requireView().findViewById<View>(R.id.btn_close).setOnClickListener { (activity as? VideoActivity)?.closeVideoFragment() }
    }

    override fun lazyLoadData() {
        loadingDialog().launchWithLoading(this, false) {
            requireView().findViewById<CommentListView>(R.id.commentListView)
                .setData(CourseApiClient.getCommentDetail(arguments?.getInt("commentId") ?: 0).data())
        }
    }
}
