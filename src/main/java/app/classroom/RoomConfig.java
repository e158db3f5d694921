/*
 * Keeps one shared set of settings for the current room. Some fields are filled by callers; other
 * values are read live from the TKRoomManager room properties. getInstance and getCurrent return
 * the same eagerly created object. getCompanyId and getMaxVideoCount query the properties on each
 * call and fall back when they are absent. getCustomToolCount counts the enabled toolbox flags.
 * reset clears only the remote config, the two flag values, the room type, the skip time and the
 * break URL.
 */
package app.classroom;

import com.velmeren.room.TKRoomManager;

import org.json.JSONObject;

/**
 * Settings of the current room: its type (from the room properties) and the skip time and break
 * URL of an entry.
 */
public class RoomConfig {
    /**
     * Created when the class loads, so both getters need no null check or lock.
     */
    private static final RoomConfig instance = new RoomConfig();
    public JSONObject remoteConfig;
    public String classroomFlagValue;
    public String classFlagValue;
    private int roomType;
    private String skipTime = "";
    private String breakUrl = "";
    private String endClassUrl = "";
    private String backgroundImageUrl;
    private String backgroundColor;
    private String themeType;
    public String roomDate;
    public Long startTimeSeconds;
    public JSONObject toolbarConfig;
    public String toolbarOption1;
    public String toolbarOption2;
    public String sessionId;
    public String parentSerial;
    public String linkedSerial;
    private int roomMode;
    private int pageMode;
    private int displayMode;
    private String roomName;
    private String url;
    private boolean loaded;
    private String helpUrl;
    private boolean showHelp;
    private String serverTime;
    /**
     * The list is final and handed out as is, so callers change it in place.
     */
    private final java.util.List<Object> onStageUsers = new java.util.ArrayList<>();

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

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setSkipTime(String skipTime) {
        this.skipTime = skipTime;
    }

    public String getEndClassUrl() {
        return endClassUrl;
    }

    public String getBreakUrl() {
        return breakUrl;
    }

    public int getRoomMode() {
        return roomMode;
    }

    public int getPageMode() {
        return pageMode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public boolean isShowHelp() {
        return showHelp;
    }

    public String getServerTime() {
        return serverTime;
    }

    public java.util.List<Object> getOnStageUsers() {
        return onStageUsers;
    }

    public String getRoomId() {
        // The room id is whatever serial RoomInfo holds at the time of the call.
        return RoomInfo.serial;
    }

    public String getCompanyId() {
        JSONObject props = TKRoomManager.getInstance().getRoomProperties();
        // Both a missing properties object and a missing companyid key give an empty string.
        return props == null ? "" : props.optString("companyid");
    }

    /** Seats on the stage; a room without the property has the default 1 + 6. */
    public int getMaxVideoCount() {
        JSONObject props = TKRoomManager.getInstance().getRoomProperties();
        // Both a missing properties object and a missing maxvideo key give 7.
        return props == null ? 7 : props.optInt("maxvideo", 7);
    }

    /** How many tools of the toolbox the room turns on. */
    public int getCustomToolCount() {
        // Each enabled flag adds one, so the result runs from 0 to 7; for example, only the answer
        // and timer tools enabled gives 2.
        int count = 0;
        if (FeatureFlags.isAnswerToolEnabled()) count++;
        if (FeatureFlags.isTimerToolEnabled()) count++;
        if (FeatureFlags.isWheelToolEnabled()) count++;
        if (FeatureFlags.isVideoWheelToolEnabled()) count++;
        if (FeatureFlags.isGrabToolEnabled()) count++;
        if (FeatureFlags.isWhiteboardToolEnabled()) count++;
        if (FeatureFlags.isOnlyAudioToolEnabled()) count++;
        return count;
    }

    public void setBreakUrl(String breakUrl) {
        this.breakUrl = breakUrl;
    }

    /**
     * Fields not listed here, such as the room mode, name, URL and the on-stage list, keep their
     * values across a reset.
     */
    public void reset() {
        remoteConfig = null;
        classroomFlagValue = null;
        classFlagValue = null;
        roomType = 0;
        skipTime = "";
        breakUrl = "";
    }
}
