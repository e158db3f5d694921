/*
 * Static helpers over one private SharedPreferences file named by PREFS_NAME: read, test and list
 * entries, write booleans and strings, and remove a key or clear everything. Every write goes
 * through EditorCommitter, which calls Editor.apply() by reflection when that method exists. When
 * the method is missing or invoking it throws, EditorCommitter falls back to commit().
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ChatPrefs {
    /**
     * Every method in this class opens this same file; KEY_NAME is a key name offered to callers.
     */
    public static final String PREFS_NAME = "disablechat";
    public static final String KEY_NAME = "disablechatkey";

    public static void clearPrefs(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        EditorCommitter.applyOrCommit(editor);
    }

    public static boolean hasKey(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).contains(key);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static Map<String, ?> getAllPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll();
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        EditorCommitter.applyOrCommit(editor);
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        EditorCommitter.applyOrCommit(editor);
    }

    public static void removePref(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        EditorCommitter.applyOrCommit(editor);
    }

    public static class EditorCommitter {
        /**
         * Looked up once when the class loads and null when Editor has no public apply().
         */
        private static final Method APPLY_METHOD = findApplyMethod();

        private EditorCommitter() {
        }

        /**
         * apply() writes to disk asynchronously while commit() blocks. The boolean result of
         * commit() is discarded.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                Method method = APPLY_METHOD;
                if (method != null) {
                    method.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
            }
            editor.commit();
        }

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException ignored) {
                return null;
            }
        }
    }
}
