// Stand-in for the room SDK's playback manager (outside code no registry serves): a playback is
// joined like a room, with the record path set so the room id gets its playback form. The playback
// position is kept in memory: while playing it advances each second and is reported as room
// notification 15 (the playback time), as after a seek.
package com.velmeren.room;

import android.os.Handler;
import android.os.Looper;

import com.classroomsdk.utils.NotificationCenter;

import java.util.Map;

public class TKPlayBackManager {
    private static final TKPlayBackManager instance = new TKPlayBackManager();

    public static TKPlayBackManager getInstance() {
        return instance;
    }

    public void joinPlayBackRoom(String host, int port, String nickname, Map<String, Object> params, Map<String, Object> options) {
        Object path = params.get("path");
        TKRoomManagerImpl.recordFilePath = path == null ? null : path.toString();
        TKRoomManager.getInstance().joinRoom(host, port, nickname, params, options);
    }

    private static final long TICK_MILLIS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long position;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            position += TICK_MILLIS;
            reportPosition();
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public void seekPlayback(long positionMillis) {
        position = positionMillis;
        reportPosition();
    }

    public void pausePlayback() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void resumePlayBack() {
        if (playing) return;
        playing = true;
        handler.postDelayed(tick, TICK_MILLIS);
    }

    private void reportPosition() {
        NotificationCenter.getInstance().postNotificationName(15, position);
    }
}
