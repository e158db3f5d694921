// Stand-in for ExoPlayer (outside code no registry serves): only what SmallVideoPlayActivity calls; playback runs on android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private boolean prepared;
    private int repeatMode = REPEAT_MODE_OFF;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) mp.start();
            state(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (repeatMode == REPEAT_MODE_ONE) {
                mp.seekTo(0);
                mp.start();
            } else {
                state(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
            return true;
        });
    }

    public void prepare(ExtractorMediaSource source) {
        try {
            mediaPlayer.setDataSource(source.uri.toString());
            state(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            error(new ExoPlaybackException(e.getMessage(), e));
        }
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    private void state(int state) {
        for (EventListener l : new ArrayList<>(listeners)) l.onPlayerStateChanged(playWhenReady, state);
    }

    private void error(ExoPlaybackException e) {
        for (EventListener l : new ArrayList<>(listeners)) l.onPlayerError(e);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // Unlike ExoPlayer, which tells its listeners about a changed play-when-ready through
        // onPlayerStateChanged, this only stores the flag and, once MediaPlayer has prepared,
        // starts or pauses playback.
        if (!prepared) return;
        if (playWhenReady) mediaPlayer.start();
        else if (mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        // ExoPlayer reports a new repeat mode through onRepeatModeChanged; this stub only stores
        // it for the completion listener to read.
        this.repeatMode = repeatMode;
    }

    @Override
    public void release() {
        prepared = false;
        mediaPlayer.release();
    }
}
