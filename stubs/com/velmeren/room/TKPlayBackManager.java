// Stand-in for the room SDK's playback manager (outside code no registry serves): a playback is
// joined like a room, with the record path set so the room id gets its playback form.
package com.velmeren.room;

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
}
