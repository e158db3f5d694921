// Stand-in for the room SDK's log hub (outside code no registry serves): passes each line to the
// observers added, and to logcat.
package sdk.logging.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObserverHolder {
    public interface LogObserver {
        void log(int priority, String tag, String message);
    }

    private static final List<LogObserver> observers = new CopyOnWriteArrayList<>();

    public static void addObserver(LogObserver observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public static void info(String message, String tag, int line) {
        log(Log.INFO, tag, message + " (" + line + ")");
    }

    public static void warn(String message, String tag, int line) {
        log(Log.WARN, tag, message + " (" + line + ")");
    }

    private static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
        for (LogObserver o : observers) o.log(priority, tag, message);
    }
}
