/*
 * Screen size and dp/px conversion from the system display metrics, which need no Context.
 */
package app.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 rounds to the nearest pixel. At density 2.75, 10 dp gives 27.5 + 0.5,
        // truncated to 28 px. px2dp(28) gives 10.18 + 0.5, truncated to 10.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int px2dp(int px) {
        return (int) (px / metrics().density + 0.5f);
    }
}
