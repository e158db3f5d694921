// Stand-in for the room SDK's notification center (outside code no registry serves): keeps the last
// arguments posted under each id and hands each post to the SDK parts that observe it (the
// whiteboard takes the check-room reply, 1002, for the room's file list).
package com.velmeren.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TKNotificationCenter {
    private static final TKNotificationCenter instance = new TKNotificationCenter();
    private final Map<Integer, Object[]> posted = new HashMap<>();
    private final List<Observer> observers = new ArrayList<>();

    public interface Observer {
        void onNotification(int id, Object... args);
    }

    public static TKNotificationCenter getInstance() {
        return instance;
    }

    /** A whiteboard observing makes the room pass it the check-room reply. */
    public synchronized void addObserver(Observer observer) {
        if (!observers.contains(observer)) observers.add(observer);
        TKRoomManagerImpl.tk_hasWhiteboard = true;
    }

    public void postNotificationName(int id, Object... args) {
        List<Observer> to;
        synchronized (this) {
            posted.put(id, args);
            to = new ArrayList<>(observers);
        }
        for (Observer o : to) o.onNotification(id, args);
    }
}
