/*
 * Passes start() and pause() through to VideoView, then tells an optional PlayPauseListener.
 * Callers therefore learn of play and pause requests made through this view.
 */
package com.zalnotra.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    private PlayPauseListener playPauseListener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing null stops the callbacks; the null checks below allow this.
     */
    public void setPlayPauseListener(PlayPauseListener listener) {
        playPauseListener = listener;
    }

    @Override
    public void start() {
        // The listener runs after super, so the VideoView has already taken the call when onPlay
        // fires.
        super.start();
        if (playPauseListener != null) {
            playPauseListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null) {
            playPauseListener.onPause();
        }
    }

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }
}
