/*
 * Callback for play and pause events, each carrying an integer position.
 */
package app.callback;

public interface PlaybackListener {
    void onPlay(int position);
    void onPause(int position);
}
