// Stand-in for the classroom SDK's NotificationCenter (outside code no registry serves): delivers
// room events by id to the delegates registered for that id.
package com.classroomsdk.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationCenter {
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static NotificationCenter instance = new NotificationCenter();
    private final Map<Integer, List<NotificationCenterDelegate>> observers = new HashMap<>();

    public static synchronized NotificationCenter getInstance() {
        return instance;
    }

    public synchronized void resetInstance() {
        observers.clear();
    }

    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) list.add(observer);
    }

    public synchronized boolean hasObservers(int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        return list != null && !list.isEmpty();
    }

    public synchronized void removeObserver(NotificationCenterDelegate observer) {
        for (List<NotificationCenterDelegate> list : observers.values()) {
            list.remove(observer);
        }
    }

    public void postNotificationName(int id, Object... args) {
        List<NotificationCenterDelegate> targets;
        synchronized (this) {
            List<NotificationCenterDelegate> list = observers.get(id);
            if (list == null) return;
            targets = new ArrayList<>(list);
        }
        for (NotificationCenterDelegate d : targets) {
            d.didReceivedNotification(id, args);
        }
    }
}
