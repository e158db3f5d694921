package app.bitmap

import android.graphics.Bitmap
import java.io.File
import java.io.FileNotFoundException

/** 将 [Bitmap] 保存到 [file] */
@Throws(FileNotFoundException::class)
fun Bitmap.saveTo(file: File): File = BitmapWriter.write(file, this)
