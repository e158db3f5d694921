package app.classroom.media;

/**
 * The room's media connection state: connected once the room views are set up again after a
 * reset (the toolbar refresh reads it), stopped once the class has begun.
 */
public class MediaStateManager {
    private static final MediaStateManager instance = new MediaStateManager();
    private boolean connected;
    private boolean stopped;

    public static MediaStateManager getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
