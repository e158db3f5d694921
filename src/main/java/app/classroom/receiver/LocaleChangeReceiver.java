package app.classroom.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.ui.activity.FinishActivityManager;

/**
 * A language change would leave the room screens with stale texts: leave the room and close them.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) return;
        TKRoomManager.getInstance().leaveRoom();
        FinishActivityManager.getInstance().finishAllActivities();
    }
}
