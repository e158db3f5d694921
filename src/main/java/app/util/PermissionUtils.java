/*
 * Opens the system settings screen where this app's overlay permission is granted.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtils {

    /**
     * Opens this app's draw-over-other-apps permission screen (API 23+).
     */
    public static void openPermissionSettings(Context context) {
        // The package: uri opens the entry for this app instead of the full list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets startActivity work from a non-Activity context, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
