package app.common.cache

import java.io.File

/** Measures and empties the app's cache folders. */
object CacheManager {
    fun size(dirs: List<File>): Long = dirs.sumOf { dir -> dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() } }

    fun clear(dirs: List<File>) = dirs.forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
}
