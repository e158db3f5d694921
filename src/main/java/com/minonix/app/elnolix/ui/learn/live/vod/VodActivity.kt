/*
 * Lists the recorded videos of a live lesson and plays the tapped one in VideoPlayerActivity.
 * onCreate sets the title from the intent and builds a vertical list. NetworkStateView then runs
 * the getHistoryLiveDetail fetch for the live id and submits the result to the adapter.
 * showDownload builds download entries from whatever the adapter currently holds, so it only has
 * entries after that fetch has filled the list. It then adds a DownloadFragment over the content
 * area.
 */
package com.minonix.app.elnolix.ui.learn.live.vod

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.course.CourseApiClient
import app.api.response.data
import app.image.loadUrlPlaceholder
import app.learn.directory.DownloadFragment
import app.minonix.api.model.HistoryLive
import app.player.VideoInfo
import app.tree.SimpleAdapter
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.elnolix.player.video.VideoPlayerActivity
import com.minonix.app.elnolix.view.NetworkStateView
import com.privelix.view.TitleBarView

/** 回放: the recorded videos of an ended live; a tap plays one. */
class VodActivity : BaseActivity() {

    companion object {
        private const val EXTRA_LIVE_ID = "intent_liveId"
        private const val EXTRA_TITLE = "intent_title"
        private const val EXTRA_MEAL_NAME = "intent_mealName"

        /**
         * The live id, title and meal name go into the intent; the meal name later becomes the
         * course id of every download entry.
         */
        fun start(context: Context, liveId: Int, mealId: Int, mealName: String, name: String) {
            context.startActivity(Intent(context, VodActivity::class.java).putExtra(EXTRA_LIVE_ID, liveId).putExtra(EXTRA_TITLE, name).putExtra(EXTRA_MEAL_NAME, mealName))
        }
    }

    /**
     * Rows reuse homel_list_item with the cover, name and time. Tapping a row plays that row's
     * videoId.
     */
    private val adapter = SimpleAdapter<HistoryLive>()
        .addItemType(HistoryLive::class.java, R.layout.homel_list_item) { item ->
            findViewById<ImageView>(R.id.iv_cover).loadUrlPlaceholder(item.cover, R.drawable.default_image)
            findViewById<TextView>(R.id.tv_name).text = item.name
            findViewById<TextView>(R.id.tv_desc).text = item.time
            setOnClickListener { VideoPlayerActivity.start(context, VideoInfo(item.videoId)) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vod_activity)
        // The title bar shows the lesson name passed to start.
        findViewById<TitleBarView>(R.id.titleBarView).setTitle(intent.getStringExtra(EXTRA_TITLE))
        findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            // A missing live id extra is read as 0, and the response replaces the list shown by
            // the adapter.
            adapter.submitList(CourseApiClient.getHistoryLiveDetail(intent.getIntExtra(EXTRA_LIVE_ID, 0)).data())
        }
    }

    /** 简介 page (VodIntroFragment): a tapped card plays, 下载 lists the videos for download. */
    fun playVideo(data: HistoryLive) = VideoPlayerActivity.start(this, VideoInfo(data.videoId))

    fun showDownload() {
        // Each video becomes one entry: the meal name as course id (blank when the extra is
        // absent), a one-element path holding the video name, the video url, and the name again as
        // title. For example, video "Unit 1" of meal "Spring" gives course "Spring", path ["Unit
        // 1"] and title "Unit 1".
        val items = adapter.currentList.map { DownloadListView.Item(intent.getStringExtra(EXTRA_MEAL_NAME).orEmpty(), listOf(it.name), it.url, it.name) }
        // The entries are copied into an ArrayList for createArguments. The fragment is added
        // rather than replaced over the content root, so the list stays underneath it, and each
        // call adds another fragment.
        supportFragmentManager.beginTransaction().add(android.R.id.content, DownloadFragment().apply { arguments = DownloadFragment.createArguments(ArrayList(items)) }).commit()
    }
}
