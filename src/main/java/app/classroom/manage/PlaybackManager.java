package app.classroom.manage;

import app.classroom.RoomState;

/**
 * The class time of a playback: the room's "UpdateTime" messages carry it while a playback runs
 * with time updates enabled.
 */
public class PlaybackManager {
    /** Whether "UpdateTime" moves the playback's class time. */
    public static boolean enabled = true;
    private static final PlaybackManager instance = new PlaybackManager();
    private long time;

    public static PlaybackManager getInstance() {
        return instance;
    }

    /** Active while the room is a playback. */
    public boolean isActive() {
        return RoomState.isPlayback;
    }

    public void updateTime(long time) {
        this.time = time;
    }
}
