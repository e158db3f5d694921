package app.ui.circle.fragment

import android.content.Context
import android.media.MediaScannerConnection
import com.minonix.app.App
import java.io.File

/** Files the circle screens create (camera photos), kept in the app's pictures folder. */
class FileManager private constructor() {
    companion object {
        val instance by lazy { FileManager() }
    }

    fun createFile(extension: String): File {
        val context = App.getContext()
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "circle").apply { mkdirs() }
        return File(dir, "${System.currentTimeMillis()}.$extension")
    }

    /** Lets the gallery list the file. */
    fun saveToGallery(file: File, context: Context) {
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
    }
}
