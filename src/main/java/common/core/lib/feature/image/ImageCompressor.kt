package common.core.lib.feature.image

import android.content.Context
import android.graphics.BitmapFactory
import app.image.BitmapFileSaver
import java.io.File

/** Picture compression before upload. */
object ImageCompressor {

    /** Re-encodes [file] as a JPEG in the cache folder, scaled down to at most 1280 px; a file that is no picture is returned as it is. */
    fun compress(context: Context, file: File): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return file
        return BitmapFileSaver.compressJpeg(File(context.cacheDir, "compress_${file.nameWithoutExtension}.jpg"), bitmap)
    }
}
