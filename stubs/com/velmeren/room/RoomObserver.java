// Stand-in for the room SDK's room observer (outside code no registry serves): how a join is
// reported back to the app.
package com.velmeren.room;

public interface RoomObserver {
    void onUserJoined(RoomUser user, boolean inList);

    void onRoomJoined();

    void onRoomJoinFailed(int code, String message);
}
