package app.classroom.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;

import org.tkwebrtc.SurfaceViewRenderer;

/**
 * One user's video tile in the one-to-many room: its views, the user it shows and where it sits
 * (list, pager page and slot, or moved onto the whiteboard).
 */
public class VideoItem {

    public RelativeLayout itemView;
    public RelativeLayout rootView;
    public RelativeLayout cellView;
    public RelativeLayout itemLayout;
    public RelativeLayout parentLayout;
    public RelativeLayout view;
    public RelativeLayout videoLayout;
    public RelativeLayout videoContainer;
    public RelativeLayout container;
    public RelativeLayout parentView;
    public RelativeLayout videoFrame;
    public RelativeLayout renderLayout;
    public RelativeLayout videoContent;
    public RelativeLayout videoSurfaceLayout;
    public RelativeLayout authorityLayout;
    public RelativeLayout audioView;
    public RelativeLayout authorityView;
    public RelativeLayout avatarView;
    public RelativeLayout backgroundView;
    public RelativeLayout borderView;
    public RelativeLayout bottomView;
    public RelativeLayout cameraLayout;
    public RelativeLayout controlLayout;
    public RelativeLayout coverLayout;
    public RelativeLayout coverView;
    public RelativeLayout drawIconBackground;
    public RelativeLayout giftView;
    public RelativeLayout handView;
    public RelativeLayout loadingView;
    public RelativeLayout maskLayout;
    public RelativeLayout maskView;
    public RelativeLayout nameLayout;
    public RelativeLayout noVideoView;
    public RelativeLayout placeholderLayout;
    public RelativeLayout placeholderView;
    public RelativeLayout selectionBorder;
    public RelativeLayout stateLayout;
    public RelativeLayout statusLayout;
    public RelativeLayout statusView;
    public RelativeLayout tipView;
    public RelativeLayout videoCover;
    public ImageView audioIcon;
    public ImageView audioOnlyIcon;
    public ImageView cameraIcon;
    public ImageView cupImage;
    public ImageView defaultBgImage;
    public ImageView drawIcon;
    public ImageView drawStateImage;
    public ImageView handIcon;
    public ImageView handImage;
    public ImageView micIcon;
    public ImageView micImage;
    public ImageView muteIcon;
    public ImageView placeholderImage;
    public ImageView raiseHandIcon;
    public ImageView roleBadge;
    public ImageView speakImage;
    public ImageView trophyImage;
    public ImageView videoIcon;
    public TextView nameText;
    public TextView backgroundText;
    public TextView giftCountText;
    public ProgressBar progressBar;
    public SurfaceViewRenderer surfaceView;

    public String peerId = "";
    public int role = -1;
    public int publishState;
    public int priority;
    public int index;
    public int pageIndex;
    public int positionInPage;
    public int videoWidth;
    public int videoHeight;
    public boolean isMoved;
    public boolean isSplitScreen;
    public boolean isDragged;
    public boolean dragging;
    public boolean isOnStage;
    public boolean isActive;
    public boolean inVideoPager;
    public boolean inVideoList;
    public boolean inMainView;
    public boolean isPlayingAudio;
    public boolean isAudioStream;
    public boolean isAudioPending;
    public boolean hasVideo;
    public boolean isShared;
    public boolean isReady;
    public boolean isPendingDisplay;
    public boolean pinned;
    public boolean preview;
    public boolean isFixed;
    public boolean isSpotlight;
    public boolean fitContent;
    public boolean isScaled;
    public boolean scaleApplied;
    public boolean layoutApplied;
    public boolean hasLayout;
    public boolean positionPending;
    public boolean pendingAdd;
    public boolean pendingRemove;
    public boolean assigned;
    public boolean isFullScreen;
    public boolean isInHandUpList;
    public boolean visible = true;

