/*
 * Keeps the room entry parameters in static fields, so every caller shares one set whatever
 * instance it holds. getInstance lazily creates an instance under the class lock. clear puts every
 * field back to its start value, including a null params map. release drops only the instance and
 * leaves the static values as they are.
 */
package app.classroom;

import java.util.HashMap;

/**
 * The room being entered: what ClassroomLauncher read from the entry parameters.
 */
public class RoomInfo {
    private static RoomInfo instance;
    public static String host = "";
    public static int port = 443;
    public static String serial = "";
    public static String startTime = "";
    public static String nickname = "";
    public static String encodedNickname = "";
    public static String userId = "";
    public static String password = "";
    public static String param = "";
    public static String domain = "";
    public static String serverName = "";
    public static String path = "";
    public static String clientType = "2";
    public static String requirePassword = "";
    public static String tkVersion = "";
    public static String tkLowConsume = "";
    public static String recordTitle = "";
    public static boolean mobileNameOnList = true;
    public static int userRole = 2;
    public static HashMap<String, Object> params;

    public static synchronized RoomInfo getInstance() {
        // The synchronized method keeps two threads from each creating an instance.
        if (instance == null) instance = new RoomInfo();
        return instance;
    }

    /** Back to the values before any entry. */
    public void clear() {
        host = "";
        port = 443;
        serial = "";
        startTime = "";
        nickname = "";
        encodedNickname = "";
        userId = "";
        password = "";
        param = "";
        domain = "";
        serverName = "";
        path = "";
        clientType = "2";
        requirePassword = "";
        tkVersion = "";
        tkLowConsume = "";
        recordTitle = "";
        mobileNameOnList = true;
        userRole = 2;
        params = null;
    }

    /**
     * A later getInstance builds a new object, but the static values are the same ones, since
     * release does not clear them.
     */
    public synchronized void release() {
        instance = null;
    }
}
