package app.data;

import android.content.Context;

/**
 * Values the live room keeps between sessions.
 */
public class PrefsUtil {
    private static final String PREFS_NAME = "live_prefs";
    private static final String KEY_WEB_FORM_VERSION = "web_form_version";

    /** The questionnaire page version last fetched; the bundled one until then. */
    public static String getWebFormVersion(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_WEB_FORM_VERSION, "frame_form_1.0.0.11");
    }

    public static void setWebFormVersion(Context context, String version) {
        ChatPrefs.EditorCommitter.applyOrCommit(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_WEB_FORM_VERSION, version));
    }
}
