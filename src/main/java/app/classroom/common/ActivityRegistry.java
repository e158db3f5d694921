package app.classroom.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the classroom screen in front; a weak reference so a finished screen is not kept alive.
 */
public class ActivityRegistry {
    private static final ActivityRegistry instance = new ActivityRegistry();
    private WeakReference<Activity> currentActivity;

    public static ActivityRegistry getInstance() {
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity == null ? null : new WeakReference<>(activity);
    }
}
