package app.classroom.popup;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.classroom.popup2.PlaybackSeekPopup;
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

    private Boolean specialDevice = false;
    private Activity activity;
    private View whiteboardLayout;
    private View whiteboardContainer;
    private String documentUrl;
    private String documentSource;
    private PlaybackSeekPopup playbackPopup;

    /** Whether the screen has a notch (the room screen pads its bars for it). */
    public void setSpecialDevice(Boolean special) {
        specialDevice = special;
    }

    public Boolean isSpecialDevice() {
        return specialDevice;
    }

    /** The room screen and its whiteboard layout; the third argument is the screen again. */
    public void attachTo(Activity activity, View whiteboardLayout, Object screen) {
        this.activity = activity;
        this.whiteboardLayout = whiteboardLayout;
    }

    public void setWhiteboard(View container) {
        whiteboardContainer = container;
    }

    /** The video tiles of the room screen: the audio tiles followed by the video tiles. */
    public void setVideoLists(List<VideoItem> audioItems, List<VideoItem> videoTiles) {
        videoItems.clear();
        videoItems.addAll(audioItems);
        videoItems.addAll(videoTiles);
    }

    /** The first page of the document last uploaded to the mini blackboard, and who sent it. */
    public void sendDocumentUrl(String url, String source) {
        documentUrl = url;
        documentSource = source;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    /** The playback seek bar of the room screen. */
    public void addListener(PlaybackSeekPopup popup) {
        playbackPopup = popup;
    }

    public void reset() {
        active = false;
        volumeLevel = 0;
        videoItems.clear();
        documentUrl = null;
        documentSource = null;
    }
}
