/*
 * Shows a list of downloadable items passed in through the fragment arguments and lets the user
 * queue one item or all of them with DownloadManager once permission is granted. lazyLoadData
 * loads the list into DownloadListView, then fills in the storage text and a badge counting the
 * listed items that are already added. Each add path refreshes that badge afterwards. The
 * open-download button starts DownloadActivity and then reuses the close button, which removes the
 * fragment.
 */
package app.learn.directory

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.BaseFragment
import app.ui.download.DownloadManager
import app.ui.system.storage.StorageStats
import com.minonix.app.R
import com.minonix.app.elnolix.ui.download.DownloadActivity
import com.minonix.app.elnolix.ui.learn.live.vod.DownloadListView

class DownloadFragment : BaseFragment() {
    companion object {
        private const val DOWNLOAD_LIST_KEY = "key_downloadList"

        /**
         * The list is stored as Serializable under the same key that downloadList reads, so this
         * bundle must be set as the fragment's arguments.
         */
        fun createArguments(downloadList: ArrayList<DownloadListView.Item>): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(DOWNLOAD_LIST_KEY, downloadList)
            return bundle
        }
    }

    /**
     * Lazy, so the arguments are read only on first access in lazyLoadData; if the key is absent
     * the cast to a non-null list throws.
     */
    private val downloadList: ArrayList<DownloadListView.Item>
            by lazy { arguments?.getSerializable(DOWNLOAD_LIST_KEY) as ArrayList<DownloadListView.Item> }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.learn_live_vod_activity_download_fragment, container, false)
    }

    override fun initView() {
        val view = requireView()
        view.findViewById<ImageView>(R.id.btn_closeDownload).setOnClickListener {
            requireFragmentManager().beginTransaction().remove(this).commit()
        }
        // The item is added only inside the permission callback, and the badge is then recounted
        // over the whole list.
        view.findViewById<DownloadListView>(R.id.downloadListView).setDownloadItem {
            DownloadManager.requestPermission(requireContext()) {
                DownloadManager.addDownload(it.courseId, it.lessonId, it.videoUrl, it.title)
                requireView().refreshBadge()
            }
        }
        view.findViewById<TextView>(R.id.btn_downloadAll).setOnClickListener {
            DownloadManager.requestPermission(requireContext()) {
                // Adds every item the list view currently holds, then redraws the rows and
                // recounts the badge.
                view.findViewById<DownloadListView>(R.id.downloadListView).data.forEach {
                    DownloadManager.addDownload(it.courseId, it.lessonId, it.videoUrl, it.title)
                }
                view.findViewById<DownloadListView>(R.id.downloadListView).adapter?.notifyDataSetChanged()
                requireView().refreshBadge()
            }
        }
        view.findViewById<ConstraintLayout>(R.id.btn_openDownload).setOnClickListener {
            startActivity(Intent(requireContext(), DownloadActivity::class.java))
            // Triggers the close button so the fragment is removed the same way after the activity
            // starts.
            requireView().findViewById<ImageView>(R.id.btn_closeDownload).callOnClick()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun lazyLoadData() {
        requireView().let {
            // The data must be set before refreshBadge, because the badge counts the view's data.
            it.findViewById<DownloadListView>(R.id.downloadListView).data = downloadList
            it.updateStorageText()
            it.refreshBadge()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun View.updateStorageText() {
        val totalSize = StorageStats.getTotalSize()
        val freeSize = StorageStats.getFreeSize()

        val tvDiskSize = findViewById<TextView>(R.id.tv_diskSize)
        // For example, 64 GB total with 20 GB free gives 44 GB used.
        val usedSpace = totalSize - freeSize

        tvDiskSize.text = "已使用${formatSize(usedSpace)}，可用空间${formatSize(freeSize)}"
    }

    private fun formatSize(size: Long): String {
        // formatFileSize turns a byte count into a readable size with a unit such as MB.
        return Formatter.formatFileSize(requireContext(), size)
    }

    // Shows how many of the listed items the download manager already holds.
    private fun View.refreshBadge() {
        // Counts the items for which isDownloadAdded is true; 3 of 5 added shows "3", and a count
        // of zero hides the badge.
        var downloadedCount = 0

        findViewById<DownloadListView>(R.id.downloadListView).data.forEach {
            if (DownloadManager.isDownloadAdded(it.courseId, it.lessonId, it.videoUrl, it.title)) downloadedCount++
        }

        if (downloadedCount > 0) {
            findViewById<TextView>(R.id.tv_downloadNum).apply {
                visibility = View.VISIBLE
                text = downloadedCount.toString()
            }
        } else {
            findViewById<TextView>(R.id.tv_downloadNum).visibility = View.GONE
        }
    }
}
