package app.common.core.feature.media.picture.save

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.MediaStore
import android.view.ViewGroup
import com.bumptech.glide.Glide
import java.io.File
import kotlin.concurrent.thread

object InterceptionBitmap {
    /**
     * Downloads the image at url and adds it to the gallery under fileName; true when it was saved.
     */
    fun savePicture(url: String, fileName: String, context: Context): Boolean {
        var saved = false
        thread {
            saved = runCatching {
                val bitmap = Glide.with(context.applicationContext).asBitmap().load(url).submit().get()
                MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, fileName, null) != null
            }.getOrDefault(false)
        }.join()
        return saved
    }

    /** Draws the scroll view's whole content (not only the visible part) and saves it as fileName in the cache. */
    fun getScrollViewBitmap(scrollView: ViewGroup, fileName: String): File {
        val content = scrollView.getChildAt(0)
        val bitmap = Bitmap.createBitmap(content.width.coerceAtLeast(1), content.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        content.draw(Canvas(bitmap))
        val file = File(scrollView.context.externalCacheDir ?: scrollView.context.cacheDir, fileName)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
