package app.image2

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException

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
     * A clear never resumes the continuation: Glide also clears on the host's stop and starts the
     * load again on its start. Cancellation is handled in ImageLoader.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    
    }

    /**
     * The host is destroyed and Glide will not start the load again, so a waiting caller ends with a
     * CancellationException (resumed, not cancelled, so ImageLoader's handler does not run).
     */
    override fun onDestroy() {
        if (continuation.isActive) continuation.resumeWithException(CancellationException("图片加载已取消"))
    }
    
    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        continuation.resume(resource)
    }
}
