package app.classroom;

import android.content.Context;

import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * The page of the member list being requested from the room (user indexes, inclusive).
 */
public class PageState {
    private static final PageState instance = new PageState();
    public static int startIndex;
    public static int endIndex;
    public static long ticks;
    public static long startTicks;
    public static long elapsed;
    public static long roomEndTime;
    public static java.util.Timer classTimer;
    public static java.util.Timer timer;
    public static boolean canTurnPage;
    /** Students may publish without the seat check (teachers always may). */
    public static boolean publishWithoutLimit;
    /** Where the screen is in a room switch: 0 back to the main room, 1 off to the parent room. */
    private int state;
    private int layoutState;

    public static PageState getInstance() {
        return instance;
    }

    /** A room screen closes: its member-list page and class clocks go (the next room's clock starts on its own "UpdateTime"). */
    public void reset() {
        startIndex = 0;
        endIndex = 0;
        if (classTimer != null) {
            classTimer.cancel();
            classTimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        ticks = 0;
        elapsed = 0;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLayoutState(int layoutState) {
        this.layoutState = layoutState;
    }

    /** Gives each user one more trophy ("giftnumber"), published to the whole room. */
    public void addTrophy(Map<String, RoomUser> users, Map<String, Object> gift, Context context) {
        changeGifts(users, 1);
    }

    /** Takes one trophy from each user (not below 0), published to the whole room. */
    public void reduceTrophy(Map<String, RoomUser> users, Map<String, Object> gift, Context context) {
        changeGifts(users, -1);
    }

    /** Publishes each user's current trophy count to the room (after the count was restored). */
    public void grantGift(Map<String, RoomUser> users, Map<String, Object> gift, Context context) {
        changeGifts(users, 0);
    }

    private static void changeGifts(Map<String, RoomUser> users, int delta) {
        if (users == null) return;
        for (RoomUser user : users.values()) {
            Object value = user.properties.get("giftnumber");
            int count = 0;
            if (value instanceof Number) {
                count = ((Number) value).intValue();
            } else if (value != null) {
                try {
                    count = Integer.parseInt(value.toString());
                } catch (NumberFormatException ignored) {
                }
            }
            count = Math.max(0, count + delta);
            user.properties.put("giftnumber", count);
            TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "giftnumber", count);
        }
    }

    /** Starts the class for everyone in the room (the ClassBegin message, kept by the room). */
    public void requestClassBegin() {
        TKRoomManager.getInstance().pubMsg("ClassBegin", "ClassBegin", "__all", new JSONObject().toString(), true, null, null);
    }
}
