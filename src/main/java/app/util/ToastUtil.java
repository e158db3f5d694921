/*
 * Short wrappers around Toast.makeText. Each variant ends in the three-argument show.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * Errors use the same short toast as show, with no other styling.
     */
    public static void showError(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }
}
