package app.classroom;

import android.content.Context;

import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the joined room, read from the room properties once the room is ready.
 */
public class RoomSettings {
    private static RoomSettings instance;
    private Context context;
    private JSONObject properties = new JSONObject();
    /** Pen colours handed to the users, in order. */
    private static final String[] PEN_COLORS = {"#FF0000", "#0000FF", "#00C000", "#FF9900", "#9900FF", "#00CCCC", "#FF00CC", "#666666"};
    private final Map<String, String> userColors = new HashMap<>();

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

    /** Registers a user for drawing: the user gets a pen colour (see applyUser). */
    public void addUser(RoomUser user) {
        applyUser(user);
    }

    /**
     * Gives a user without "primaryColor" the first pen colour no other user has, and publishes it
     * as the user's property.
     */
    public synchronized void applyUser(RoomUser user) {
        if (user == null) return;
        String color = userColors.get(user.peerId);
        if (color == null && user.properties.get("primaryColor") instanceof String) {
            color = (String) user.properties.get("primaryColor");
            userColors.put(user.peerId, color);
        }
        if (color == null) {
            Map<String, RoomUser> users = TKRoomManager.getInstance().getUsers();
            color = PEN_COLORS[userColors.size() % PEN_COLORS.length];
            for (String candidate : PEN_COLORS) {
                boolean used = userColors.containsValue(candidate);
                if (!used && users != null) {
                    for (RoomUser other : users.values()) {
                        if (candidate.equals(other.properties.get("primaryColor"))) {
                            used = true;
                            break;
                        }
                    }
                }
                if (!used) {
                    color = candidate;
                    break;
                }
            }
            userColors.put(user.peerId, color);
        }
        user.properties.put("primaryColor", color);
        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "primaryColor", color);
    }

    public synchronized void clear() {
        userColors.clear();
    }

    public synchronized void release() {
        context = null;
        instance = null;
    }
}
