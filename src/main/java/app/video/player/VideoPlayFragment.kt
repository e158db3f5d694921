/*
 * Shows one video in a fragment, handing the current id and preview to a lazily built Player.
 * Calls made before the fragment is added only record the video and a play request. lazyLoadData
 * later pushes the video list and resumes playback if play was requested.
 */
package app.video.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.BaseFragment
import com.minonix.app.R
import app.player.VideoInfo
import com.minonix.app.elnolix.player.video.VideoPlayView
import com.renvatec.sdk.video.player.Player

class VideoPlayFragment : BaseFragment() {
    companion object {
        /**
         * newInstance runs before the fragment is added, so setVideo and requestPlay only record
         * state here.
         */
        fun newInstance(videoId: String, preview: String = "", startPlay: Boolean = false): VideoPlayFragment {
            return VideoPlayFragment().also {
                it.setVideo(videoId, preview)
                if (startPlay) it.requestPlay()
            }
        }
    }

    var startPlayCallback: ((String) -> Unit) = { }

    private val player: Player by lazy {
        // Lazy because requireActivity throws before attachment; the callback reads
        // startPlayCallback when it fires, so a later reassignment takes effect.
        Player(requireActivity(), null) { startPlayCallback.invoke(it.videoId) }
    }

    // Null while the fragment has no view
    val videoPlayView: VideoPlayView? get() = view?.findViewById(R.id.videoPlayView)

    private var currentVideoId = ""
    private var currentPreview = ""

    // 是否需要继续播放
    private var pendingPlay = false

    fun setVideo(videoId: String, preview: String = "") {
        // An identical repeat call returns here and keeps an earlier play request.
        if (currentVideoId == videoId && currentPreview == preview) return
        currentVideoId = videoId
        currentPreview = preview

        // Switching to a different video drops any earlier play request.
        pendingPlay = false
        if (isAdded) {
            player.setVideoList(listOf(VideoInfo(videoId, preview)))
        }
    }

    fun requestPlay() {
        // Posting delays resume until the view's message queue runs; with no view, only
        // pendingPlay is set.
        if (isAdded) videoPlayView?.post { player.resume() }
        pendingPlay = true
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.hx_sdk_video_video_player_fragment, container, false)
    }

    override fun initView() {
        player.setPlayerUI(requireView().findViewById<VideoPlayView>(R.id.videoPlayView))
    }

    override fun lazyLoadData() {
        player.setVideoList(listOf(VideoInfo(currentVideoId, currentPreview)))
        if (pendingPlay)
            requireView().findViewById<VideoPlayView>(R.id.videoPlayView).post {
                player.resume()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
