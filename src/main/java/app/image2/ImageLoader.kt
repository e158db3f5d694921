/*
 * Wraps a Glide download-only request in a coroutine that resumes with the cached file or with the
 * target's failure.
 */
package app.image2

import android.content.Context
import com.bumptech.glide.Glide
import java.io.File
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 协程加载图片
 */
object ImageLoader {
    
    suspend fun loadImageFile(context: Context, imageUrl: String): File = suspendCancellableCoroutine { ctn ->
        val target = ImageFileTarget(ctn)
        Glide.with(context).downloadOnly().load(imageUrl).into(target)
        // Cancelling the coroutine clears the target, which stops the Glide request.
        ctn.invokeOnCancellation {
            Glide.with(context).clear(target)
        }
    }
    
}
