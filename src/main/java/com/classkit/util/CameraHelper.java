package com.classkit.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Camera permission state of the room screen.
 */
public class CameraHelper {
    private static final String PREFS = "camera_helper";

    /**
     * @return 0 when the camera permission can be requested, 1 when it is granted, 2 when the user
     * refused it for good (only the system settings can grant it then).
     */
    public static int getState(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (prefs.getBoolean("asked", false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            return 2;
        }
        prefs.edit().putBoolean("asked", true).apply();
        return 0;
    }

    /** Opens the system settings page of this app. */
    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
