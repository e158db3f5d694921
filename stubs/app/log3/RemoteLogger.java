// Stand-in for the room SDK's remote logger (outside code no registry serves): keeps the room's log
// lines in memory, tagged with peer and room; nothing is sent anywhere.
package app.log3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import sdk.logging.core.ObserverHolder;

public class RemoteLogger implements ObserverHolder.LogObserver {
    private static RemoteLogger instance;
    private final String peerId;
    private final String roomId;
    private final String host;
    private final List<String> lines = new ArrayList<>();

    private RemoteLogger(String peerId, String roomId, String host) {
        this.peerId = peerId;
        this.roomId = roomId;
        this.host = host;
    }

    public static synchronized void init(Context context, String peerId, String roomId, String host) {
        instance = new RemoteLogger(peerId, roomId, host);
    }

    public static synchronized RemoteLogger getInstance() {
        return instance;
    }

    @Override
    public synchronized void log(int priority, String tag, String message) {
        lines.add(host + " " + roomId + " " + peerId + " " + tag + ": " + message);
    }
}
