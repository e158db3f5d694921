package app.image

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

object ImageLoad {
    /**
     * 在IO线程中将图片下载为文件，失败时抛出IllegalStateException
     */
    suspend fun loadImage(
        context: Context,
        url: String,
    ): File {
        return coroutineScope {
            async(Dispatchers.IO) {
                try {
                    // get() blocks until the file is ready, so it runs on the IO dispatcher.
                    f.d.a.d.D(context).B().q(url).H1().get()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The original exception is only printed; callers get this message without a
                    // cause.
                    throw IllegalStateException("图片加载失败")
                }
            }
        }.await()
    }

    /**
     * 加载失败时返回null
     */
    suspend fun getFileBySuspend(context: Context, imageUrl: String): File? {
        return try {
            loadImage(context, imageUrl)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
