package app.classroom.chat;

/**
 * Callbacks of the room screen driven from the chat and layout signals.
 */
public class ChatManager {

    public interface ChatCallback {
        void switchLayoutMode(int layout);

        void onLayoutChanged();

        void requestWriteStoragePermission(int code);
    }
}
