/*
 * Bitmap extension that delegates JPEG saving to BitmapFileSaver, returning the given file.
 */
package app.image

import android.graphics.Bitmap
import java.io.File

/**
 * 将Bitmap以JPEG格式保存到指定文件
 */
fun Bitmap.save(
    file: File
): File {
    return BitmapFileSaver.compressJpeg(file, this)
}
