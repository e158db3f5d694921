package app.classroom.ui.presenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * A shared video file (media stream) with its play / seek / volume controls. Users who may control
 * the media get setMediaInfo, the others only updateMediaState.
 */
public class MediaPresenter extends StreamPresenter {
    private static MediaPresenter instance;

    /** Volume of the media, 0..100. */
    public SeekBar progressBar;
    private SeekBar positionBar;
    private ImageView playButton;
    private TextView timeText;
    private TextView titleText;
    private LinearLayout controlLayout;

    private Map<String, Object> attributes;
    private boolean muted;
    private boolean playback;
    private boolean controllable;
    private boolean paused;
    private long position;
    private int volume = 50;

    public static MediaPresenter getInstance() {
        if (instance == null) {
            instance = new MediaPresenter();
        }
        return instance;
    }

    /** The media stream and its attributes (filename, duration, pause, video). */
    public void setMedia(String mediaPeerId, Map<String, Object> attributes) {
        this.attributes = attributes;
        Object pause = attributes == null ? null : attributes.get("pause");
        paused = pause instanceof Boolean && (Boolean) pause;
        position = 0;
        controllable = false;
        openStream(mediaPeerId);
        applyVolume();
        refreshControls();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    /** Container size; a playback shows no controls. */
    public void setLayout(ViewGroup.LayoutParams params, boolean playback) {
        this.playback = playback;
        updateLayout(params, false);
        refreshControls();
    }

    /** Play state and position for users who only watch. */
    public void updateMediaState(boolean paused, long position) {
        this.paused = paused;
        this.position = position;
        refreshControls();
    }

    /** Attributes, position and play state for a user who controls the media. */
    public void setMediaInfo(Map<String, Object> attributes, long position, boolean paused) {
        this.attributes = attributes;
        this.position = position;
        this.paused = paused;
        controllable = true;
        refreshControls();
    }

    /** The shared document changed: a new file name is shown as the title. */
    public void handleDocEvent(String doc) {
        try {
            JSONObject json = new JSONObject(doc);
            if (json.has("filename") && titleText != null) {
                titleText.setText(json.optString("filename"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void stopShare() {
        TKRoomManager.getInstance().stopShareMedia();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        titleText = new TextView(inflater.getContext());
        titleText.setTextColor(Color.WHITE);
        root.addView(titleText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        controlLayout = new LinearLayout(inflater.getContext());
        controlLayout.setOrientation(LinearLayout.HORIZONTAL);
        controlLayout.setGravity(Gravity.CENTER_VERTICAL);
        controlLayout.setBackgroundColor(0x99000000);
        playButton = new ImageView(inflater.getContext());
        positionBar = new SeekBar(inflater.getContext());
        positionBar.setMax(1000);
        timeText = new TextView(inflater.getContext());
        timeText.setTextColor(Color.WHITE);
        ImageView volumeIcon = new ImageView(inflater.getContext());
        volumeIcon.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
        progressBar = new SeekBar(inflater.getContext());
        progressBar.setMax(100);
        progressBar.setProgress(volume);
        controlLayout.addView(playButton);
        controlLayout.addView(positionBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        controlLayout.addView(timeText);
        controlLayout.addView(volumeIcon);
        controlLayout.addView(progressBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(controlLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TKRoomManager.getInstance().playMedia(paused);
            }
        });
        positionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TKRoomManager.getInstance().seekMedia(duration() * seekBar.getProgress() / seekBar.getMax());
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volume = progress;
                applyVolume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        refreshControls();
        return root;
    }

    @Override
    public void onDestroyView() {
        progressBar = null;
        positionBar = null;
        playButton = null;
        timeText = null;
        titleText = null;
        controlLayout = null;
        super.onDestroyView();
    }

    private long duration() {
        Object duration = attributes == null ? null : attributes.get("duration");
        return duration instanceof Number ? ((Number) duration).longValue() : 0;
    }

    private void applyVolume() {
        if (!peerId.isEmpty()) {
            TKRoomManager.getInstance().setRemoteAudioVolume(muted ? 0 : volume / 100.0, peerId, 2);
        }
    }

    private void refreshControls() {
        if (controlLayout == null) {
            return;
        }
        controlLayout.setVisibility(playback ? View.GONE : View.VISIBLE);
        playButton.setEnabled(controllable);
        positionBar.setEnabled(controllable);
        playButton.setImageResource(paused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
        long duration = duration();
        positionBar.setProgress(duration > 0 ? (int) (position * positionBar.getMax() / duration) : 0);
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeText.setText(format.format(new Date(position)) + "/" + format.format(new Date(duration)));
        Object name = attributes == null ? null : attributes.get("filename");
        titleText.setText(name == null ? "" : name.toString());
    }
}
