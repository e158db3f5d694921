package com.zalnotra.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.fragment.FaceShareFragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.FunctionControlGuide;
import com.zalnotra.ui.view.guide.GuideTeacher;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TkVideoStatsReport;

import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.data.BlacklistManager;
import app.data.LayoutHelper;
import app.data.RaiseHandChecker;
import app.data.RoomFlags;
import app.data.StudentPublishManager;
import app.sdk.draw.DrawController;
import app.sdk.manager.CellOrderManager;
import app.model.Position;
import app.classroom.popup.ChatListener;
import app.classroom.popup.RaiseHandTipPopup;
import app.classroom.popup.SpeedModePopup;
import app.sort.PinyinComparator;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.classroom.RoomSettings;
import app.classroom.RoomState;
import app.classroom.ui.GuideChatPopup;
import app.classroom.ui.IsolationPopup;
import app.classroom.ui.PageFlipController;
import app.classroom.ui.ShareMediaController;
import app.ui.dialog.CourseDialogFragment;
import app.sdk.ui.fragment.FilePresenter;
import app.sdk.ui.fragment.MediaPresenter;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.sdk.util.AudioVolumeHelper;
import app.sdk.util.CameraUtils;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.FloatViewManager;
import app.sdk.util.GiftAnimator;
import app.util.RoomMessageListener;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.CountdownPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.PhotoControlPopup;
import app.classroom.popup2.RaiseHandPopup;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.popup2.TextTipPopup;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Classroom screen for one teacher and many students. It reacts to room property changes, media
 * and camera events and seat ordering.
 */
