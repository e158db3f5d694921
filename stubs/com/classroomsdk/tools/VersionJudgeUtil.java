// Stand-in for the classroom SDK's VersionJudgeUtil (outside code no registry serves): checks the
// client version ("tk_version" user property) of the students in the room; a user without the
// property counts as up to date.
package com.classroomsdk.tools;

import com.velmeren.room.RoomUser;

import java.util.LinkedHashMap;
import java.util.Map;

public class VersionJudgeUtil {
    private static final Map<String, RoomUser> students = new LinkedHashMap<>();

    private static int version(RoomUser user) {
        Object v = user.properties.get("tk_version");
        if (v == null) return Integer.MAX_VALUE;
        try {
            return Integer.parseInt(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static synchronized void mapDataChangeAdd(RoomUser user) {
        if (user != null && user.role == 2) students.put(user.peerId, user);
    }

    public static synchronized void mapDataChangeDel(RoomUser user) {
        if (user != null) students.remove(user.peerId);
    }

    public static synchronized void onClearMapData() {
        students.clear();
    }

    public static boolean versionTip(RoomUser user, String minVersion) {
        return user == null || version(user) >= Integer.parseInt(minVersion);
    }

    public static synchronized boolean allStudentUpdateNewVersion(int minVersion) {
        for (RoomUser user : students.values()) {
            if (version(user) < minVersion) return false;
        }
        return true;
    }

    /** Names of the students below minVersion, each followed by ","; "" when there are none. */
    public static synchronized String isAllStudentUpdateNewVersion(int minVersion) {
        StringBuilder sb = new StringBuilder();
        for (RoomUser user : students.values()) {
            if (version(user) < minVersion) sb.append(user.nickName).append(',');
        }
        return sb.toString();
    }

    /** Names of the students on a low-consumption device ("lowconsume" property), each followed by ","; "" when none. */
    public static synchronized String isAllStudentLowConsumen() {
        StringBuilder sb = new StringBuilder();
        for (RoomUser user : students.values()) {
            if (Boolean.TRUE.equals(user.properties.get("lowconsume"))) sb.append(user.nickName).append(',');
        }
        return sb.toString();
    }
}
