// Stand-in for the classroom SDK's RoomControler (outside code no registry serves): the room's
// feature switches, read from the room properties by name (a missing switch takes its default).
package com.classroomsdk.common;

import com.velmeren.room.TKRoomManager;

import org.json.JSONObject;

public class RoomControler {
    private static boolean flag(String name, boolean def) {
        JSONObject props = TKRoomManager.getInstance().getRoomProperties();
        return props == null ? def : props.optBoolean(name, def);
    }

    public static boolean isAllowedFlipButton() {
        return flag("isAllowedFlipButton", true);
    }

    public static boolean isAllowedSendChatUrl() {
        return flag("isAllowedSendChatUrl", false);
    }

    public static boolean isAlowdCloseAudio() {
        return flag("isAlowdCloseAudio", true);
    }

    public static boolean isAlowdCloseVideo() {
        return flag("isAlowdCloseVideo", true);
    }

    public static boolean isDesktopSharing() {
        return flag("isDesktopSharing", false);
    }

    public static boolean isFullScreenVideo() {
        return flag("isFullScreenVideo", false);
    }

    public static boolean isHiddenPageFlipButton() {
        return flag("isHiddenPageFlipButton", false);
    }

    public static boolean isHideChatButton() {
        return flag("isHideChatButton", false);
    }

    public static boolean isOnlyShowTeachersAndVideos() {
        return flag("isOnlyShowTeachersAndVideos", false);
    }

    public static boolean isRetainHistoricalMsg() {
        return flag("isRetainHistoricalMsg", false);
    }

    public static boolean isShowAssistantAV() {
        return flag("isShowAssistantAV", false);
    }

    public static boolean isStudentCanTurnPage() {
        return flag("isStudentCanTurnPage", false);
    }

    public static boolean isStudentVideoIsolation() {
        return flag("isStudentVideoIsolation", false);
    }
}
