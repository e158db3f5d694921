package app.classroom.popup;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that follow the chat panel of the room.
 */
public class ChatListener {
    private static ChatListener instance;
    private final List<Object> listeners = new ArrayList<>();

    public static synchronized ChatListener getInstance() {
        if (instance == null) instance = new ChatListener();
        return instance;
    }

    public void clear() {
        listeners.clear();
    }

    public synchronized void release() {
        clear();
        instance = null;
    }
}
