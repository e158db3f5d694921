/*
 * Reads and removes stored DownloadItem records, with the suspend methods moved onto the IO
 * dispatcher. Both list queries filter every item by its finished flag, then group by meal name
 * concatenated with the joined directory list, so getList returns one of the groups that
 * getDirectoryList produces.
 */
package app.download.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DownloadDB {

    suspend fun delete(info: DownloadItem) {
        withContext(Dispatchers.IO) {
            DownloadItem.delete(info)
        }
    }

    suspend fun getDirectoryList(isFinish: Boolean): ArrayList<ArrayList<DownloadItem>> {
        return withContext(Dispatchers.IO) {
            // Select
            var saveInfoList = DownloadItem.all()
                .filter { it.isFinish == isFinish }

            // Group by meal name and directory path
            val savePathMap = saveInfoList.groupBy { it.mealName + it.directoryList.joinToString() }

            // Set
            val returnable = ArrayList<ArrayList<DownloadItem>>()
            for (group in savePathMap) {
                returnable.add(ArrayList(group.value))
            }
            ArrayList(returnable)
        }
    }

    suspend fun getList(mealName: String, directoryList: ArrayList<String>, isFinish: Boolean): ArrayList<DownloadItem> {
        return withContext(Dispatchers.IO) {
            var saveInfoList = DownloadItem.all()
                .filter { it.isFinish == isFinish }

            // Group by meal name and directory path
            val savePathMap = saveInfoList
                .groupBy { it.mealName + it.directoryList.joinToString() }

            // Builds the key as in the grouping: mealName "a" with directories ["x","y"] gives
            // "ax, y"; no match yields an empty list.
            ArrayList(savePathMap[mealName + directoryList.joinToString()] ?: arrayListOf())
        }
    }

    /**
     * Not a suspend call, so it reads on the caller's thread; when no finished item matches, it
     * returns an empty string.
     */
    fun getFilePath(videoId: String): String {
        return DownloadItem.all()
            .firstOrNull { it.isFinish && it.videoId == videoId }?.file
            ?: ""
    }

    /**
     * The file argument is used only when no matching item exists.
     */
    fun findOrCreate(mealName: String, directoryList: List<String>, name: String, videoId: String, file: String): DownloadItem {
        return DownloadItem.find(mealName, directoryList, name, videoId)
            ?: DownloadItem.create(mealName, directoryList, name, videoId, file)
    }
}
