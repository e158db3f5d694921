/*
 * Wraps one SDK Downloader for a single DownloadItem and keeps that item in step with the SDK. The
 * listener turns status codes, progress, cancel and error callbacks into changes to the item's
 * state, sizes, path or cover. After each change it passes the same item object to
 * onDownloadListener. When the download finishes, the temporary file is renamed to the extension
 * reported through getFormat, and once progress passes 20% a frame is taken as the cover. start()
 * queues and begins the download, and pause() stops it; further state changes arrive through the
 * callbacks.
 */
package app.download.video

import android.media.MediaMetadataRetriever
import app.main.AppContext
import app.image.save as saveTo
import app.download.DownloadState
import app.download.db.DownloadItem
import com.bokecc.sdk.mobile.download.DownloadListener
import com.bokecc.sdk.mobile.download.Downloader
import com.bokecc.sdk.mobile.exception.HuodeException
import java.io.File

class VideoDownloadTask(val downloadInfo: DownloadItem, private val onDownloadListener: (DownloadItem) -> Unit) {

    private val tmpFile = downloadInfo.getPath().let(::File)
    private val videoId = downloadInfo.getVideoId()
    /**
     * Default extension until the SDK reports one through getFormat; it is used only when renaming
     * the finished file.
     */
    private var format = ".mp4"

    private val downloadListener = object : DownloadListener {
        override fun getFormat(format: String?) {
            this@VideoDownloadTask.format = format ?: ".mp4"
        }

        override fun handleCancel(id: String?) {
            // Callbacks for any other video id are ignored.
            if (videoId != id) {
                return
            }

            // A cancel is recorded as pause; there is no separate cancelled state.
            downloadInfo.setState(DownloadState.pause)
            onDownloadListener(downloadInfo)
        }

        override fun handleException(exception: HuodeException?, status: Int) {
            // 回调不带视频ID，此判断恒为相等
            if (videoId != videoId) {
                return
            }

            downloadInfo.setState(DownloadState.pause)
            onDownloadListener(downloadInfo)
        }

        override fun handleProcess(current: Long, total: Long, id: String?) {
            if (videoId != id) {
                return
            }

            downloadInfo.setCurrentSize(current)
            downloadInfo.setTotalSize(total)

            // 进度超过20% 且 封面为空 则 提取视频的第一帧作为封面
            if (current * 100 / total > 20 && downloadInfo.getCoverPath().isEmpty()) {
                val path = extractFrame(downloadInfo.getPath())?.path
                if (!path.isNullOrEmpty()) {
                    downloadInfo.setCoverPath(path!!)
                }
            }

            onDownloadListener(downloadInfo)
        }

        override fun handleStatus(id: String?, status: Int) {

            if (videoId != id) {
                return
            }

            // Unknown codes map to null, so no state is set and no callback is sent.
            val downloadState = when (status) {
                100 -> DownloadState.wait
                200 -> DownloadState.start
                300 -> DownloadState.pause
                400 -> DownloadState.finish
                else -> null
            }

            if (downloadState != null) {

                if (downloadState == DownloadState.finish) {
                    // 下载完成后修改文件后缀名并刷新路径
                    if (tmpFile.exists()) {
                        // For example, /x/123.tmp with format .mp4 becomes /x/123.mp4. A path with
                        // no dot keeps its full text and has the format appended.
                        val fileTo = File(downloadInfo.getPath().substringBeforeLast(".") + format)
                        tmpFile.renameTo(fileTo)
                        downloadInfo.setPath(fileTo.path)
                    }
                }

                downloadInfo.setState(downloadState)
                onDownloadListener(downloadInfo)
            }
        }
    }

    /**
     * Reads a frame from the partly downloaded file and saves it under filesDir/CCVideoFrame,
     * named by video id. Returns saveTo's result, or null when no frame is available or any step
     * throws.
     */
    private fun extractFrame(videoPath: String): File? {

        return try {
            val coverFile = File(AppContext.getAppContext().filesDir, "/CCVideoFrame/" + downloadInfo.getVideoId() + ".jpg")
            coverFile.parentFile?.mkdirs()

            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(videoPath)
                val bitmap = mmr.frameAtTime

                bitmap?.saveTo(coverFile)
            } finally {
                // The retriever is released in finally, so it is freed even when setDataSource or
                // the frame read throws.
                mmr.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Writes to tmpFile, the item's path at construction time; the finish handler renames that
     * file.
     */
    private val downloader = Downloader(tmpFile, videoId,
            "YOUR_CC_USER_ID",
            "YOUR_CC_API_KEY",
            null)

    /**
     * Must stay below the downloader declaration, because property initializers and init blocks
     * run in declaration order.
     */
    init {
        downloader.setReconnectLimit(3)
        downloader.setDownloadListener(downloadListener)
    }

    fun pause() {
        downloader.pause()
    }

    fun start() {
        // Reports wait before the SDK starts, so the listener sees the queued state ahead of any
        // SDK status callback.
        downloadInfo.setState(DownloadState.wait)
        onDownloadListener(downloadInfo)

        downloader.start()
    }
}
