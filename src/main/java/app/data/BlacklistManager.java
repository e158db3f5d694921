/*
 * Tracks which room users are blacklisted through their "inblacklist" property. A user counts only
 * when the property is present and DialogUtils.toBoolean turns it into true. updateBlacklistState
 * writes the local user's state to three places: ChatPrefs under the peerId, the user's own
 * properties, and selfBlacklisted. kickIfBlacklisted later looks for that same peerId entry.
 */
package app.data;

import android.app.Activity;
import android.widget.TextView;

import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.classroom.RoomState;
import app.classroom.popup2.ChatInputListener;
import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class BlacklistManager {


    /**
     * Whether the local user is currently in the blacklist.
     */
    public static boolean selfBlacklisted = false;

    public static void kickIfBlacklisted(Activity activity) {
        // Only the local peerId is passed to hasKey; the stored boolean itself is not read here.
        if (ChatPrefs.hasKey(activity, TKRoomManager.getInstance().getMySelf().peerId)) {
            ChatPrefs.clearPrefs(activity);
        }
    }

    public static List<RoomUser> getBlacklistedUsers() {
        List<RoomUser> blacklisted = new ArrayList<RoomUser>();
        for (int i = 0; i < RoomState.userList.size(); i++) {
            RoomUser roomUser = RoomState.userList.get(i);
            // containsKey runs first, so a user without the property counts as not blacklisted.
            if (roomUser.properties.containsKey("inblacklist") && DialogUtils.toBoolean(roomUser.properties.get("inblacklist"))) {
                blacklisted.add(roomUser);
            }
        }
        return blacklisted;
    }

    public static int countBlacklistedUsers() {
        int count = 0;

        for (int i = 0; i < RoomState.userList.size(); i++) {
            RoomUser roomUser = RoomState.userList.get(i);
            // This is the same test as getBlacklistedUsers, so for the same userList this count
            // equals that list's size.
            if (roomUser.properties.containsKey("inblacklist") && DialogUtils.toBoolean(roomUser.properties.get("inblacklist"))) {
                count++;
            }
        }

        return count;
    }

    /**
     * Stores the local user's blacklist state and updates the chat input hint.
     */
    public static void updateBlacklistState(Activity activity, boolean inBlacklist, TextView inputHint, ChatInputListener listener) {

        // Any other role returns at once: nothing is stored and the hint keeps its text.
        if (TKRoomManager.getInstance().getMySelf().role == 2 || TKRoomManager.getInstance().getMySelf().role == 98) {

            ChatPrefs.putBooleanPref(activity, TKRoomManager.getInstance().getMySelf().peerId, inBlacklist);
            TKRoomManager.getInstance().getMySelf().properties.put("inblacklist", inBlacklist);
            BlacklistManager.selfBlacklisted = inBlacklist;

            if (inBlacklist) {
                inputHint.setText(activity.getString(R.string.no_say_something));
                // With a null listener the hint still changes; only closing the input and hiding
                // the keyboard are skipped.
                if (listener != null) {
                    listener.close();
                    listener.hideSoftKeyboard();
                }

            } else {

                RoomUser mine = TKRoomManager.getInstance().getMySelf();

                // After leaving the blacklist, a true "disablechat" property still picks a
                // different hint from the normal one.
                if (mine.properties.containsKey("disablechat") && DialogUtils.toBoolean(mine.properties.get("disablechat"))) {
                    inputHint.setText(activity.getString(R.string.popup_title_chat));
                } else {
                    inputHint.setText(activity.getString(R.string.say_something));
                }
            }
        }
    }
}
