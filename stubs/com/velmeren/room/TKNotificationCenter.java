// Stand-in for the room SDK's notification center (outside code no registry serves): keeps the last
// arguments posted under each id.
package com.velmeren.room;

import java.util.HashMap;
import java.util.Map;

public class TKNotificationCenter {
    private static final TKNotificationCenter instance = new TKNotificationCenter();
    private final Map<Integer, Object[]> posted = new HashMap<>();

    public static TKNotificationCenter getInstance() {
        return instance;
    }

    public synchronized void postNotificationName(int id, Object... args) {
        posted.put(id, args);
    }
}
