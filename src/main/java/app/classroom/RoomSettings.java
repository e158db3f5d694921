package app.classroom;

import android.content.Context;

import com.velmeren.room.TKRoomManager;

import org.json.JSONObject;

/**
 * Settings of the joined room, read from the room properties once the room is ready.
 */
public class RoomSettings {
    private static RoomSettings instance;
    private Context context;
    private JSONObject properties = new JSONObject();

    public static synchronized RoomSettings getInstance() {
        if (instance == null) instance = new RoomSettings();
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load(Context context) {
        JSONObject props = TKRoomManager.getInstance().getRoomProperties();
        properties = props == null ? new JSONObject() : props;
    }

    public synchronized void release() {
        context = null;
        instance = null;
    }
}
