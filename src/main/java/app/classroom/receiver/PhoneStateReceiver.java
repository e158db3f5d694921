/*
 * Mutes every room stream and stops sending the local voice while the call state is anything other
 * than idle; on idle it unmutes the streams and resumes the local voice only when the local user's
 * role isn't 4 and publishState is 1 or 3.
 */
package app.classroom.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

/**
 * Mutes the room while a phone call is ringing or active, and unmutes it when the call ends.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.intent.action.PHONE_STATE".equals(intent.getAction())) return;
        // A missing state extra gives null, which matches neither branch below, so nothing
        // changes.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        RoomUser self = TKRoomManager.getInstance().getMySelf();
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            TKRoomManager.getInstance().setMuteAllStream(false);
            if (self != null && self.role != 4 && (self.publishState == 1 || self.publishState == 3))
                TKRoomManager.getInstance().enableSendMyVoice(true);
        } else if (state != null) {
            TKRoomManager.getInstance().setMuteAllStream(true);
            TKRoomManager.getInstance().enableSendMyVoice(false);
        }
    }
}
