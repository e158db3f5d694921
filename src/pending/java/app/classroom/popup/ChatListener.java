package app.classroom.popup;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.classroom.RoomState;
import app.classroom.chat.ChatManager;

/**
 * The screens that follow the chat panel of the room.
 */
public class ChatListener {
    private static ChatListener instance;
    private final List<Object> listeners = new ArrayList<>();
    private Activity activity;
    private int roomType;
    private int layoutIndex;
    private String layoutName;

    public static synchronized ChatListener getInstance() {
        if (instance == null) instance = new ChatListener();
        return instance;
    }

    public void setup(Activity activity, int roomType) {
        this.activity = activity;
        this.roomType = roomType;
    }

    public void attach(ChatManager.ChatCallback callback) {
        if (!listeners.contains(callback)) listeners.add(callback);
    }

    public void setLayout(int index, String name) {
        layoutIndex = index;
        layoutName = name;
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof ChatManager.ChatCallback) {
                ((ChatManager.ChatCallback) listener).switchLayoutMode(index);
                ((ChatManager.ChatCallback) listener).onLayoutChanged();
            }
        }
    }

    public int getLayoutIndex() {
        return layoutIndex;
    }

    /** Forgets the chat messages of the room. */
    public void clearHistory() {
        RoomState.chatMessages.clear();
    }

    public void clear() {
        listeners.clear();
    }

    public synchronized void release() {
        clear();
        activity = null;
        instance = null;
    }
}
