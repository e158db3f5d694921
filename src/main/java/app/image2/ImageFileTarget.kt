package app.image2

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * Links a Glide download to a coroutine. The continuation resumes with the file on success, or
 * with an exception on failure.
 */
class ImageFileTarget(private val continuation: CancellableContinuation<File>) : CustomTarget<File>() {
    override fun onLoadStarted(placeholder: Drawable?) {
        super.onLoadStarted(placeholder)
    }
    
    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        continuation.resumeWithException(Exception("图片加载失败"))
    }
    
    /**
     * A clear never resumes the continuation; cancellation is handled in ImageLoader.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    
    }
    
    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        continuation.resume(resource)
    }
}
