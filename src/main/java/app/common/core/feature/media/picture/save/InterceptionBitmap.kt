package app.common.core.feature.media.picture.save

import android.content.Context
import android.provider.MediaStore
import com.bumptech.glide.Glide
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
}
