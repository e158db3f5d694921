package app.classroom.room;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the lifetime of one room screen.
 */
public class RoomCache {
    private static final RoomCache instance = new RoomCache();
    private final Map<String, Object> values = new HashMap<>();

    public static RoomCache getInstance() {
        return instance;
    }

    public void clear() {
        values.clear();
    }
}
