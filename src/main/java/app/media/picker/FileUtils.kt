package app.media.picker

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileUtils {

    fun copyFile(fromFile: File, toFile: File) {
        //if toFile not exist, create new file.
        FileInputStream(fromFile).use { input ->
            FileOutputStream(toFile).use { output ->
                val buffer = ByteArray(1024)
                var count: Int
                // read returns -1 at end of stream. Only the count bytes actually read are written, so a short
                // final chunk is copied exactly.
                while (input.read(buffer).also { count = it } != -1) {
                    output.write(buffer, 0, count)
                }
            }
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. Stops and
     * returns false at the first entry that cannot be deleted.
     */
    fun deleteRecursively(dir: File): Boolean {
        if (dir.isDirectory) {
            val children = dir.list() ?: return false
            for (i in children.indices) {
                val success = deleteRecursively(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir.delete()
    }

}
