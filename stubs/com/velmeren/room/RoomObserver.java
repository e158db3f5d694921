// Stand-in for the room SDK's room observer (outside code no registry serves): how a join is
// reported back to the app, and the chat messages the room hands on.
package com.velmeren.room;

import org.json.JSONObject;

public interface RoomObserver {
    void onUserJoined(RoomUser user, boolean inList);

    void onRoomJoined();

    void onRoomJoinFailed(int code, String message);

    void onMessageReceived(RoomUser fromUser, JSONObject message, long ts);
}
