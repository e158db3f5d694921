package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtils {

    /**
     * Height of the navigation bar currently shown: the real display height minus the usable one,
     * so 0 when the bar is hidden.
     */
    public static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        return NotchUtils.getStatusBarHeight(context);
    }
}
