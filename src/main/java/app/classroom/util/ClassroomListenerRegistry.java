package app.classroom.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The room screens currently open, held weakly.
 */
public class ClassroomListenerRegistry {
    private static ClassroomListenerRegistry instance;
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized ClassroomListenerRegistry getInstance() {
        if (instance == null) instance = new ClassroomListenerRegistry();
        return instance;
    }

    public void register(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public synchronized void release() {
        activities.clear();
        instance = null;
    }
}
