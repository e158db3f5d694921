package app.util;

import android.content.Context;
import android.content.res.Configuration;

import com.minonix.app.core.common.AppInfo;

public class DialogUtils {

    /** A large (tablet) screen: screen layout size large or bigger. */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getVersionName(Context context) {
        return AppInfo.INSTANCE.getVersionName(context);
    }
}
