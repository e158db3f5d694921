package app.core.room;

import android.app.Activity;
import android.widget.Toast;

import com.zalnotra.R;

import app.util.ToastUtil;

/**
 * Tells the user of the room screen that a permission it asked for was refused.
 */
public class PermissionHandler {
    private static final PermissionHandler instance = new PermissionHandler();

    public static PermissionHandler getInstance() {
        return instance;
    }

    public void onCameraDenied(Activity activity) {
        ToastUtil.show(activity, activity.getString(R.string.tips_camera), Toast.LENGTH_SHORT);
    }

    public void onAudioDenied(Activity activity) {
        ToastUtil.show(activity, activity.getString(R.string.microphone_preview_describe_disable_new), Toast.LENGTH_SHORT);
    }
}
