/*
 * Checks PermissionHelper's request cycle for camera and microphone. The first call asks the
 * system and returns false. The second call, while nothing is granted, returns false and shows a
 * dialog instead. Once the shadow application grants both permissions, hasPermissions and
 * requestPermissions both return true.
 */
package app.media.picker

import android.Manifest
import android.app.Activity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {

    @Test
    fun asksOnceThenPointsToTheSettingsUntilGranted() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val helper = PermissionHelper(activity)
        val camera = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

        assertFalse(helper.requestPermissions(camera))
        assertArrayEquals(camera, shadowOf(activity).lastRequestedPermission.requestedPermissions)

        // Nothing was granted after the first request, so this call does not ask again; it shows
        // an alert whose message names the camera and microphone.
        assertFalse(helper.requestPermissions(camera))
        assertEquals("需要开启相机、麦克风权限才能使用此功能", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        shadowOf(activity.application).grantPermissions(*camera)
        assertTrue(helper.hasPermissions(camera))
        assertTrue(helper.requestPermissions(camera))
    }
}
