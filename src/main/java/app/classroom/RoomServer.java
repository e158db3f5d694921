package app.classroom;

import android.content.Context;

/**
 * The room server in use, and the rooms this device was removed from (kept three minutes).
 */
public class RoomServer {
    private static final RoomServer instance = new RoomServer();
    private static final long KICK_OUT_MILLIS = 3 * 60 * 1000;
    private String host = "";
    private int port;

    public static RoomServer getInstance() {
        return instance;
    }

    public void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean isSerialInUse(Context context, String serial) {
        long kickedAt = context.getSharedPreferences("KickOutPersonInfo", Context.MODE_PRIVATE).getLong(serial, 0);
        return kickedAt > 0 && System.currentTimeMillis() - kickedAt < KICK_OUT_MILLIS;
    }
}
