/*
 * Reads the room's endtime property and its distance from a given time.
 */
package app.data;

import com.velmeren.room.TKRoomManager;

public class RoomTimeUtils {

    public static long getEndTime() {
        return TKRoomManager.getInstance().getRoomProperties().optLong("endtime");
    }

    public static long getRemainingTime(long time) {
        // optLong gives 0 when endtime is missing, so the result is then -time.
        Long endTime = TKRoomManager.getInstance().getRoomProperties().optLong("endtime");
        return Long.valueOf(endTime - time);
    }
}
