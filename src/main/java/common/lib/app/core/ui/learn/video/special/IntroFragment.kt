/*
 * Reads its arguments from the Bundle made by newInstance and shows the title. lazyLoadData fills
 * the list with the course's videos, and the row whose id equals currentId is highlighted. Row
 * taps and the download button are passed to the hosting VideoActivity. findItem is the way back
 * in: it updates the current and playing state and redraws all rows. The row binder reads
 * currentId and isPlay at bind time, so both must be set before notifyDataSetChanged.
 */
package common.lib.app.core.ui.learn.video.special

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.course.CourseApiClient
import app.api.response.data
import app.minonix.api.model.TopicInfo
import app.player.PlayState
import app.player.VideoInfo
import app.tree.SimpleAdapter
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.video.special.VideoActivity

/** 简介: the topic's title and its videos; a tap plays one, 下载 opens the download list. */
class IntroFragment : BaseFragment() {
    companion object {
        fun newInstance(mealId: Int, dueTime: String, courseId: Int, title: String, selectId: Int) = IntroFragment().apply {
            arguments = Bundle().apply {
                putInt("intent_mealId", mealId)
                putString("intent_dueTime", dueTime)
                putInt("intent_courseId", courseId)
                putString("intent_title", title)
                putInt("intent_selectId", selectId)
            }
        }
    }

    private var currentId = 0
    private var isPlay = false

    private val adapter = SimpleAdapter<TopicInfo.Item>().addItemType(TopicInfo.Item::class.java, R.layout.learn_special_video_activity_intro_fragment_list_item) { item ->
        findViewById<TextView>(R.id.tv_name).apply {
            text = item.title
            // The current video is red and the others are dark grey. The ARGB Long literals need
            // toInt because they exceed the Int range.
            setTextColor(if (item.id == currentId) 0xFFFF5C62.toInt() else 0xFF333333.toInt())
        }
        // The playing tag needs both a current row and the play state, so a paused current row is
        // red without the tag.
        findViewById<TextView>(R.id.tv_playing).visibility = if (item.id == currentId && isPlay) View.VISIBLE else View.GONE
        // as? gives null when the host is not a VideoActivity, so the tap then does nothing.
        setOnClickListener { (activity as? VideoActivity)?.selectVideo(item) }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.learn_special_video_activity_intro_fragment, container, false)

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_title).text = arguments?.getString("intent_title")
        requireView().findViewById<View>(R.id.btn_download).setOnClickListener { (activity as? VideoActivity)?.showPlaylistFragment() }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // Set after the adapter is attached but before data arrives, so the first bind already
        // highlights selectId. Missing arguments give 0.
        currentId = arguments?.getInt("intent_selectId") ?: 0
    }

    override fun lazyLoadData() {
        loadingDialog().launchWithLoading(this, false) {
            // submitList replaces all rows. When the argument is missing, course id 0 is
            // requested.
            adapter.submitList(CourseApiClient.getTopicInfo(arguments?.getInt("intent_courseId") ?: 0).data().items)
        }
    }

    /** Marks the row of the video the player reports and returns it (null when it is not listed). */
    fun findItem(videoInfo: VideoInfo, state: PlayState): TopicInfo.Item? {
        // Example: state play with video id 7 marks row 7 red with the tag; any other state clears
        // the tag.
        isPlay = state == PlayState.play
        currentId = videoInfo.id
        // Every row is rebound because the row that was current before must lose its colour too.
        adapter.notifyDataSetChanged()
        // Null when the id is not in the list, for example before the load has finished.
        return adapter.currentList.firstOrNull { it.id == videoInfo.id }
    }
}
