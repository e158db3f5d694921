package app.classroom;

import com.velmeren.room.MediaFrameObserver;
import com.velmeren.room.RoomObserver;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of the room, and the observer that hands the room's join result to ClassroomLauncher.
 */
public class RoomState {
    public static final List<RoomUser> userList = new ArrayList<>();
    private static final Observer observer = new Observer();

    public static Observer getObserver() {
        return observer;
    }

    public static class Observer implements RoomObserver, MediaFrameObserver {
        @Override
        public void onUserJoined(RoomUser user, boolean inList) {
            userList.remove(user);
            userList.add(user);
        }

        @Override
        public void onRoomJoined() {
            if (TKRoomManager.getInstance().getRoomProperties() != null) {
                RoomConfig.getInstance().setRoomType(TKRoomManager.getInstance().getRoomProperties().optInt("roomtype"));
            }
            ClassroomLauncher.getInstance().onRoomEvent(0, "checkroom");
        }

        @Override
        public void onRoomJoinFailed(int code, String message) {
            ClassroomLauncher.getInstance().onRoomEvent(code, message);
        }

        public void clearObservers() {
            userList.clear();
        }

        public void resetObservers() {
            RoomConfig.getInstance().setRoomType(0);
        }
    }
}
