package app.classroom;

import org.json.JSONObject;

/**
 * Settings of the current room: its type (from the room properties) and the skip time and break
 * URL of an entry.
 */
public class RoomConfig {
    private static final RoomConfig instance = new RoomConfig();
    public JSONObject remoteConfig;
    public String classroomFlagValue;
    public String classFlagValue;
    private int roomType;
    private String skipTime = "";
    private String breakUrl = "";

    public static RoomConfig getInstance() {
        return instance;
    }

    public static RoomConfig getCurrent() {
        return instance;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public void setSkipTime(String skipTime) {
        this.skipTime = skipTime;
    }

    public void setBreakUrl(String breakUrl) {
        this.breakUrl = breakUrl;
    }
}
