package com.minonix.app.elnolix.ui.learn.live.vod

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tree.SimpleAdapter
import app.ui.download.DownloadManager
import com.minonix.app.R
import java.io.Serializable

/** The videos of a lesson that can be downloaded; a tap on a row asks for its download. */
class DownloadListView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /** courseId: the meal's name, lessonId: the directory path, videoUrl: the video id, title: the file name. */
    class Item(val courseId: String, val lessonId: List<String>, val videoUrl: String, val title: String) : Serializable

    private var downloadItem: (Item) -> Unit = {}

    private val listAdapter = SimpleAdapter<Item>().addItemType(Item::class.java, R.layout.learn_live_vod_activity_download_list_item) { item ->
        findViewById<TextView>(R.id.tv_title).text = item.title
        val added = DownloadManager.isDownloadAdded(item.courseId, item.lessonId, item.videoUrl, item.title)
        findViewById<TextView>(R.id.tv_state).text = if (added) "已添加" else "下载"
        setOnClickListener {
            if (!DownloadManager.isDownloadAdded(item.courseId, item.lessonId, item.videoUrl, item.title)) {
                downloadItem(item)
                this@DownloadListView.adapter?.notifyDataSetChanged()
            }
        }
    }

    var data: List<Item>
        get() = listAdapter.currentList
        set(value) = listAdapter.submitList(value)

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = listAdapter
    }

    fun setDownloadItem(block: (Item) -> Unit) {
        downloadItem = block
    }
}