public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener,
        IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.InputCallback,
        CourseDialogFragment.CourseDialogListener, AllActionPopup.AllActionListener,
        MemberListPopup.DismissCallback, ChatListener.ChatCallback, SpeedModePopup.SpeedModeListener,
        MessageListener, ActionListener, FragmentUserVisibleHint, RoomMessageListener.CaptureCallback,
        CustomerServiceHelper.OnStatusListener {

    /**
     * Static, so the seat list is shared by every instance and outlives the activity.
     */
    public static List<VideoItem> allSeats = new ArrayList<>();

    public boolean isFullScreen = false;
    public boolean isMicEnabled = true;

    public PadClassroomHolder binding;
    public int currentPageIndex = 0;
    public double videoRatio = 0.0;
    private String controlledPeerId;
    private CountdownPopup boardHelper;
    private IsolationPopup callbackHelper;
    private GuideChatPopup chatPanel;
    private PageFlipController bottomBar;
    private ShareMediaController drawToolbar;
    private DrawController drawController;

    private float startX;
    private float startY;
    private boolean audioMuted;
    private float scaleFactor;
    private FaceShareFragment faceShareFragment;

    private static final int REQUEST_CAMERA_PERMISSION = 102;
    private static final int REQUEST_ALBUM_PERMISSION = 101;

    private MediaPresenter chatFragment;
    private FilePresenter answerFragment;
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    private String mediaType = "call";
    private FunctionControlGuide functionGuide;
    private GuideTeacher guideTeacher;

    private boolean isSharing = false;
    private boolean cameraRequested = false;
    private Map<String, Position> mPendingViewSettings = new HashMap<>();
    private boolean cameraPaused = false;
    private boolean hasPendingPause = false;
    private ArrayList<String> handUpUserIds = new ArrayList<>();
    private f.d.a.r.q.g.c_2 imageLoader;
    private CountDownTimer countDownTimer;
    private TextTipPopup pollTimer = null;
    private SoundPool soundPool = null;
    private boolean isVideoPlaying = false;
    private int joinCount = 0;
    private boolean firstTeacherJoin = true;
    private Map<String, Long> giftCounts = new HashMap<>();
    private String pendingText = "";
    private String handUpText = "";

    /**
     * Runs on the Timer's background thread, not the UI thread. The tick count always advances,
     * and elapsed is counted from startTicks. onClockTick is called only after the room has
     * started.
     */
    public class ClockTickTask extends TimerTask {
        @Override
        public void run() {
            PageState.ticks++;
            PageState.elapsed = PageState.ticks - PageState.startTicks;
            if (RoomState.started) {
                onClockTick(OneToManyActivity.this);
            }
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> properties, String sourceUserId) {
        // Back-to-background or back-to-foreground notices are shown only while reconnecting and
        // only when the local user is not role 2.
        if (properties.containsKey("isInBackGround") && isReconnecting
                && TKRoomManager.getInstance().getMySelf().role != 2) {
            String msg = getString(DialogUtils.toBoolean(properties.get("isInBackGround")) ? R.string.back_msg : R.string.re_back_msg);
            msg = (String) user.properties.get("devicetype") + msg;
            if (AudioVolumeHelper.getInstance().isMuted()) {
                // When muted, the notice is hidden only if the user is role 2, 4 or 27 and the
                // local user is role 2 or 4. When not muted, it is hidden for users of role 4 or
                // 27.
                if ((user.role != 2 && user.role != 4 && user.role != 27)
                        || (TKRoomManager.getInstance().getMySelf().role != 2
                        && TKRoomManager.getInstance().getMySelf().role != 4)) {
                    showSystemMessage(msg);
                }
            } else {
                if (user.role != 27 && user.role != 4) {
                    showSystemMessage(msg);
                }
            }
        }

        adjustLayoutByCount();
        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                // The local role 2 user's hand-up button is refreshed when publish state changes,
                // or when someone else changed their raisehand flag.
                if (properties.containsKey("publishstate") ||
                        (properties.containsKey("raisehand") && !sourceUserId.equals(user.peerId))) {

                    // Publish states 0, 2 and 4 re-enable raising a hand. Any other state greys
                    // the button out and closes the tip.
                    if (TKRoomManager.getInstance().getMySelf().publishState == 0 ||
                            TKRoomManager.getInstance().getMySelf().publishState == 2 ||
                            TKRoomManager.getInstance().getMySelf().publishState == 4) {
                        binding.handUpLayout.setBackgroundResource(R.drawable.tk_shape_top_bar_btn_bg);
                        binding.handUpIcon.setImageResource(R.drawable.tk_rase_hand_normal);
                        binding.handUpText.setText(R.string.raise);
                        binding.handUpText.setTextColor(getResources().getColor(R.color.color_BA4803_));
                        updateHandIndex(false);
                    } else {
                        binding.handUpLayout.setBackgroundResource(R.drawable.tk_shape_hand_up_can_not_click);
                        binding.handUpIcon.setImageResource(R.drawable.tk_commom_btn_hand_no_click);
                        binding.handUpText.setText(R.string.raise);
                        binding.handUpText.setTextColor(getResources().getColor(R.color.color_80ffffff));
                        RaiseHandTipPopup.getInstance().dismiss();
                    }
                }
            }
        }
        // Seat updates run on a publish-state change or when udpstate is 1. The cast needs
        // udpstate to be a boxed Integer.
        if (properties.containsKey("publishstate") || (properties.containsKey("udpstate") && ((int) (properties.get("udpstate"))) == 1)) {
            if (user.getPublishState() == 0) {

                // State 0 means the user stopped publishing. Their cell order is adjusted, popups
                // tied to the controlled peer are closed, and their video is cleared.
                if (handUpUserIds.contains(user.peerId)) {
                    CellOrderManager.getInstance().removeUser(user.peerId);
                }
                if (mPendingViewSettings.containsKey(user.peerId)) {
                    CellOrderManager.getInstance().addUser(user.peerId);
                }
                if (user.role == 0) {
                    if (user.peerId.equals(controlledPeerId)) {
                        if (secondPopup != null) {
                            secondPopup.dismiss();
                        }
                    }
                }
                if (user.role == 2) {
                    if (user.peerId.equals(controlledPeerId)) {
                        if (firstPopup != null) {
                            firstPopup.dismiss();
                        }
                    }
                }
                clearUserVideo(user.peerId);
            } else if (user.getPublishState() == 1) {
                updateUserAudio(user.peerId);
            } else if (user.getPublishState() == 2) {
                // In states 2 and 3, role 0 users and the local user are always refreshed. Others
                // are refreshed only while isMuted is false.
                if (user.role == 0 || user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    handleUserVideoUpdate(user.peerId);
                } else {
                    if (!isMuted) {
                        handleUserVideoUpdate(user.peerId);
                    }
                }
            } else if (user.getPublishState() == 3) {
                if (user.role == 0 || user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    handleUserVideoUpdate(user.peerId);
                } else {
                    if (!isMuted) {
                        handleUserVideoUpdate(user.peerId);
                    }
                }
            } else if (user.getPublishState() == 4) {
                handleUserVideoUpdate(user.peerId);
            }
        }

        if (RoomState.started) {
            // Only the first role 0 user in the room list is updated. The target is chatFragment,
            // else answerFragment, else the full-screen layout.
            if (FeatureFlags.isVideoSyncEnabled() && RoomState.mediaActive && properties.containsKey("hasvideo")) {
                boolean hasVideo = (boolean) properties.get("hasvideo");
                for (int i = 0; i < RoomState.roomUsers.size(); i++) {
                    if (RoomState.roomUsers.get(i).role == 0) {
                        if (chatFragment != null) {
                            chatFragment.updateVideoState(RoomState.roomUsers.get(i).peerId, hasVideo);
                        } else if (answerFragment != null) {
                            answerFragment.setVideoVisible(RoomState.roomUsers.get(i).peerId, hasVideo);
                        } else {
                            RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, RoomState.roomUsers.get(i), hasVideo);
                        }
                        break;
                    }
                }
            }
        }

        //禁言
        if (properties.containsKey("disablechat")) {
            // Returning here also skips every later step of this handler, including the state
            // refresh at the end.
            if (user == null) {
                return;
            }

            boolean disableChat = DialogUtils.toBoolean(properties.get("disablechat"));
            // Chat bans are applied only to the local user, and only if their role is not 0 or 1.
            if (user.role != 0 && user.role != 1) {
                //自己被禁言
                if (TKRoomManager.getInstance().getMySelf().peerId.equals(user.peerId)) {
                    setChatDisabled(disableChat);
                }
            }
        }
        //黑名单判断（房间内）
        if (properties.containsKey("inblacklist")) {
            if (user == null) {
                return;
            }

            boolean inBlackList = DialogUtils.toBoolean(properties.get("inblacklist"));
            if (user.role == 2) {
                //自己被加入黑名单
                if (TKRoomManager.getInstance().getMySelf().peerId.equals(user.peerId)) {
                    BlacklistManager.updateBlacklistState(OneToManyActivity.this, inBlackList, binding.chatInputText, roomPopupManager);
                }
            }
        }

        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            if (properties.containsKey("raisehand")) {
                boolean raisehand = DialogUtils.toBoolean(properties.get("raisehand"));
                if (raisehand) {
                    // retryCount 0, 1, 5 and 6 use the main count badge. Every other value uses
                    // the alt badge.
                    if (retryCount == 0 || retryCount == 1 || retryCount == 5 || retryCount == 6) {
                        LayoutHelper.updateUserCountView(true, binding.userCountBadge, binding.userCountView);
                    } else {
                        LayoutHelper.updateUserCountView(true, binding.altUserCountBadge, binding.altUserCountView);
                    }
                    updateHandIndex(true);
                } else {
                    // A lowered hand keeps the badge lit while any other hand is still raised.
                    // Only when none remain is the badge cleared and the popup closed.
                    if (RaiseHandChecker.hasAnyRaisedHand()) {
                        if (retryCount == 0 || retryCount == 1 || retryCount == 5 || retryCount == 6) {
                            LayoutHelper.updateUserCountView(true, binding.userCountBadge, binding.userCountView);
                        } else {
                            LayoutHelper.updateUserCountView(true, binding.altUserCountBadge, binding.altUserCountView);
                        }
                    } else {
                        if (retryCount == 0 || retryCount == 1 || retryCount == 5 || retryCount == 6) {
                            LayoutHelper.updateUserCountView(false, binding.userCountBadge, binding.userCountView);
                        } else {
                            LayoutHelper.updateUserCountView(false, binding.altUserCountBadge, binding.altUserCountView);
                        }
                        RaiseHandPopup.getInstance().dismiss();
                        updateHandIndex(false);
                    }
                }
            } else if (RaiseHandChecker.hasAnyRaisedHand() && !chatPopupManager.isDisplayed()) {
                if (retryCount == 0 || retryCount == 1 || retryCount == 5 || retryCount == 6) {
                    LayoutHelper.updateUserCountView(true, binding.userCountBadge, binding.userCountView);
                } else {
                    LayoutHelper.updateUserCountView(true, binding.altUserCountBadge, binding.altUserCountView);
                }
            }
            binding.handUpText.setText(R.string.raise);
        }

        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            if (properties.containsKey("raisehand")) {
                if (RaiseHandPopup.getInstance().isShowing()) {
                    RaiseHandPopup.getInstance().refreshList();
                }
            }
        }

        // 送花
        if (properties.containsKey("giftnumber") && !user.peerId.equals(sourceUserId)) {
            for (int i = 0; i < videoItems.size(); i++) {
                if (user.peerId.equals(videoItems.get(i).peerId)) {
                    // A seat that is not ready, not pending display and not active gets no
                    // animation, but the loop still stops at it.
                    if (!videoItems.get(i).isReady && !videoItems.get(i).isPendingDisplay && !videoItems.get(i).isActive) {
                        break;
                    }
                    long upgradeGiftNum;
                    // The count may arrive boxed as Integer or as Long. Both are widened to long
                    // so that, for example, 5 and 5L compare equal.
                    if (user.properties.get("giftnumber") instanceof Integer) {
                        upgradeGiftNum = (Integer) user.properties.get("giftnumber");
                    } else {
                        upgradeGiftNum = (long) user.properties.get("giftnumber");
                    }
                    long curGiftNum = 0;
                    if (giftCounts.get(videoItems.get(i).peerId) != null) {
                        curGiftNum = giftCounts.get(videoItems.get(i).peerId);
                    }
                    if (curGiftNum < upgradeGiftNum) {
                        GiftAnimator.playGiftAnimation(videoItems.get(i).giftView, properties, this, screenWidth, screenHeight, binding.tkParentLayout);
                    } else if (curGiftNum == upgradeGiftNum) {
                        // 数量未变化，不做处理
                    } else {
                        // 删除鲜花后
                        ImageView imageView = videoItems.get(i).trophyImage;
                        if (pollTimer == null) {
                            pollTimer = new TextTipPopup(this);
                        }
                        pollTimer.setBackgroundImage(getResources().getDrawable(R.drawable.tk_del_trophy));
                        pollTimer.showBelow(imageView);
                        if (soundPool == null) {
                            // Built once with up to 10 streams on the voice-call stream. A sound
                            // only plays after it finishes loading.
                            soundPool = new SoundPool(10, AudioManager.STREAM_VOICE_CALL, 0);
                        }
                        int soundId = soundPool.load(this, R.raw.del_trophy_media, 1);
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                // A status of 0 means the sample loaded. soundId is captured, so
                                // each listener plays the sample it was set up for.
                                if (status == 0) {
                                    soundPool.play(soundId, 1, 1, 1, 0, 1);
                                }
                            }
                        });
                    }
                    break;
                }
            }
        }

        if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
            if (properties.containsKey("candraw")) {
                // Granting draw rights shows the function guide for role 2, enables the toolbar at
                // the tools layout's left edge and sets page-flip mode 1. Revoking closes the
                // photo popup and hides the guide.
                if (DialogUtils.toBoolean(properties.get("candraw"))) {
                    if (user.role == 2) {
                        showFunctionGuide();
                        RoomSettings.getInstance().setCurrentUser(user);
                    }
                    drawToolbar.setEnabled(true);
                    drawToolbar.setPosition(binding.toolsLayout.getLeft());
                    bottomBar.setMode(1);
                } else {
                    PhotoControlPopup.getInstance().dismiss();
                    drawToolbar.setEnabled(false);
                    if (functionGuide != null && functionGuide.getVisibility() == View.VISIBLE) {
                        functionGuide.setVisibility(View.GONE);
                    }
                }
            }
        }

        if (properties.containsKey("totalauthority") && TKRoomManager.getInstance().getMySelf().role == 2 &&
                user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
            // When page-flip buttons are hidden, the mode is left as is. Without full authority,
            // mode is 1 unless RoomFlags.roomFlag is set.
            if (!RoomControler.isHiddenPageFlipButton()) {
                if (DialogUtils.toBoolean(properties.get("totalauthority"))) {
                    bottomBar.setMode(0);
                } else {
                    bottomBar.setMode(!RoomFlags.roomFlag ? 1 : 0);
                }
            }
        }

        // 是否有按钮权限
        if (user.role == 2 && !firstTeacherJoin) {
            if (user.properties.containsKey("totalauthority")) {
                if (DialogUtils.toBoolean(user.properties.get("totalauthority"))) {
                    for (int i = 0; i < videoItems.size(); i++) {
                        if (user.peerId.equals(videoItems.get(i).peerId)) {
                            videoItems.get(i).authorityView.setVisibility(View.VISIBLE);
                            videoItems.get(i).authorityLayout.setVisibility(View.VISIBLE);
                        } else {
                            videoItems.get(i).authorityView.setVisibility(View.GONE);
                            videoItems.get(i).authorityLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    for (int i = 0; i < videoItems.size(); i++) {
                        if (user.peerId.equals(videoItems.get(i).peerId)) {
                            videoItems.get(i).authorityView.setVisibility(View.GONE);
                            videoItems.get(i).authorityLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                for (int i = 0; i < videoItems.size(); i++) {
                    if (user.peerId.equals(videoItems.get(i).peerId)) {
                        videoItems.get(i).authorityView.setVisibility(View.GONE);
                        videoItems.get(i).authorityLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
            if (properties.containsKey("canupload")) {
                if (DialogUtils.toBoolean(properties.get("canupload"))) {
                    // Uploading is never offered to role 4 or while retryCount is 3. Revoking
                    // always hides it.
                    if (TKRoomManager.getInstance().getMySelf().role != 4 && retryCount != 3) {
                        binding.choosePhotoCheck.setVisibility(View.VISIBLE);
                    }
                } else {
                    binding.choosePhotoCheck.setVisibility(View.GONE);
                    PhotoControlPopup.getInstance().dismiss();
                }
            }
        }

        // 设置音量
        if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
            if (properties.containsKey("volume")) {
                // The value is read through Number so either Integer or Long works. Flag 0 sets
                // the voice-call volume without showing system UI.
                int volume = ((Number) properties.get("volume")).intValue();
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
            }
        }

        updateUserState(user);
        updatePublishState();
        // Counts every call of this handler, not just joins. Only the very first call can fetch
        // room files, and only for role 2 before class starts. If that first event is about
        // another user, the fetch never happens from here.
        joinCount++;
        if (joinCount == 1) {
            if (!RoomState.started && user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)
                    && user.role == 2) {
                fetchRoomFiles();
            }
        }
        chatPopupManager.refresh();
        setVideoClickListeners();
    }

    @Override
    public void onMediaEvent(String peerId, int subType) {

        adjustLayoutByCount();
        RoomUser user = TKRoomManager.getInstance().getUser(peerId);
        if (user == null) {
            return;
        }
        // A positive subType shows or refreshes the video. Otherwise the video is removed, but
        // only while isMuted is false.
        if (subType > 0) {
            handleUserVideoUpdate(peerId);
        } else {
            if (!isMuted) {
                removeUserVideo(peerId);
            }
        }

        updateUserState(TKRoomManager.getInstance().getUser(peerId));
        chatPopupManager.refresh();

        if (firstPopup != null) {
            firstPopup.dismiss();
        }

        // Runs once, for the first role 2 user seen here. After that, authority markers are kept
        // by onUserPropertyChanged.
        if (user.role == 2 && firstTeacherJoin) {
            firstTeacherJoin = false;
            int authority = 1;
            if (user.properties.containsKey("totalauthority")) {
                if (DialogUtils.toBoolean(user.properties.get("totalauthority"))) {
                    authority = 0;
                }
            }

            for (int i = 0; i < videoItems.size(); i++) {
                if (user.peerId.equals(videoItems.get(i).peerId)) {
                    videoItems.get(i).authorityView.setVisibility(authority == 0 ? View.VISIBLE : View.GONE);
                    videoItems.get(i).authorityLayout.setVisibility(authority == 0 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void onVideoStats(String peerId, TkVideoStatsReport report) {
        if (!isMuted) {
            // Packet totals and losses feed the speed-mode check only while isMuted is false.
            StudentPublishManager.shouldUseSpeedMode(this, report.totalPackets, report.packetsLost);
        }
    }

    @Override
    public void onSelfEvent(int type) {
        // The camera hint is shown again only while a pause from checkCameraPermission is pending.
        if (10001 == type) {
            if (hasPendingPause) {
                CameraUtils.showCameraHint(this);
            }
        }
    }

    public void checkCameraPermission(int requestCode) {
        // The request code is kept for use when the permission result arrives.
        pendingCode = requestCode;
        // The local camera is paused only once. The flag flips so repeated calls do not pause it
        // again, and nothing here resumes it.
        if (!cameraPaused) {
            TKRoomManager.getInstance().pauseLocalCamera();
            cameraPaused = !cameraPaused;
        }
        hasPendingPause = true;
        cameraRequested = true;

        int checkResult = CameraUtils.getCameraState(this);
        // Camera state 2 only shows the hint. State 0 asks for the camera permission. Any other
        // state asks for storage with the album request code.
        if (checkResult == 2) {
            CameraUtils.showCameraHint(this);
        } else if (checkResult == 0) {
            int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
            }
        } else {
            int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_ALBUM_PERMISSION);
            }
        }
    }

    /**
     * 视频类型流停止播放
     */
    public void onVideoStreamStopped(String peerId, Map<String, Object> mediaInfo) {

        isVideoPlaying = false;
        // -1L clears the selected document in the course list.
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).setSelectedDoc(-1L);

        TKRoomManager.getInstance().unPlayMedia(peerId);

        if (mediaInfo.containsKey("video")) {
            // && binds tighter than ||, so this reads as (not role 4, class started and allowed to
            // draw) or (role 0 and class started).
            if (TKRoomManager.getInstance().getMySelf().role != 4 && RoomState.started && TKRoomManager.getInstance().getMySelf().properties.containsKey("candraw") && DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))
                    || TKRoomManager.getInstance().getMySelf().role == 0 && RoomState.started) {
                binding.rouletteTipsText.setVisibility(View.VISIBLE);
            }

            if (TKRoomManager.getInstance().getMySelf().role == 2 && FeatureFlags.isUploadEnabled()) {
                binding.choosePhotoCheck.setVisibility(View.VISIBLE);
            }

            binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);

            setHiddenViewsVisibility(View.VISIBLE);

            // A video stream ending restores the default layout if sharing was on and stops
            // document sharing. An audio stream ending resets the seek bar and hides the disk
            // views.
            if ((boolean) mediaInfo.get("video")) {
                if (isSharing) {
                    RoomState.mediaActive = false;
                    restoreDefaultLayout();
                }
                stopDocumentShare();

                if (!DialogUtils.isLargeScreen(this)) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.controlLayout.getLayoutParams();
                    params.setMargins(params.leftMargin, 0, 0,
                            DensityUtils.dpToPx(this, 0.0F));
                    binding.controlLayout.setLayoutParams(params);
                }

                if (binding != null && binding.diskImage != null) {
                    binding.diskImage.clearAnimation();
                    imageLoader.stop();
                    binding.diskImage.setVisibility(View.GONE);
                }
            } else {
                if (binding != null) {
                    binding.audioSeekLayout.setVisibility(View.INVISIBLE);
                    binding.playDiskLayout.setVisibility(View.INVISIBLE);
                    binding.mediaSeekBar.setProgress(0);
                    binding.diskImage.clearAnimation();
                }
                imageLoader.stop();
            }
        }
        if (TKRoomManager.getInstance().getMySelf().role == 0 && mediaInfo.containsKey("video")) {
            // 停止播放后恢复上台资料的button
            boolean isVideo = (boolean) mediaInfo.get("video");
            // Role 0 gets the tool-case button back only after a video, not after audio.
            if (isVideo) {
                binding.toolCaseCheck.setVisibility(View.VISIBLE);
            }
        }
        WhiteBoradConfig.getsInstance().hideWalkView(false);

        // The media type is always reset to "call" when playback stops.
        mediaType = "call";
    }

    @Override
    public void onVolumeApplied(int visibility) {
        if (faceShareFragment != null) {
            faceShareFragment.setVisibility(visibility);
        }
    }

    public void initViews() {

        initRoomViews();
        // The chat background goes to the float-view manager, while the input box and shut-chat
        // icon are taken away from it.
        FloatViewManager.getInstance(this).attachView(binding.chatBgLayout, this);
        FloatViewManager.getInstance(this).detachView(binding.chatInputText, this);
        FloatViewManager.getInstance(this).detachView(binding.shutChatIcon, this);
        binding.messageIcon.setVisibility(View.VISIBLE);
        binding.chatListLayout.setVisibility(View.GONE);
        drawController.init();
    }

    public void createSeats(boolean roomState) {
        // Seven seats when roomState is true, otherwise six. They are appended to the static list,
        // so seats from earlier calls stay in it.
        int createdSize = roomState ? 7 : 6;
        for (int i = 0; i < createdSize; i++) {
            VideoItem videoItem = new VideoItem(this);
            allSeats.add(videoItem);
        }
    }

    /**
     * Moves two items to the front and sorts the rest. The first item is always taken out. If its
     * priority is non-zero, the first later item with priority 0 is also taken out. Example:
     * priorities [3, 2, 0, 1] give [3, 0] followed by [2, 1] in pinyin order. If the first
     * priority is already 0, no second item is pulled.
     */
    public void sortSeats(ArrayList<VideoItem> videoList) {
        VideoItem teacherItem = null;
        VideoItem studentItem = null;
        int index = 0;
        for (Iterator<VideoItem> iterator = videoList.iterator(); iterator.hasNext(); ) {
            VideoItem item = iterator.next();
            if (index == 0) {
                iterator.remove(); // 必须先调用next()，然后再删除元素
                if (item.priority != 0) {
                    index++;
                    teacherItem = item;
                    continue;
                }
                teacherItem = item;
            } else {
                if (item.priority != 0) {
                    continue;
                }
                iterator.remove();
                studentItem = item;
            }
            break;
        }
        PinyinComparator pinyinComparator = new PinyinComparator();
        pinyinComparator.setAscending(true);
        Collections.sort(videoList, pinyinComparator);
        if (teacherItem != null) {
            videoList.add(0, teacherItem);
        }
        if (studentItem != null) {
            // Index 1 is always valid here, because a second item is only found after the first
            // was taken out, so teacherItem is non-null.
            videoList.add(1, studentItem);
        }
    }
}
