package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

    public interface DialogCallback {
        void onOk(Dialog dialog);
    }

    /**
     * Title and message with cancel and OK; OK hands the dialog to the callback, which dismisses it
     * when it is done.
     */
    public static void showExitStyleDialog(Context context, int titleRes, String message, final DialogCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> callback.onOk(dialog));
    }

    /** A room property value as a boolean: a Boolean, a non-zero number, or the strings "true"/"1". */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    /** "mm:ss", or "H:mm:ss" from an hour on. */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Whether the event's raw (screen) position lies inside the view's on-screen bounds. */
    public static boolean isTouchInsideView(MotionEvent event, View view) {
        if (event == null || view == null) return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    /** Distance in px between the first two pointers of a pinch. */
    public static float getPinchDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static final List<String> VIDEO_TYPES = Arrays.asList(
            "mp4", "webm", "mov", "flv", "avi", "mkv", "m4v", "3gp", "wmv", "rmvb", "mpg", "mpeg");

    public static boolean isVideoFile(String fileType) {
        return fileType != null && VIDEO_TYPES.contains(fileType.toLowerCase(Locale.US));
    }

    /** The JSON object as a map; nested objects become maps and arrays become lists. */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJavaValue(json.opt(key)));
        }
        return map;
    }

    private static Object toJavaValue(Object value) {
        if (value instanceof JSONObject) return jsonToMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJavaValue(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** A network warning with a single OK button. */
    public static void showNetDialog(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
