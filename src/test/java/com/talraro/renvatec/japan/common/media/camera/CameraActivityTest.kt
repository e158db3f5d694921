/*
 * Checks how the camera screen handles the system camera's answer in picture mode. The helper
 * starts the screen the way an opener would and captures the image-capture request it sends. Each
 * test then feeds back a result and reads what the screen returns to its own caller.
 */
package com.talraro.renvatec.japan.common.media.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {

    /** Opens the camera screen in picture mode, as the app starts it, with the system capture it asks for. */
    private fun openPictureCamera(): Pair<CameraActivity, Intent> {
        val opener = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        CameraActivity.start(opener, 3, CameraActivity.modePicture, false)
        // The camera screen is built from the intent the opener started, so it sees the same
        // extras that start put in.
        val activity = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(opener).nextStartedActivity).setup().get()
        return activity to shadowOf(activity).nextStartedActivityForResult.intent
    }

    @Test
    fun aPhotoFromTheSystemCameraComesBackAsAFile() {
        val (activity, capture) = openPictureCamera()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)

        // An 8 by 6 bitmap under the data extra is the thumbnail form of a capture result. The
        // screen must turn it into a non-empty file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)))

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(CameraActivity.pictureType, result.getStringExtra(CameraActivity.resultTypeKey))
        assertTrue(File(result.getStringExtra(CameraActivity.picturePathKey)!!).length() > 0)
    }

    @Test
    fun anEmptyResultFromTheSystemCameraCancelsWithoutCrashing() {
        val (activity, capture) = openPictureCamera()

        // RESULT_OK with no data extra must still end as a cancel.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, Intent())

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
