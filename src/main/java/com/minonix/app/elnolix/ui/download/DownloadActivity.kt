/*
 * Lists the finished download groups first and the unfinished ones after, one row per list that
 * DownloadDB.getDirectoryList returns. The list is reloaded each time the screen resumes. A row
 * shows its first item's meal name and directories with a count, and it opens DownloadFileActivity
 * for that path and finish flag.
 */
package com.minonix.app.elnolix.ui.download

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.db.DownloadDB
import app.download.db.DownloadItem
import app.tree.SimpleAdapter
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.elnolix.view.NetworkStateView
import com.privelix.view.TitleBarView

/** 我的下载: downloads grouped by meal and directory, finished ones first; a group opens its files. */
class DownloadActivity : BaseActivity() {

    /**
     * One list from DownloadDB, with a flag saying whether it came from the finished query.
     */
    private class Group(val items: ArrayList<DownloadItem>, val isFinish: Boolean)

    private val adapter = SimpleAdapter<Group>().addItemType(Group::class.java, R.layout.download_activity_list_item) { group ->
        val first = group.items.first()
        /**
         * The meal comes first and then each directory, all joined by spaces: meal "A" with
         * directories ["B", "C"] reads "A B C".
         */
        findViewById<TextView>(R.id.tv_name).text = (listOf(first.mealName) + first.directoryList).joinToString(" ")
        findViewById<TextView>(R.id.tv_state).text = if (group.isFinish) "已下载${group.items.size}个" else "下载中${group.items.size}个"
        setOnClickListener { DownloadFileActivity.start(context, first.mealName, ArrayList(first.directoryList), group.isFinish) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.download_activity)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("我的下载")
        findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, so it reflects downloads that changed while another
        // screen was open.
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            adapter.submitList(DownloadDB.getDirectoryList(true).map { Group(it, true) } + DownloadDB.getDirectoryList(false).map { Group(it, false) })
        }
    }
}
