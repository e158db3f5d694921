/*
 * Splits room members by the "raisehand" property, which must be present and read as true through
 * DialogUtils.toBoolean; a missing key counts as not raised. sortRaisedHandsFirst builds a new
 * list from the one given, while getRaisedHandUsers scans the shared RoomState.userList and keeps
 * only raised users.
 */
package app.data;

import com.velmeren.room.RoomUser;

import java.util.ArrayList;
import java.util.List;

import app.classroom.RoomState;
import app.util.DialogUtils;

/**
 * Orders a member list with the users whose hand is raised first, each group in its given order.
 */
public class RaiseHandSorter {
    public static List<RoomUser> sortRaisedHandsFirst(List<RoomUser> users) {
        List<RoomUser> raised = new ArrayList<>();
        List<RoomUser> others = new ArrayList<>();
        for (RoomUser user : users) {
            if (user.properties.containsKey("raisehand") && DialogUtils.toBoolean(user.properties.get("raisehand"))) {
                raised.add(user);
            } else {
                others.add(user);
            }
        }
        // Appending the rest keeps each group's input order: [a, B, c] with only B raised gives
        // [B, a, c].
        raised.addAll(others);
        return raised;
    }

    public static List<RoomUser> getRaisedHandUsers() {
        List<RoomUser> raised = new ArrayList<>();
        for (RoomUser user : RoomState.userList) {
            if (user.properties.containsKey("raisehand") && DialogUtils.toBoolean(user.properties.get("raisehand"))) {
                raised.add(user);
            }
        }
        return raised;
    }
}
