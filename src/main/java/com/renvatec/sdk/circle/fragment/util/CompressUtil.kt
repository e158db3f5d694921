package com.renvatec.sdk.circle.fragment.util

import android.content.Context
import android.graphics.BitmapFactory
import app.image.save
import java.io.File

/** Scales a picture down to at most [maxSide] px on its longer side for upload; a file that does not decode is sent as it is. */
object CompressUtil {
    private const val maxSide = 1280

    fun compress(context: Context, file: File): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sample = 1
        while (bounds.outWidth / sample > maxSide || bounds.outHeight / sample > maxSide) sample *= 2
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return file
        val dir = File(context.cacheDir, "compress").apply { mkdirs() }
        return bitmap.save(File(dir, "${System.currentTimeMillis()}_${file.nameWithoutExtension}.jpg"))
    }
}