    public VideoItem(Activity activity) {
        itemView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.tk_item_video_many, null);
        rootView = itemView;
        cellView = itemView;
        itemLayout = itemView;
        parentLayout = itemView;
        view = itemView;
        videoLayout = itemView.findViewById(R.id.video_item_video_layout);
        videoContainer = videoLayout;
        container = videoLayout;
        parentView = videoLayout;
        videoFrame = videoLayout;
        renderLayout = videoLayout;
        videoContent = videoLayout;
        videoSurfaceLayout = videoLayout;
        authorityLayout = itemView.findViewById(R.id.video_item_authority_layout);
        audioView = itemView.findViewById(R.id.video_item_audio_view);
        authorityView = itemView.findViewById(R.id.video_item_authority_view);
        avatarView = itemView.findViewById(R.id.video_item_avatar_view);
        backgroundView = itemView.findViewById(R.id.video_item_background_view);
        borderView = itemView.findViewById(R.id.video_item_border_view);
        bottomView = itemView.findViewById(R.id.video_item_bottom_view);
        cameraLayout = itemView.findViewById(R.id.video_item_camera_layout);
        controlLayout = itemView.findViewById(R.id.video_item_control_layout);
        coverLayout = itemView.findViewById(R.id.video_item_cover_layout);
        coverView = itemView.findViewById(R.id.video_item_cover_view);
        drawIconBackground = itemView.findViewById(R.id.video_item_draw_icon_background);
        giftView = itemView.findViewById(R.id.video_item_gift_view);
        handView = itemView.findViewById(R.id.video_item_hand_view);
        loadingView = itemView.findViewById(R.id.video_item_loading_view);
        maskLayout = itemView.findViewById(R.id.video_item_mask_layout);
        maskView = itemView.findViewById(R.id.video_item_mask_view);
        nameLayout = itemView.findViewById(R.id.video_item_name_layout);
        noVideoView = itemView.findViewById(R.id.video_item_no_video_view);
        placeholderLayout = itemView.findViewById(R.id.video_item_placeholder_layout);
        placeholderView = itemView.findViewById(R.id.video_item_placeholder_view);
        selectionBorder = itemView.findViewById(R.id.video_item_selection_border);
        stateLayout = itemView.findViewById(R.id.video_item_state_layout);
        statusLayout = itemView.findViewById(R.id.video_item_status_layout);
        statusView = itemView.findViewById(R.id.video_item_status_view);
        tipView = itemView.findViewById(R.id.video_item_tip_view);
        videoCover = itemView.findViewById(R.id.video_item_video_cover);
        audioIcon = itemView.findViewById(R.id.video_item_audio_icon);
        audioOnlyIcon = itemView.findViewById(R.id.video_item_audio_only_icon);
        cameraIcon = itemView.findViewById(R.id.video_item_camera_icon);
        cupImage = itemView.findViewById(R.id.video_item_cup_image);
        defaultBgImage = itemView.findViewById(R.id.video_item_default_bg_image);
        drawIcon = itemView.findViewById(R.id.video_item_draw_icon);
        drawStateImage = itemView.findViewById(R.id.video_item_draw_state_image);
        handIcon = itemView.findViewById(R.id.video_item_hand_icon);
        handImage = itemView.findViewById(R.id.video_item_hand_image);
        micIcon = itemView.findViewById(R.id.video_item_mic_icon);
        micImage = itemView.findViewById(R.id.video_item_mic_image);
        muteIcon = itemView.findViewById(R.id.video_item_mute_icon);
        placeholderImage = itemView.findViewById(R.id.video_item_placeholder_image);
        raiseHandIcon = itemView.findViewById(R.id.video_item_raise_hand_icon);
        roleBadge = itemView.findViewById(R.id.video_item_role_badge);
        speakImage = itemView.findViewById(R.id.video_item_speak_image);
        trophyImage = itemView.findViewById(R.id.video_item_trophy_image);
        videoIcon = itemView.findViewById(R.id.video_item_video_icon);
        nameText = itemView.findViewById(R.id.video_item_name_text);
        backgroundText = itemView.findViewById(R.id.video_item_background_text);
        giftCountText = itemView.findViewById(R.id.video_item_gift_count_text);
        progressBar = itemView.findViewById(R.id.video_item_progress_bar);
    }

    public String getPeerId() {
        return peerId;
    }

    /** The key per-user counts (gifts) are kept under. */
    public String getKey() {
        return peerId;
    }

    public String getName() {
        return nameText.getText().toString();
    }

    public void setAudioEnabled(boolean enabled) {
        isPlayingAudio = enabled;
    }

    public void setMicEnabled(boolean enabled) {
        micIcon.setImageResource(enabled ? R.drawable.tk_icon_voice : R.drawable.tk_icon_no_voice);
    }
}
