package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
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
}
