package app.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * App-specific external directory (internal files dir when no external storage) with the given
     * sub path appended; the directory is created.
     */
    public static String getStoragePath(Context context, String subPath) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        File dir = new File(base, subPath);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Directory for screenshots, ending with a separator so a file name can be appended.
     */
    public static String getScreenshotDir(Context context) {
        return getStoragePath(context, "/screenshot") + File.separator;
    }
}
