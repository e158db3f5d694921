/*
 * Plays a topic's videos above a two-page pager (intro and comments), and can lay a video detail
 * page or a download list over the screen in one container. The launcher puts the ids and strings
 * in the intent, and the lazy properties read them back with 0 or empty defaults. onCreate sets up
 * the pager and the player view, then loadData fills the player, the comment tab title and the
 * download list. The player callback looks up the playing item through the intro page and points
 * the comment page at its id. finish first removes overlays and leaves landscape before it closes
 * the screen.
 */
package com.minonix.app.elnolix.ui.learn.video.special

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.FragmentPagerAdapter
import app.api.response.dataOrNull
import app.player.PlayState
import app.player.VideoInfo
import app.api.course.CourseApiClient as CourseApi
import app.comment.dialog.CommentFragment
import common.lib.app.core.ui.learn.video.special.IntroFragment
import common.lib.app.core.ui.learn.video.special.VideoFragment
import app.learn.directory.DownloadFragment
import app.minonix.api.model.TopicInfo
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.renvatec.sdk.video.player.Player
import com.minonix.app.elnolix.ui.learn.live.vod.DownloadListView
import kotlinx.android.synthetic.main.learn_special_video_activity.*

class VideoActivity : BaseActivity() {

    companion object Launcher {

        private const val EXTRA_COURSE_ID = "intent_courseId"
        private const val EXTRA_MEAL_ID = "intent_mealId"
        private const val EXTRA_TITLE = "intent_title"
        private const val EXTRA_MEAL_NAME = "intent_mealName"
        private const val EXTRA_DUE_TIME = "intent_dueTime"
        private const val EXTRA_SELECT_ID = "intent_selectId"

        /**
         * selectId defaults to 0; when no topic item has that id, loadData gives the player a
         * start index of -1.
         */
        fun launch(context: Context, courseId: Int, mealId: Int, dueTime: String, mealName: String, title: String, selectId: Int = 0) {
            val intent = Intent(context, VideoActivity::class.java).apply {
                putExtra(EXTRA_COURSE_ID, courseId)
                putExtra(EXTRA_MEAL_ID, mealId)
                putExtra(EXTRA_MEAL_NAME, mealName)
                putExtra(EXTRA_DUE_TIME, dueTime)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_SELECT_ID, selectId)
            }
            context.startActivity(intent)
        }

    }

    private val courseId by lazy { intent.getIntExtra(EXTRA_COURSE_ID, 0) }
    private val mealId by lazy { intent.getIntExtra(EXTRA_MEAL_ID, 0) }
    private val title by lazy { intent.getStringExtra(EXTRA_TITLE) ?: "" }
    private val mealName by lazy { intent.getStringExtra(EXTRA_MEAL_NAME) ?: "" }
    private val dueTime by lazy { intent.getStringExtra(EXTRA_DUE_TIME) ?: "" }
    private val selectId by lazy { intent.getIntExtra(EXTRA_SELECT_ID, 0) }

    // Pages restored by the pager adapter are reused, so callbacks reach the fragments on screen.
    private val introFragment by lazy { supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:0") as? IntroFragment ?: IntroFragment.newInstance(mealId, dueTime, courseId, title, selectId) }
    private val commentFragment by lazy { supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:1") as? CommentFragment ?: CommentFragment.newInstance(courseId) }
    // On each state change the intro page is asked for the matching item, but only on play is the
    // comment page moved to it; a null item sets id 0.
    private val player = Player(this, { videoInfo, state ->
        val item = introFragment.findItem(videoInfo, state)
        if (state == PlayState.play) {
            commentFragment.setVideoId(item?.id ?: 0)
        }
    }) {}

    // Filled by loadData and passed to DownloadFragment by showPlaylistFragment; until loadData
    // finishes it is empty.
    private val downloadList = ArrayList<DownloadListView.Item>()

    // Returns true when an overlay was removed, so finish stops there.
    private fun removePlaylistFragment(): Boolean {
        val playlistFragment = findPlaylistFragment()
        if (playlistFragment != null) {
            supportFragmentManager.beginTransaction().remove(playlistFragment).commit()
            return true
        }
        return false
    }

    private fun findVideoFragment() = supportFragmentManager.findFragmentByTag(VideoFragment::class.java.simpleName) as? VideoFragment

    private fun findPlaylistFragment() = supportFragmentManager.findFragmentByTag(DownloadFragment::class.java.simpleName)

    private fun isPortrait() = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    // Before the video overlay goes, the comment page is set to that overlay's videoId; returns
    // false when no overlay is shown.
    fun closeVideoFragment(): Boolean {
        val videoFragment = findVideoFragment()
        if (videoFragment != null) {
            commentFragment.setVideoId(videoFragment.videoId)
            supportFragmentManager.beginTransaction().remove(videoFragment).commit()
            return true
        }
        return false
    }

    // Loads the topic's videos into the player, then the comment count and the download list.
    private fun loadData() = networkStateView.launch(this) {
        // With no data, !! throws and none of the later steps in this block run.
        val topic = CourseApi.getTopicInfo(courseId).dataOrNull()!!
        val items = topic.items
        // indexOfFirst yields -1 when no id matches; with items 5 and 6 and selectId 0, the index
        // is -1.
        player.setVideoList(items.map { VideoInfo(it.url, "", it.title, it.id, mealId) }, items.indexOfFirst { it.id == selectId })

        // The tab's comment count comes from the selected item, or the first when none matches; with
        // an empty topic it is requested for id 0.
        val firstId = (items.firstOrNull { it.id == selectId } ?: items.firstOrNull())?.id ?: 0
        // With no data, !! throws here as well, so the tab title and the download list are not
        // updated.
        val result = CourseApi.getComments(firstId).dataOrNull()!!
        updateTabTitles(result.size)

        // Cleared first so a repeated load replaces the entries instead of appending to them.
        downloadList.clear()
        downloadList.addAll(items.map { DownloadListView.Item(mealName, listOf(title), it.url, it.title) })
    }

    fun selectVideo(item: TopicInfo.Item) {
        // An entry must match id, title and this screen's mealId; if none matches, nothing starts.
        player.getVideoList().firstOrNull { it.id == item.id && it.title == item.title && it.mealId == mealId }?.apply {
            player.start(this)
        }
    }

    fun updateTabTitles(size: Int) {
        // The titles follow the pager order: intro first, then comments with their count.
        tabView.setData(listOf("简介", "评论($size)"))
    }

    fun showVideoFragment(bean: TopicInfo.Comment, videoId: Int) {
        // Tagged with the class's simple name so findVideoFragment can find it; each call adds
        // another instance.
        supportFragmentManager.beginTransaction().add(R.id.fl_container, VideoFragment().apply { arguments = VideoFragment.createArguments(bean.id, videoId) }, VideoFragment::class.java.simpleName).commit()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun finish() {
        // Each call undoes one step: the playlist overlay first, then the video overlay, then
        // landscape is turned back to portrait, and only in portrait does the screen close.
        if (removePlaylistFragment()) return
        if (closeVideoFragment()) return
        if (isPortrait())
            super.finish()
        else
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun showPlaylistFragment() {
        supportFragmentManager.beginTransaction().add(R.id.fl_container, DownloadFragment().apply { arguments = DownloadFragment.createArguments(downloadList) }, DownloadFragment::class.java.simpleName).commit()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reads requestedOrientation, not newConfig, to choose where the player view goes.
        val portrait = isPortrait()
        setFullscreen(!portrait)
        setLightStatusBar(false)

        videoPlayView.apply {
            (parent as ViewGroup).removeView(this)
            if (portrait)
                v_player.addView(this)
            else
                v_fullscreen.addView(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_special_video_activity)
        setLightStatusBar(false)

        // The list order sets pages 0 and 1, the same positions the lazy tag lookups use.
        val fragments = listOf(introFragment, commentFragment)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = fragments.size
            override fun getItem(position: Int) = fragments[position]
        }
        tabView.bind(viewPager)

        // The player view is set before loadData gives the player its list.
        player.apply {
            setPlayerUI(videoPlayView)
        }

        loadData()
    }

}
