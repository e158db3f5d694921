package app.classroom.cell;

import android.app.Activity;

import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * Sends the teacher's classroom orders to the room: the split-screen video cells,
 * the chat ban, whiteboard full screen and the class tools. Every
 * order is a room message tied to ClassBegin, so it ends with the class.
 */
public class CellOrderManager {

    public static final String TOOL_ANSWER = "answerTool";
    public static final String TOOL_TIMER = "timerTool";
    public static final String TOOL_GRAB = "qiangDaQi";
    public static final String TOOL_WHITEBOARD = "whiteboardTool";
    public static final String TOOL_WHEEL = "wheelTool";
    public static final String TOOL_VIDEO_WHEEL = "videoDisk";

    private static volatile CellOrderManager instance;

    /** Peers shown in split-screen cells, in cell order. */
    private final List<String> cells = new ArrayList<>();
    /** Tools started from this client during the class. */
    private final Set<String> runningTools = new HashSet<>();

    public static CellOrderManager getInstance() {
        if (instance == null) {
            synchronized (CellOrderManager.class) {
                if (instance == null) {
                    instance = new CellOrderManager();
                }
            }
        }
        return instance;
    }

    // === split-screen cells ===

    public void addCell(String peerId) {
        if (!cells.contains(peerId)) {
            cells.add(peerId);
            publishCell(peerId, true);
        }
    }

    public void removeCell(String peerId) {
        if (cells.remove(peerId)) {
            publishCell(peerId, false);
        }
    }

    public void removeById(String peerId) {
        removeCell(peerId);
    }

    /** Puts a split-screen video back to its normal cell. */
    public void resetItem(String peerId) {
        removeCell(peerId);
    }

    public void addUser(String peerId) {
        addCell(peerId);
    }

    public void removeUser(String peerId) {
        removeCell(peerId);
    }

    /** A peer moves into (or out of) split screen: the rooms apply it as "doubleClickVideo" {doubleId, isScreen}. */
    private void publishCell(String peerId, boolean isScreen) {
        try {
            JSONObject data = new JSONObject();
            data.put("doubleId", peerId);
            data.put("isScreen", isScreen);
            TKRoomManager.getInstance().pubMsg("doubleClickVideo", "doubleClickVideo", "__all", data.toString(), true, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // === chat ban and whiteboard full screen ===

    public void updateChatShut(boolean shut, Activity activity) {
        if (shut) {
            try {
                JSONObject data = new JSONObject();
                data.put("banChat", true);
                TKRoomManager.getInstance().pubMsg("EveryoneBanChat", "EveryoneBanChat", "__all", data.toString(), true, "ClassBegin", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            TKRoomManager.getInstance().delMsg("EveryoneBanChat", "EveryoneBanChat", "__all", null);
        }
    }

    public void setChatShut(boolean shut, Activity activity) {
        updateChatShut(shut, activity);
    }

    /** Puts the courseware in full screen for everyone, or takes it back. */
    public void setZoomed(boolean zoomed) {
        if (zoomed) {
            try {
                JSONObject data = new JSONObject();
                data.put("fullScreenType", "courseware_file");
                TKRoomManager.getInstance().pubMsg("FullScreen", "FullScreen", "__all", data.toString(), true, "ClassBegin", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            TKRoomManager.getInstance().delMsg("FullScreen", "FullScreen", "__all", null);
        }
    }

    public void setEnabled(boolean zoomed) {
        setZoomed(zoomed);
    }

    // === class tools ===

    public void startAnswering() {
        startTool(TOOL_ANSWER);
    }

    public void startTimer() {
        startTool(TOOL_TIMER);
    }

    public void startGrab() {
        startTool(TOOL_GRAB);
    }

    public void startWhiteboard() {
        startTool(TOOL_WHITEBOARD);
    }

    public void startWheel() {
        startTool(TOOL_WHEEL);
    }

    /** Records a tool started by another message (the video wheel). */
    public void markRunning(String tool) {
        runningTools.add(tool);
    }

    /** Records that a tool has ended. */
    public void markStopped(String tool) {
        runningTools.remove(tool);
    }

    public boolean isRunning(String tool) {
        return runningTools.contains(tool);
    }

    private void startTool(String tool) {
        try {
            JSONObject data = new JSONObject();
            if (TOOL_GRAB.equals(tool)) {
                // the responder popup's own start: shown, not begun yet
                data.put("isShow", true);
                data.put("begin", false);
                data.put("userAdmin", "");
                TKRoomManager.getInstance().pubMsg(tool, "qiangDaQiMesg", "__allExceptAuditor", data.toString(), true, "ClassBegin", null);
                runningTools.add(tool);
                return;
            }
            data.put("isStart", true);
            TKRoomManager.getInstance().pubMsg(tool, tool, "__allExceptAuditor", data.toString(), true, "ClassBegin", "");
            runningTools.add(tool);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
