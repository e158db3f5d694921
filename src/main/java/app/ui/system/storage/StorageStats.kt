package app.ui.system.storage

import android.os.Environment
import android.os.StatFs

/** Size and free space of the storage that holds the app's data. */
object StorageStats {
    fun getTotalSize(): Long = StatFs(Environment.getDataDirectory().path).totalBytes

    fun getFreeSize(): Long = StatFs(Environment.getDataDirectory().path).availableBytes
}
