/*
 * Downloads an image URL to a local file through Glide on the IO dispatcher, and loadSourceOrNull
 * wraps loadSource so that a failure becomes null.
 */
package app.image

import android.content.Context
import com.bumptech.glide.Glide
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

object ImageLoad {
    /**
     * 在IO线程中将图片下载为文件，失败时抛出IllegalStateException
     */
    suspend fun loadSource(
        context: Context,
        url: String,
    ): File {
        return coroutineScope {
            // The blocking Glide get() runs on Dispatchers.IO, so the caller's thread is not held
            // while it waits.
            async(Dispatchers.IO) {
                try {
                    Glide.with(context).downloadOnly().load(url).submit().get()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The original exception is printed, then replaced, so download errors reach
                    // callers as IllegalStateException.
                    throw IllegalStateException("图片加载失败")
                }
            }
        }.await()
    }

    /**
     * 加载失败时返回null
     */
    suspend fun loadSourceOrNull(context: Context, imageUrl: String): File? {
        return try {
            loadSource(context, imageUrl)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
