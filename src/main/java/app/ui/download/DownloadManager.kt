/*
 * Manages video downloads. startDownload finds or creates a database record for the video, with a
 * file under the app's "video" folder. Unless the record is finished, retry then starts a task for
 * it. Tasks are kept by the item's file path, so retrying the same path restarts the existing task
 * instead of making a new one. Each task's updates are saved and posted to the one LiveData that
 * liveDownloads returns. deleteItems pauses and forgets the task, then removes the file and the
 * record.
 */
package app.ui.download

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.download.db.DownloadDB
import app.download.db.DownloadItem
import app.download.video.VideoDownloadTask
import app.network.NetworkMonitor
import java.io.File

/** Video downloads: one task per item, progress reported through liveDownloads(). */
object DownloadManager {
    private val live = MutableLiveData<DownloadItem>()
    private val tasks = HashMap<String, VideoDownloadTask>()

    fun liveDownloads(): LiveData<DownloadItem> = live

    // Videos go to the app's own files directory, which needs no permission.
    fun requestPermission(context: Context, onGranted: () -> Unit) = onGranted()

    fun addDownload(mealName: String, directories: List<String>, videoId: String, name: String) =
        startDownload(mealName, directories, name, videoId)

    fun isDownloadAdded(mealName: String, directories: List<String>, videoId: String, name: String) =
        DownloadItem.find(mealName, directories, name, videoId) != null

    fun startDownload(mealName: String, directories: List<String>, name: String, videoId: String) {
        // mkdirs makes sure the folder exists before the .tmp path below is built. It does nothing
        // if the folder is already there.
        val dir = File(app.main.AppContext.getAppContext().filesDir, "video").apply { mkdirs() }
        val item = DownloadDB.findOrCreate(mealName, directories, name, videoId, File(dir, "$videoId.tmp").path)
        if (!item.isFinish) retry(item)
    }

    fun retry(item: DownloadItem) {
        // getOrPut is keyed by path, so the callback that saves and posts progress is attached
        // only once per file.
        tasks.getOrPut(item.path) {
            VideoDownloadTask(item) {
                DownloadItem.save(it)
                // postValue can be called off the main thread. When several values arrive before
                // delivery, observers see only the latest.
                live.postValue(it)
            }
        }.start()
    }

    fun runWithNetworkCheck(activity: Activity, block: () -> Unit) {
        // On mobile data the user is asked first, and block runs only if they tap 下载. On any other
        // network type it runs at once.
        if (NetworkMonitor.currentType(activity) == NetworkMonitor.NetworkType.mobile) {
            AlertDialog.Builder(activity).setMessage("当前非wifi网络是否下载？")
                .setPositiveButton("下载") { _, _ -> block() }
                .setNegativeButton("取消", null).show()
        } else {
            block()
        }
    }

    suspend fun deleteItems(list: List<DownloadItem>) {
        list.forEach {
            tasks.remove(it.path)?.pause()
            File(it.path).delete()
            DownloadDB.delete(it)
        }
    }
}
