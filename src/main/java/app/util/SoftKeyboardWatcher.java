package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class SoftKeyboardWatcher {

    /** Whether something (the soft keyboard) covers the bottom of the window: its visible frame ends above the bottom of the app display area. */
    public static boolean hasBottomInset(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels - frame.bottom > 0;
    }
}
