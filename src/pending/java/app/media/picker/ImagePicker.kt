/*
 * Lets the user pick an image from the gallery or the camera, crops it through CropImageActivity,
 * then scales and JPEG-compresses it into a new cache file handed to the callback.
 * showPickerDialog stores the crop ratio and opens a two-item dialog that launches the chosen
 * intent. The host activity must forward its onActivityResult calls here, because each step's
 * result arrives there by request code. Both sources end up in tempFile, whose path goes to the
 * crop screen. The cropped file is then decoded, resized and delivered.
 */
package app.media.picker

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.ui.listeners.AppConfig
import com.minonix.app.ui.circle.fragment.circlefragment.create.CropImageActivity
import java.io.File
import java.io.FileOutputStream

class ImagePicker(activity: Activity, imageCallBack: (File) -> Unit) {
    private val activity: Activity
    /**
     * Set on each showPickerDialog call and passed to the crop screen for both sources; showPicker
     * sets both to 0.
     */
    private var ratioX: Int = 0
    private var ratioY: Int = 0
    private val imageCallBack: (File) -> Unit

    /**
     * These three codes tell onActivityResult which step has just finished.
     */
    private val requestCodePhoto = 0x1
    private val requestCodeCamera = 0x2
    private val requestCodeClip = 0x3 //裁剪

    private val permissionUtil by lazy { PermissionHelper(activity) }
    private val cameraPermissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private val photoPermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * One file is shared by camera output and the re-encoded gallery image before cropping.
     * Deleting it before the camera opens keeps leftover content from being read.
     */
    private val tempFile by lazy {
        // A leading slash in the child name still resolves under the parent directory.
        val f = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/SelectImage/temp")
        f.parentFile.mkdirs()
        return@lazy f
    }

    init {
        this.activity = activity
        this.imageCallBack = imageCallBack
    }


    private fun openCamera() {
        // The camera opens only when hasPermissions reports true; this method asks for no
        // permissions itself.
        if (permissionUtil.hasPermissions(cameraPermissions)) {
            tempFile.delete()
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws.
            val uri = FileProvider.getUriForFile(activity, AppConfig.packageId() + ".fileProvider", tempFile);
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, uri)
            }
            activity.startActivityForResult(intent, requestCodeCamera)
        }
    }

    private fun openGallery() {
        if (permissionUtil.hasPermissions(photoPermissions)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                    .apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "image/*"
                    }
            activity.startActivityForResult(intent, requestCodePhoto)
        }
    }


    /**
     * 最长边缩放比例
     **/
    private fun scaleToMaxSide(bitmap: Bitmap, maxWidth: Int): Bitmap {
        val scaleRatio: Int
        val width = bitmap.width
        val height = bitmap.height
        // The longer side becomes maxWidth and the other keeps the aspect ratio. For example,
        // 1440x1080 becomes 720x540 (1080*720/1440), and 1000x2000 becomes 360x720. Smaller images
        // are scaled up the same way.
        if (width > height) {
            scaleRatio = maxWidth
            return createScaledBitmap(bitmap, scaleRatio, (bitmap.height.toFloat() * scaleRatio / bitmap.width).toInt())
        } else if (height > width) {
            scaleRatio = maxWidth
            return createScaledBitmap(bitmap, (bitmap.width.toFloat() * scaleRatio / bitmap.height).toInt(), scaleRatio)
        }

        // Square images take this path, so 500x500 becomes 720x720.
        return createScaledBitmap(bitmap, maxWidth, maxWidth)
    }


    private fun createScaledBitmap(bitmap: Bitmap, desWidth: Int, desHeight: Int): Bitmap {
        val srcWidth = bitmap.width
        val srcHeight = bitmap.height
        val desBitmap = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(desBitmap)
        val dstRectF = RectF()
        dstRectF.left = 0f + 0f
        dstRectF.top = 0f + 0f
        dstRectF.right = desWidth + 0f
        dstRectF.bottom = desHeight + 0f

        val paint = Paint()
        val pfd = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        canvas.drawFilter = pfd
        // The whole source rect is stretched into the destination rect, and bitmap filtering
        // smooths the resampling.
        canvas.drawBitmap(bitmap, Rect(0, 0, srcWidth, srcHeight), dstRectF, paint)
        canvas.save()
        canvas.restore()
        return desBitmap
    }


    private fun saveScaledBitmap(file: File, bitmap: Bitmap) {
        // Every delivered image is scaled so its longer side is 720 and is saved as JPEG at
        // quality 80.
        val bmp = scaleToMaxSide(bitmap, 720)
        compressToFile(file, bmp, 80)
    }

    private fun compressToFile(path: File, bitmap: Bitmap, quality: Int): File {
        val fos = FileOutputStream(path)
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
        fos.flush()
        fos.close()
        return path
    }


    private fun createCacheFile(): File {
        // The name comes from the current time in milliseconds. If that file already exists, the
        // method recurses until a later millisecond gives a free name.
        val f =  File(activity.cacheDir, "/SelectImage/" +System.currentTimeMillis()+".jpg")
        f.parentFile.mkdirs()
        if(f.exists())return createCacheFile()
        return f
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == requestCodePhoto -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picked content is decoded fully and re-encoded as JPEG at quality 100
                    // into tempFile, so the crop screen always gets a plain file path.
                    @Suppress("DEPRECATION") var bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, data.data)
                    val fos = FileOutputStream(tempFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                    val path = tempFile.path
                    CropImageActivity.launcher.start(activity, path, ratioX, ratioY, requestCodeClip);
                }
            }
            requestCode == requestCodeCamera -> {
                // The camera wrote its output into tempFile through EXTRA_OUTPUT, so data is not
                // needed here.
                if (resultCode == Activity.RESULT_OK) {
                    val path = tempFile.path
                    CropImageActivity.launcher.start(activity, path, ratioX, ratioY, requestCodeClip);
                }
            }
            requestCode == requestCodeClip -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The crop screen returns its output path in the "intent_file" extra. That
                    // file is decoded and resized into a fresh cache file, which is what the
                    // callback receives.
                    val path = data.getStringExtra("intent_file")
                    val bitmap =  BitmapFactory.decodeFile(path)
                    val file =createCacheFile()
                    saveScaledBitmap(file,bitmap)
                    imageCallBack(file)
                }
            }
        }
    }


    fun showPicker() {
        showPickerDialog(0, 0);
    }

    fun showPickerDialog(ratioX: Int, ratioY: Int) {
        this.ratioX = ratioX
        this.ratioY = ratioY
        // Item index 0 opens the gallery and index 1 opens the camera.
        AlertDialog.Builder(activity).setItems(arrayOf<String>("从相册选择", "拍照")) { dialog: DialogInterface?, index: Int ->
            when (index){
                0->openGallery()
                1->openCamera()
            }
        }.show();
    }

}
