package app.classroom.manager;

import android.view.View;

import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.classroom.view.VideoItem;

/**
 * Sends the teacher's dragged and pinched video tiles to the room: positions as "videoDraghandle"
 * ({"otherVideoStyle": {peerId: {percentTop, percentLeft, isDrag}}}) and sizes as "VideoChangeSize"
 * ({"ScaleVideoData": {peerId: {scale}}}), the messages OneToManyActivity applies.
 */
public class VideoLayoutSync {
    private static final VideoLayoutSync instance = new VideoLayoutSync();
    private int layoutMode;

    public static VideoLayoutSync getInstance() {
        return instance;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /** Layouts 0, 1, 5 and 6 are the only ones whose receivers apply moved tiles. */
    private boolean isSyncedLayout() {
        return layoutMode <= 1 || layoutMode == 5 || layoutMode == 6;
    }

    /**
     * Each moved or pinned tile is sent as fractions of the free room inside bounds (0 at the
     * left/top edge, 1 at the right/bottom edge); other tiles go as not dragged. With scaled the
     * tiles' sizes are read from their layout params, which a pinch has set but not laid out yet.
     */
    public void syncPositions(List<VideoItem> items, boolean scaled, View bounds) {
        if (!isSyncedLayout()) {
            return;
        }
        int[] boundsPos = new int[2];
        bounds.getLocationOnScreen(boundsPos);
        JSONObject styles = new JSONObject();
        try {
            for (VideoItem item : items) {
                JSONObject style = new JSONObject();
                boolean isDrag = item.pinned || item.isMoved;
                if (isDrag) {
                    int[] pos = new int[2];
                    item.itemLayout.getLocationOnScreen(pos);
                    style.put("percentLeft", fraction(pos[0] - boundsPos[0], bounds.getWidth() - width(item, scaled)));
                    style.put("percentTop", fraction(pos[1] - boundsPos[1], bounds.getHeight() - height(item, scaled)));
                }
                style.put("isDrag", isDrag);
                styles.put(item.peerId, style);
            }
            publish("videoDraghandle", new JSONObject().put("otherVideoStyle", styles));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Each pinched tile's height relative to minHeight, the unscaled cell height. */
    public void syncSizes(List<VideoItem> items, boolean scaled, double minHeight) {
        if (!isSyncedLayout() || minHeight <= 0) {
            return;
        }
        JSONObject sizes = new JSONObject();
        try {
            for (VideoItem item : items) {
                if (item.fitContent) {
                    sizes.put(item.peerId, new JSONObject().put("scale", height(item, scaled) / minHeight));
                }
            }
            publish("VideoChangeSize", new JSONObject().put("ScaleVideoData", sizes));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Removes the sent positions and sizes from the room, so nobody applies them again. */
    public void clear() {
        TKRoomManager.getInstance().delMsg("videoDraghandle", "videoDraghandle", "__all", null);
        TKRoomManager.getInstance().delMsg("VideoChangeSize", "VideoChangeSize", "__all", null);
    }

    private void publish(String name, JSONObject data) {
        TKRoomManager.getInstance().pubMsg(name, name, "__allExceptSender", data.toString(), true, "ClassBegin", null);
    }

    private static double fraction(int offset, int room) {
        if (room <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, (double) offset / room));
    }

    private static int width(VideoItem item, boolean scaled) {
        return scaled ? item.itemLayout.getLayoutParams().width : item.itemLayout.getWidth();
    }

    private static int height(VideoItem item, boolean scaled) {
        return scaled ? item.itemLayout.getLayoutParams().height : item.itemLayout.getHeight();
    }
}
