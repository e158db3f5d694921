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
    public static final ArrayList<RoomUser> userList = new ArrayList<>();
    public static final ArrayList<app.model.RoomInfo> chatMessages = new ArrayList<>();
    public static boolean isDragLocked;
    public static boolean isClassBegin;
    public static boolean isAudioRoom;
    public static boolean fullScreenEnabled;
    public static final List<RoomUser> onStageUsers = new ArrayList<>();
    public static final ArrayList<RoomUser> studentList = new ArrayList<>();
    public static final List<RoomUser> onlineUsers = new ArrayList<>();
    public static final List<String> unreadIds = new ArrayList<>();
    public static boolean live;
    public static boolean isPlayback;
    public static boolean isPreview;
    public static boolean isPublishEnabled;
    public static boolean tipEnabled;
    public static boolean isGroupRoom;
    public static boolean roomStarted;
    public static boolean isControlEnabled;
    public static boolean isAudioOnly;
    public static boolean isJoinedRoom;
    public static boolean isPlayingMedia;
    /** Shared media is shown inside the whiteboard area (not in the audio bar). */
    public static boolean mediaInWhiteboard;
    public static boolean faceShareActive;
    public static boolean isHideToolbar;
    public static boolean userListLocked;
    public static boolean hideHintOnSmallScreen;
    public static boolean videoPending;
    /** Set while the video switch is disabled for the whole room; video controls then do nothing. */
    public static boolean videoLocked;
    /** Page turning follows the room's student-turn-page setting (AllActionPopup flip switch). */
    public static boolean syncTurnPage;
    /** The whiteboard content has loaded (AllActionPopup runs its content hook then). */
    public static boolean contentReady;
    /** The class is being recorded (record indicator and controls). */
    public static boolean isRecordingOn;
    /** Every student's microphone was turned off by the teacher (mute-all button). */
    public static boolean allMuted;
    public static final List<app.model.DownlinkStats> downlinkStats = new ArrayList<>();
    private static final Observer observer = new Observer();
    private static final RoomState instance = new RoomState();
    private final List<Object> listeners = new ArrayList<>();
    private boolean started;

    public static RoomState getInstance() {
        return instance;
    }

    /** The room replays its saved messages after joining, so the local copy is dropped first. */
    public static void reloadHistory() {
        chatMessages.clear();
    }

    public void addListener(Object listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void updateUser(RoomUser user) {
        userList.remove(user);
        userList.add(user);
    }

    /** Rebuilds userList from the room's current users. */
    public void refreshUsers() {
        userList.clear();
        userList.addAll(TKRoomManager.getInstance().getUsers().values());
    }

    /** The users on the stage (any publishState above 0). */
    public void refreshOnStageUsers() {
        onStageUsers.clear();
        for (RoomUser user : TKRoomManager.getInstance().getUsers().values()) {
            if (user.publishState > 0) onStageUsers.add(user);
        }
    }

    public void reset() {
        userList.clear();
        isClassBegin = false;
        onStageUsers.clear();
        listeners.clear();
    }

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
            // A new room: its begun state and saved chat come with the room's messages after the join.
            isJoinedRoom = true;
            isClassBegin = false;
            chatMessages.clear();
            if (TKRoomManager.getInstance().getRoomProperties() != null) {
                RoomConfig.getInstance().setRoomType(TKRoomManager.getInstance().getRoomProperties().optInt("roomtype"));
                RoomConfig.getInstance().startTimeSeconds = TKRoomManager.getInstance().getRoomProperties().optLong("starttime");
            }
            ClassroomLauncher.getInstance().onRoomEvent(0, "checkroom");
        }

        @Override
        public void onRoomJoinFailed(int code, String message) {
            ClassroomLauncher.getInstance().onRoomEvent(code, message);
        }

        /** A chat message the room hands on (the sender's own too) joins the room's chat list; one carrying a form is its link row (count 2). */
        @Override
        public void onMessageReceived(RoomUser fromUser, org.json.JSONObject message, long ts) {
            app.model.RoomInfo chat = new app.model.RoomInfo();
            chat.setOwner(new app.model.UserAttribute(fromUser.nickName, fromUser.peerId, fromUser.role));
            chat.setTitle(message.optString("msg"));
            chat.setTimestamp(ts);
            if (message.has("formId")) {
                app.model.RoomInfo.FormData form = new app.model.RoomInfo.FormData();
                form.setFormId(message.optString("formId"));
                form.setFormNum(message.optString("formNum"));
                chat.setExtra(form);
                chat.setCount(2);
            }
            chatMessages.add(chat);
        }

        public void clearObservers() {
            userList.clear();
        }

        public void resetObservers() {
            RoomConfig.getInstance().setRoomType(0);
        }
    }
}
