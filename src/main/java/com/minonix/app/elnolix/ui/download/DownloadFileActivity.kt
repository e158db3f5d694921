/*
 * Shows a list of download entries picked by the name, directory list and finished flag passed in
 * the starting Intent, and lets the user play, resume, retry or delete them. loadData queries
 * DownloadDB and submits the result to the SimpleAdapter, whose binder draws each row from its
 * DownloadItem and the activity's edit state. selectIndex holds adapter positions chosen in edit
 * mode, and select-all, delete and leaving edit mode all read or clear it. Progress updates come
 * from DownloadManager.liveDownloads, which refreshes only the rows whose id matches the emitted
 * item.
 */
package com.minonix.app.elnolix.ui.download

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.format.Formatter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.download.DownloadManager
import app.download.db.DownloadDB
import app.download.db.DownloadItem
import app.image.loadUrlPlaceholder
import app.log.info
import app.player.VideoInfo
import app.tree.SimpleAdapter
import app.ui.base.BaseActivity
import app.util.dimen.DensityConverter as DimenUtil
import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R
import com.minonix.app.elnolix.player.video.VideoPlayerActivity
import com.minonix.app.elnolix.view.NetworkStateView

class DownloadFileActivity : BaseActivity() {
    /**
     * The three extras are read lazily on first use, so intent must be set by then; missing extras
     * fall back to an empty name, an empty list and false.
     */
    private val mealName by lazy { intent.getStringExtra(MEAL_NAME_EXTRA).orEmpty() }
    private val directoryList by lazy { intent.getStringArrayListExtra(DIRECTORY_LIST_EXTRA) ?: arrayListOf() }
    private val isFinish by lazy { intent.getBooleanExtra(IS_FINISH_EXTRA, false) }

