// Stand-in for the room SDK's TKRoomManager (outside code no registry serves): the room API the app
// calls; TKRoomManagerImpl does the work.
package com.velmeren.room;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

public abstract class TKRoomManager {
    public static final String max_reconnect_count = "max_reconnect_count";
    public static final String useSecureSocket = "tk_use_secure_socket";
    public static final String tkUiVersion = "tk_ui_version";
    public static final String tkCheckroomInterrupt = "tk_checkroom_interrupt";
    public static final String tkAutoCloseCamera = "tk_auto_close_camera";

    public static void init(Context context, String appKey, Map<String, Object> options) {
        TKRoomManagerImpl.initSdk(context, appKey, options);
    }

    public static TKRoomManager getInstance() {
        return TKRoomManagerImpl.getImpl();
    }

    public abstract void registerRoomObserver(RoomObserver observer);

    public abstract void registerMediaFrameObserver(MediaFrameObserver observer);

    public abstract void joinRoom(String host, int port, String nickname, Map<String, Object> params, Map<String, Object> options);

    public abstract RoomUser getMySelf();

    public abstract JSONObject getRoomProperties();

    public abstract void leaveRoom();

    public abstract void destroy();
}
