/*
 * Extracts a zip archive into a directory, and can later remove the files an extraction wrote by
 * walking the same entry list. Both public methods join each entry name onto unzipDir. They skip
 * any entry whose canonical path falls outside that directory. Exceptions are caught and printed,
 * so a failure partway leaves some entries handled and the rest untouched.
 */
package app.zip

import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.zip.ZipFile

object ZipHelper {


    /**
     * 删除文件夹
     */
    private fun deleteRecursive(file: File){
        if (file.isDirectory) {
            val fileArry = file.listFiles() ?: emptyArray<File>()
            if (fileArry.isNotEmpty()) {
                for (f in fileArry) {
                    deleteRecursive(f)
                }
            }
            file.delete()
        }
    }

    /**
     * 删除文件
     */
    fun deleteUnzipped(zipFile: File, unzipDir: File) {
        try {
            ZipFile(zipFile).use { zipFile ->
            for (entry in Collections.list(zipFile.entries())) {

                // For example, the entry "a/b.txt" with unzipDir /data/x gives /data/x/a/b.txt.
                val entryPath = unzipDir.path + "/" + entry.name
                // 跳过指向解压目录之外的条目
                if (!File(entryPath).canonicalPath.startsWith(unzipDir.canonicalPath + File.separator)) {
                    continue
                }
                // Only files are deleted, so directories from the archive stay behind even when
                // they are empty.
                if (!entry.isDirectory) {
                    File(entryPath).delete()
                }
            }
            }
        } catch (localException: Exception) {
            localException.printStackTrace()
        }

    }

    fun unzip(zipFile: File, unzipDir: File) {
        try {
            // The directory is created up front, so it exists even for an archive that has no
            // entries.
            unzipDir.mkdirs()
            ZipFile(zipFile).use { zipFile ->
            for (entry in Collections.list(zipFile.entries())) {

                val entryPath = unzipDir.path + "/" + entry.name
                // 跳过指向解压目录之外的条目
                if (!File(entryPath).canonicalPath.startsWith(unzipDir.canonicalPath + File.separator)) {
                    continue
                }
                if (entry.isDirectory) {
                    File(entryPath).mkdirs()
                } else {
                    // 保证该文件的父文件夹一定存在
                    val entryFile = File(entryPath)
                    entryFile.getParentFile()?.mkdirs()
                    // Opening the stream replaces any existing file at that path.
                    FileOutputStream(entryFile).use { out ->
                    zipFile.getInputStream(entry).use { `in` ->
                    val buffer = ByteArray(1024)
                    while (true) {
                        val size = `in`.read(buffer)
                        // read returns -1 at the end of the entry, which ends the copy loop.
                        if (size <= 0) {
                            break
                        }
                        out.write(buffer, 0, size)
                    }
                    }
                    }
                }
            }
            }
        } catch (localException: Exception) {
            localException.printStackTrace()
        }

    }
}
