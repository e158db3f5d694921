package app.download;

/** State of one video download: queued, running, paused (also after an error), finished. */
public enum DownloadState {
    wait, start, pause, finish
}
