/*
 * Launches the system capture intent once, copies the result into a new file under cacheDir/camera
 * and returns that file's path with its type. If the capture is cancelled or returns nothing, the
 * activity finishes without a result, so the caller gets RESULT_CANCELED.
 */
package com.talraro.renvatec.japan.common.media.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.graphics.Bitmap
import app.image.save
import java.io.File

/**
 * Takes a picture ([modePicture]) or a clip ([modeAll]) with the system camera and returns its path
 * under [resultTypeKey] / [picturePathKey] / [videoPathKey].
 */
class CameraActivity : Activity() {

    companion object {
        const val modeAll = 0
        const val modePicture = 1
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

        const val resultTypeKey = "result_type"
        const val picturePathKey = "result_picturePath"
        const val videoPathKey = "result_videoPath"
        const val pictureType = "picture"
        const val videoType = "video"
        private const val modeKey = "intent_mode"

        fun start(activity: Activity, requestCode: Int, mode: Int, isReserve: Boolean) {
            activity.startActivityForResult(Intent(activity, CameraActivity::class.java).putExtra(modeKey, mode), requestCode)
        }
    }

    /**
     * Every mode other than modePicture records a clip.
     */
    private val isPicture by lazy { intent.getIntExtra(modeKey, modeAll) == modePicture }
    /**
     * The name is built from the current time and ends in jpg or mp4. Because the value is lazy,
     * the same path is used for both the write and the result.
     */
    private val file by lazy { File(File(cacheDir, "camera").apply { mkdirs() }, "${System.currentTimeMillis()}." + if (isPicture) "jpg" else "mp4") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera is launched only on first creation, so a recreated activity does not open it
        // a second time.
        if (savedInstanceState == null)
            startActivityForResult(Intent(if (isPicture) MediaStore.ACTION_IMAGE_CAPTURE else MediaStore.ACTION_VIDEO_CAPTURE), 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without EXTRA_OUTPUT, the image capture intent returns only a small bitmap in the "data"
        // extra, and that bitmap is what gets saved.
        if (resultCode == RESULT_OK && data != null && (if (isPicture) data.extras?.get("data") is Bitmap else data.data != null)) {
            // the camera hands back a picture's bitmap, or the uri of the clip it recorded
            if (isPicture) (data.extras?.get("data") as Bitmap).save(file)
            else contentResolver.openInputStream(data.data!!)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            // The type key tells the caller which of the two path keys holds the path.
            setResult(RESULT_OK, Intent().putExtra(resultTypeKey, if (isPicture) pictureType else videoType)
                .putExtra(if (isPicture) picturePathKey else videoPathKey, file.path))
        }
        finish()
    }
}
