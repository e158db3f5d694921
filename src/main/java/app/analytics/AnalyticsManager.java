/*
 * Provides one shared reporter that turns each event into a line of its id and its parameters. The
 * reporter appends that line to an in-memory list under a lock and writes it to the debug log.
 */
package app.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the event reporter the app's usage events go to. Events are logged and kept in memory.
 */
public class AnalyticsManager {
    private static final AnalyticsManager instance = new AnalyticsManager();

    public interface EventReporter {
        void onEvent(String eventId, Map<String, String> params);
    }

    private final List<String> events = new ArrayList<>();

    private final EventReporter eventReporter = new EventReporter() {
        @Override
        public void onEvent(String eventId, Map<String, String> params) {
            // Copying params into a HashMap gives its printed form, for example "login
            // {from=home}".
            String event = eventId + " " + new HashMap<>(params);
            synchronized (events) {
                events.add(event);
            }
            Log.d("AnalyticsManager", event);
        }
    };

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public EventReporter getEventReporter() {
        return eventReporter;
    }
}