    /**
     * Binds one row: it fills the views from the item, then shows either progress or final size
     * depending on isFinished, and in edit mode a selection icon keyed by the row's position.
     */
    private val adapter = SimpleAdapter<DownloadItem>().addHolderItemType(DownloadItem::class.java,
        R.layout.download_file_activity_list_item
    ) { item, holder -> val position = holder.layoutPosition
        val itemView = this
        item.file.toString().info("DownloadFileActivity")
        val iv_image: RoundedImageView = itemView.findViewById(R.id.iv_image)
        iv_image.loadUrlPlaceholder(item.coverUrl, R.drawable.default_image)
        val tv_directory: TextView = itemView.findViewById(R.id.tv_directory)
        tv_directory.text = item.directories.joinToString(" ")
        val tv_fileName: TextView = itemView.findViewById(R.id.tv_fileName)
        tv_fileName.text = item.fileName
        val downloadedSize = item.downloadedSize
        val totalSize = item.totalSize
        val tv_progress: TextView = itemView.findViewById(R.id.tv_progress)
        // When both sizes are equal only the total is shown, otherwise "downloaded / total", both
        // formatted by formatSize.
        tv_progress.text = if (downloadedSize == totalSize) {
            formatSize(totalSize)
        } else {
            "${formatSize(downloadedSize)} / ${formatSize(totalSize)}"
        }
        val tv_state: TextView = itemView.findViewById(R.id.tv_state)
        tv_state.text = if (item.isPaused) "已暂停" else "下载中"
        val btn_state: TextView = itemView.findViewById(R.id.btn_state)
        btn_state.text = if (item.isPaused) "继续"
        else "${if (totalSize <= 0L) 0L else downloadedSize * 100 / totalSize}%"
        // Finished rows show only the size line. Both branches set every visibility, so a recycled
        // view never keeps a previous row's state.
        if (item.isFinished) {
            itemView.findViewById<TextView>(R.id.tv_size).text = formatSize(totalSize)
            tv_state.isVisible = false
            btn_state.isVisible = false
            tv_progress.isVisible = false
        } else {
            itemView.findViewById<TextView>(R.id.tv_size).text = ""
            tv_state.isVisible = true
            btn_state.isVisible = true
            tv_progress.isVisible = true
        }
        if (isEdit) {
            itemView.findViewById<ImageView>(R.id.iv_option).run {
                isVisible = true
                setImageResource(
                    if (selectIndex.contains(position)) {
                        R.drawable.download_file_activity_list_item_select_1
                    } else {
                        R.drawable.download_file_activity_list_item_select_0
                    }
                )
            }
        } else {
            itemView.findViewById<ImageView>(R.id.iv_option).isVisible = false
        }
        itemView.setOnClickListener {
            // The position is read again at click time because the one captured at bind can be out
            // of date once rows move.
            val position = holder.layoutPosition
            if (isEdit) {
                if (selectIndex.contains(position)) {
                    selectIndex.remove(position)
                } else {
                    selectIndex.add(position)
                }
                // Only the clicked row is rebound, so its selection icon flips without redrawing
                // the list.
                this@DownloadFileActivity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemChanged(position)
            } else {
                if (item.isFinished) {
                    VideoPlayerActivity.start(this@DownloadFileActivity, VideoInfo(item.url))
                } else {
                    // A paused item restarts through startDownload inside runWithNetworkCheck. An
                    // active item is retried only if it is failed or stopped; any other click on
                    // an unfinished row does nothing.
                    if (item.isPaused) {
                        DownloadManager.runWithNetworkCheck(this@DownloadFileActivity) {
                            DownloadManager.startDownload(
                                item.mealId,
                                item.directories,
                                item.fileName,
                                item.url
                            )
                        }
                    } else {
                        if (item.isFailed || item.isStopped) {
                            DownloadManager.retry(item)
                        }
                    }
                }
            }
        }
    }
    /**
     * Draws a thin divider at the top of every visible row except adapter position 0. It is inset
     * 16dp from both edges and half of 1dp tall. Rows with no adapter position also return a value
     * below 1 and are skipped.
     */
    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        private val paint = Paint().apply {
            color = 0xffEEEEEE.toInt()
        }
        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(canvas, parent, state)
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                if (parent.getChildAdapterPosition(child) > 0) {
                    canvas.drawRect(
                        DimenUtil.dp2px(this@DownloadFileActivity, 16).toFloat(),
                        child.top.toFloat(),
                        child.width - DimenUtil.dp2px(this@DownloadFileActivity, 16).toFloat(),
                        child.top + DimenUtil.dp2px(this@DownloadFileActivity, 1) / 2f,
                        paint
                    )
                }
            }
        }
    }
    /**
     * Built once on first show; confirming calls deleteAll, and the negative button only
     * dismisses.
     */
    private val deleteDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setMessage("确定删除吗？")
            .setPositiveButton("删除") { dialog, which -> deleteAll() }
            .setNegativeButton("取消", null)
            .create()
    }
    /**
     * Positions in adapter.currentList, not item ids. deleteAll depends on them still matching the
     * current list.
     */
    private val selectIndex = hashSetOf<Int>()//选中的下标
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.download_file_activity)
        findViewById<TextView>(R.id.btn_edit).setOnClickListener {
            setEditMode(!isEdit)
        }
        // Acts as a toggle on emptiness: with no rows selected it selects every position, but with
        // any selection, even a partial one, it clears all of them.
        findViewById<LinearLayout>(R.id.btn_selectAll).setOnClickListener {
            if (selectIndex.isEmpty()) {
                selectIndex.addAll((0 until adapter.currentList.size).toList())
            } else {
                selectIndex.clear()
            }
            findViewById<ImageView>(R.id.iv_selectAll).setImageResource(
                if (selectIndex.isEmpty()) {
                    R.drawable.download_file_activity_list_item_select_0
                } else {
                    R.drawable.download_file_activity_list_item_select_1
                }
            )
            adapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            // The confirmation only opens when at least one row is selected.
            if (selectIndex.isNotEmpty()) {
                deleteDialog.show()
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@DownloadFileActivity)
            addItemDecoration(itemDecoration)
            adapter = this@DownloadFileActivity.adapter
        }
        loadData()
    }

    /**
     * Turns the selected positions into items before anything changes the list, deletes them
     * through DownloadManager, clears the selection and reloads, all inside the loading runner.
     */
    private fun deleteAll() = loadingProgress.runWithLoading(this) {
        val deleteList = selectIndex.map { index ->
            adapter.currentList[index]
        }
        DownloadManager.deleteItems(deleteList)
        selectIndex.clear()
        loadData()
    }

    private var isEdit = false
    /**
     * The only place isEdit changes; the field has to be set before updateEditState, because the
     * adapter reads isEdit when it rebinds.
     */
    private fun setEditMode(isEdit: Boolean) {
        this.isEdit = isEdit
        updateEditState(isEdit)
    }

    private fun updateEditState(isEdit: Boolean) {
        if (isEdit) {
            findViewById<FrameLayout>(R.id.v_edit).isVisible = true
            findViewById<TextView>(R.id.btn_edit).text = "取消"
        } else {
            findViewById<FrameLayout>(R.id.v_edit).isVisible = false
            findViewById<TextView>(R.id.btn_edit).text = "编辑"
            // Leaving edit mode drops the whole selection and resets the select-all icon, so a
            // later edit session starts empty.
            selectIndex.clear()
            findViewById<ImageView>(R.id.iv_selectAll).setImageResource(
                R.drawable.download_file_activity_list_item_select_0
            )
        }
        // A full rebind is needed because every row's selection icon depends on isEdit.
        adapter.notifyDataSetChanged()
    }

    private fun formatSize(size: Long): String {
        // Formats the byte count with the platform's file-size formatter for this context.
        return Formatter.formatFileSize(this, size)
    }

    /**
     * Runs the database query through the NetworkStateView's launch and hands the result to
     * submitList. Selection positions are not remapped here, which is why deleteAll clears them
     * before reloading.
     */
    private fun loadData() = findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
        val downloadList = DownloadDB.getList(
            mealName, directoryList, isFinish
        )
        adapter.submitList(downloadList)
    }

    /**
     * Registered in init with the activity as lifecycle owner. For each emitted item, every list
     * row with the same id is rebound; an item not in the list causes no redraw.
     */
    init {
        DownloadManager.liveDownloads().observe(this) { item ->
            adapter.currentList.forEachIndexed { index, downloadItem ->
                if (downloadItem.id == item.id) {
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    companion object {
        private const val MEAL_NAME_EXTRA = "intent_mealName"
        private const val DIRECTORY_LIST_EXTRA = "intent_directoryList"
        private const val IS_FINISH_EXTRA = "intent_isFinish"

        /**
         * Packs the three filters under the private extra keys and starts the screen from the
         * given context.
         */
        fun start(
            context: Context,
            mealName: String,
            directoryList: ArrayList<String>,
            isFinish: Boolean,
        ) {
            Intent(context, DownloadFileActivity::class.java).run {
                putExtra(MEAL_NAME_EXTRA, mealName)
                putStringArrayListExtra(DIRECTORY_LIST_EXTRA, directoryList)
                putExtra(IS_FINISH_EXTRA, isFinish)
                context.startActivity(this)
            }
        }
    }
}
