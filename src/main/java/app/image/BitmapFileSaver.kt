package app.image

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object BitmapFileSaver {
    /**
     * 将Bitmap压缩为JPEG文件并保存到指定路径
     * @param file 目标文件（需提前确保路径可写）
     * @param bitmap 待保存的Bitmap对象
     * @return 输入文件
     */
    fun compressJpeg(file: File, bitmap: Bitmap): File {
        // use closes the stream even if compress throws; quality 100 is JPEG's highest setting.
        FileOutputStream(file).use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        }
        return file
    }
}
