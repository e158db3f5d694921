package app.classroom.popup;

import java.util.ArrayList;

import app.classroom.view.VideoItem;

/**
 * State of the classroom screen shared by its popups: whether a room screen is active and the
 * volume level chosen there.
 */
public class ClassroomState {
    private static ClassroomState instance;
    private boolean active;
    private int volumeLevel;
    private final ArrayList<VideoItem> videoItems = new ArrayList<>();

    public static synchronized ClassroomState getInstance() {
        if (instance == null) instance = new ClassroomState();
        return instance;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    public ArrayList<VideoItem> getVideoItems() {
        return videoItems;
    }

    public void reset() {
        active = false;
        volumeLevel = 0;
        videoItems.clear();
    }
}
