/*
 * Keeps the video download records as one JSON array under a single key in a private preferences
 * file, converted with Gson. Each static operation loads the whole list, changes it and writes all
 * of it back. All of them are synchronized on the class, so two of them can't interleave a read
 * and a write. delete and save match items by id, while find compares the four naming fields.
 * Every item handed out is a fresh object parsed from JSON, so changes to it reach storage only
 * through save.
 */
package app.download.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadState;
import app.main.AppContext;

/** One downloaded (or downloading) video, kept in the app's preferences as JSON. */
public class DownloadItem {
    private static final String PREFS = "download_db", KEY = "items";

    /**
     * create sets it one above the highest stored id: stored ids 3 and 7 give 8, and an empty list
     * gives 1.
     */
    private long id;
    private String mealName = "";
    private List<String> directoryList = new ArrayList<>();
    private String name = "";
    private String videoId = "";
    private String path = "";
    private String coverPath = "";
    private long currentSize;
    private long totalSize;
    private DownloadState state = DownloadState.wait;

    private static SharedPreferences prefs() {
        return AppContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized List<DownloadItem> items() {
        // A missing key parses the "[]" default into an empty list; the null check and the copy
        // make sure callers always get a mutable ArrayList.
        List<DownloadItem> saved = new Gson().fromJson(prefs().getString(KEY, "[]"), new TypeToken<List<DownloadItem>>() {}.getType());
        return saved == null ? new ArrayList<>() : new ArrayList<>(saved);
    }

    private static synchronized void store(List<DownloadItem> items) {
        prefs().edit().putString(KEY, new Gson().toJson(items)).apply();
    }

    public static synchronized List<DownloadItem> all() {
        return items();
    }

    public static synchronized DownloadItem find(String mealName, List<String> directoryList, String name, String videoId) {
        for (DownloadItem i : items())
            if (i.mealName.equals(mealName) && i.directoryList.equals(directoryList) && i.name.equals(name) && i.videoId.equals(videoId)) return i;
        return null;
    }

    public static synchronized DownloadItem create(String mealName, List<String> directoryList, String name, String videoId, String file) {
        List<DownloadItem> items = items();
        DownloadItem i = new DownloadItem();
        for (DownloadItem x : items) i.id = Math.max(i.id, x.id);
        i.id++;
        i.mealName = mealName;
        // Copying the list keeps later changes to the caller's list out of the stored item.
        i.directoryList = new ArrayList<>(directoryList);
        i.name = name;
        i.videoId = videoId;
        i.path = file;
        items.add(i);
        store(items);
        return i;
    }

    public static synchronized void delete(DownloadItem info) {
        List<DownloadItem> items = items();
        items.removeIf(i -> i.id == info.id);
        store(items);
    }

    /** Writes the item's current state back. */
    public static synchronized void save(DownloadItem info) {
        List<DownloadItem> items = items();
        // An item whose id isn't in storage, such as one already deleted, is dropped rather than
        // added.
        items.replaceAll(i -> i.id == info.id ? info : i);
        store(items);
    }

    public long getId() { return id; }
    public String getMealName() { return mealName; }
    /**
     * getMealId, getDirectories, getFileName, getUrl, getFile, getCoverUrl and isFinished return
     * the same values as the accessors beside them.
     */
    public String getMealId() { return mealName; }
    public List<String> getDirectoryList() { return directoryList; }
    public List<String> getDirectories() { return directoryList; }
    public String getName() { return name; }
    public String getFileName() { return name; }
    public String getVideoId() { return videoId; }
    public String getUrl() { return videoId; }
    public String getPath() { return path; }
    public String getFile() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCoverPath() { return coverPath; }
    public String getCoverUrl() { return coverPath; }
    public void setCoverPath(String coverPath) { this.coverPath = coverPath; }
    public long getDownloadedSize() { return currentSize; }
    public void setCurrentSize(long size) { currentSize = size; }
    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long size) { totalSize = size; }
    public void setState(DownloadState state) { this.state = state; }
    public boolean isFinish() { return state == DownloadState.finish; }
    public boolean isFinished() { return state == DownloadState.finish; }
    public boolean isPaused() { return state == DownloadState.pause; }
    /** Paused before any byte arrived: the download failed to start. */
    public boolean isFailed() { return state == DownloadState.pause && currentSize == 0; }
    /** Queued but not running, e.g. left waiting when the app was closed. */
    public boolean isStopped() { return state == DownloadState.wait; }
}
