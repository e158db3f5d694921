package com.zalnotra.ui.activity;
import android.animation.AnimatorSet;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.classroomsdk.Config;
import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.ProLoadingDoc;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.viewUi.DownloadProgressView;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.GuideStudentOneToOne;
import com.zalnotra.ui.view.guide.GuideTeacherOneToOne;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import f.d.a.r.q.g.c_2;
import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.chat.ChatManager;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup.ChatInputPopup;
import app.classroom.popup2.ClassOverPopup;
import app.classroom.popup2.ColorUtils;
import app.classroom.popup2.CountdownPopup;
import app.classroom.popup2.DragViewHelper;
import app.classroom.popup.FontPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.OverlayHelper;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.popup2.ShareWindowHelper;
import app.classroom.popup2.TextTipPopup;
import app.classroom.FeatureFlags;
import app.classroom.state.GiftManager;
import app.classroom.RoomSettings;
import app.classroom.RoomState;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.classroom.ui.presenter.FilePresenter;
import app.classroom.ui.presenter.MediaPresenter;
import app.classroom.ui.presenter.ScreenPresenter;
import app.classroom.ui.GuideChatPopup;
import app.classroom.ui.ImageOverlay;
import app.classroom.ui.PageFlipController;
import app.classroom.ui.ShareMediaController;
import app.classroom.ui.widget.layout.SplitLayoutHelper;
import app.classroom.util.CaptureHelper;
import app.classroom.util.CommonUtils;
import app.util.DialogUtils;
import app.util.ScreenUtils;
import app.util.VideoDragHelper;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * 一对一
 */
public class OneToOneActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputPopup.SendListener, CourseDialogFragment.CourseDialogListener, MemberListPopup.DismissCallback, MessageListener, ActionListener, FragmentUserVisibleHint, AllActionPopup.AllActionListener, ChatManager.ChatCallback, CaptureHelper.CaptureCallback, CustomerServiceHelper.OnStatusListener, CloseListener {

    /**
     * The timer runs this off the main thread and it does nothing unless flag 47 is on. Outside a
     * group room it runs the class-start check. In a group room it cancels the ready-check task
     * and shows the begin button instead.
     */
    public class ClassStartTask extends TimerTask {

        @Override
        public void run() {
            if (FeatureFlags.isFlag47Enabled()) {

                if (!RoomState.isGroupRoom) {

                    runClassStartCheck(OneToOneActivity.this);
                } else {
                    getReadyCheckTask(OneToOneActivity.this).cancel();
                    // View visibility must change on the main thread, not on the timer thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.classBeginButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

        }
    }

    private MediaPresenter mediaPresenter;
    private RoomUser currentUser;
    private Fragment pptFragment;

    /**
     * 老师视频画面
     */
    private VideoItemHolder teacherVideoHolder;

    private VideoItemHolder studentVideoHolder;

    private RelativeLayout.LayoutParams fullLayoutParams;
    private c_2 animator;
    private Map<String, Object> extraProperties;
    private ClassStartTask endClassCheckTask;
    private float touchInitialX;
    private String docTitle;
    private float touchInitialY;
    private float startX;
    private float startY;
    private CountDownTimer countDownTimer;
    private CountDownTimer countDownTimer2;
    public boolean finishingToTransition;
    private Animation fadeAnimation;
    private AllActionPopup controlBar;
    private CountdownPopup countdownManager;
    private ChatListAdapter chatAdapter;
    private int alternateWidth;
    private int lastWidth;
    public int centerOffset;
    private int stretchWidth;

    /**
     *   老师和学生视频画面的
     *   layout params
     */
    private RelativeLayout.LayoutParams teacherLayoutParams, studentLayoutParams;

    private int halfWidth;
    private int chatPanelWidth;
    private int alternateHeight;
    private boolean hasPageFlip;
    public WebClassroomHolder binding;
    private ShareWindowHelper exitHelper;
    private ClassOverPopup controlHelper;
    private ShareMediaController bottomToolbar;
    private FontPopup mediaController;
    private PageFlipController pageFlipController;
    private View rootView;
    private Fragment currentFragment;
    public RelativeLayout.LayoutParams backBarLayoutParams;
    private long lastTickTime;
    private ImageOverlay roomPromptHelper;
    private boolean isStood;
    private AnimatorSet animatorSet;
    private int tickSoundId;
    private long backgroundTimestamp;
    private GuideChatPopup messageView;
    private FilePresenter filePresenter;
    private GuideTeacherOneToOne guideTeacher;
    private ScreenPresenter screenPresenter;
    private SplitLayoutHelper splitLayoutHelper;
    private a.p.a.k_2 fragmentManager;
    private GuideStudentOneToOne guideStudent;
    private a.p.a.s fragmentTransaction;
    private RoomUser selectedUser;
    private double scaleRatio = 0.5;
    private boolean audioOn = false;
    private boolean cameraSwitching = false;
    private boolean hasPendingAction = false;
    private boolean inBackground = false;
    private boolean classStarted = false;
    private String callMode = "call";
    public boolean isReconnect = false;
    private int currentPage = 0;
    public int[] alignRules = {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT};
    public int[] alignmentRules = {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM};
    private boolean loadingSkipped = false;
    private TextTipPopup textTipPopup = null;
    private SoundPool soundPool = null;
    private boolean autoJoinEnabled = true;
    private boolean isFirstLayout = true;
    private String currentPeerId = "";
    public boolean audioOnlyRoom = false;
    private String lastPageOwnerId = "";
    private int disbandReason = 0;
    private int joinedUserCount = 0;
    private int lastTopMargin = 0;
    private int hoverHeight = 0;
    private float dragStartX2 = 0.0F;
    private float dragHeight = 0.0F;
    public int cameraState = 0;
    public int layoutMode2 = 0;
    public int centerOffset2 = 0;
    public int pageFlipState = 0;
    public int aspectWidth = 4;
    public int aspectHeight = 3;
    public double currentVolume = 0.0;
    public boolean autoPlayEnabled = true;
    public boolean isAudioEnabled = true;
    private String parentSerial = "";
    private boolean allowWhiteboardSync = true;

    /**
     * Returns the value it stores, so a caller can assign and use it in one expression.
     */
    public static int setTeacherPanelX(OneToOneActivity oneToOneActivity, int i) {
        oneToOneActivity.halfWidth = i;
        return i;
    }

    public static ImageOverlay setTeacherBinding(OneToOneActivity oneToOneActivity, ImageOverlay imageOverlay) {
        oneToOneActivity.roomPromptHelper = imageOverlay;
        return imageOverlay;
    }

    /**
     * This runs at most once: hasPageFlip is set before the animation starts, so every later call
     * returns early. It acts only when retryCount is 2. The student holder is chosen if any of its
     * video, cover or placeholder views is visible; otherwise the teacher holder is used.
     */
    private void updateVideoLayout(RoomUser roomUser) {
        if (hasPageFlip) {
            return;
        }
        if (roomUser != null && roomUser.properties.containsKey("publishstate")) {
            if ((roomUser.getPublishState() == 2 || roomUser.getPublishState() == 3) && 2 == retryCount) {
                hasPageFlip = true;
                VideoItemHolder videoHolder = studentVideoHolder.videoView.getVisibility() == RelativeLayout.VISIBLE || studentVideoHolder.coverView.getVisibility() == RelativeLayout.VISIBLE || studentVideoHolder.placeholderView.getVisibility() == RelativeLayout.VISIBLE ? studentVideoHolder : teacherVideoHolder;
                restoreVideoHolder(videoHolder, 300L);

            }
        } else if (roomUser == null && 2 == retryCount) {
            hasPageFlip = true;
            VideoItemHolder videoItemHolder = studentVideoHolder.videoView.getVisibility() == RelativeLayout.VISIBLE || studentVideoHolder.coverView.getVisibility() == RelativeLayout.VISIBLE || studentVideoHolder.placeholderView.getVisibility() == RelativeLayout.VISIBLE ? studentVideoHolder : teacherVideoHolder;
            // The slide distance is the student width when the teacher width exceeds it by more
            // than 50. Otherwise it is the teacher width. For example, 400 and 300 give 300, while
            // 320 and 300 give 320.
            int width = teacherLayoutParams.width - studentLayoutParams.width;
            int width2 = teacherLayoutParams.width;
            slideVideoHolderOut(videoItemHolder, width > 50 ? studentLayoutParams.width : width2, 300);
        }
    }

    public static int getPanelY(OneToOneActivity oneToOneActivity) {
        return oneToOneActivity.alternateHeight;
    }

    private void bindListeners() {
        DialogUtils.getInstance().addListener(this);
        CourseDialogFragment.getInstance().setListener(this);
        binding.toolsCheckBox.setOnCheckedChangeListener(this);
        binding.cameraSwitchButton.setOnClickListener(this);
        binding.memberCheckBox.setOnCheckedChangeListener(this);
        binding.chatCheckBox.setOnCheckedChangeListener(this);
        binding.moreCheckBox.setOnCheckedChangeListener(this);
        binding.coursewareCheckBox.setOnCheckedChangeListener(this);
        binding.coursewareCheckBox.setOnClickListener(this);
        binding.settingsCheckBox.setOnCheckedChangeListener(this);
        binding.backButton.setOnClickListener(this);
        binding.flipCameraButton.setOnClickListener(this);
        binding.classBeginButton.setOnClickListener(this);
        binding.recordButton.setOnClickListener(this);
        binding.closeButton.setOnClickListener(this);
        binding.helpButton.setOnClickListener(this);
        binding.muteAllButton.setOnClickListener(this);
        binding.rewardButton.setOnClickListener(this);
        binding.captureButton.setOnClickListener(this);
        binding.sendButton.setOnClickListener(this);
        binding.resetButton.setOnClickListener(this);
        binding.zoomInButton.setOnClickListener(this);
        binding.zoomOutButton.setOnClickListener(this);


        // 跳过课件预加载
        binding.downloadProgressView.setJumpOverClieck(new DownloadProgressView.JumpOverClieck() {
            @Override
            public void jumpover() {
                // Skipping marks loading as skipped, posts to the SDK, hides the progress view and
                // resets the loading state to 0.
                setLoadingSkipped(OneToOneActivity.this, true);
                ProLoadingDoc.getInstance().postTksdk();
                binding.downloadProgressView.setVisibility(View.GONE);
                updateLoadingState(OneToOneActivity.this, 0);
            }
        });
        if (binding != null) {
            DragViewHelper.getInstance().enableDrag(binding.fullScreenVideoLayout);
        }

        binding.mediaCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TKRoomManager.getInstance().stopShareMedia();
                binding.mediaControlBar.setVisibility(View.INVISIBLE);
                binding.mediaInfoLayout.setVisibility(View.INVISIBLE);
            }
        });
        binding.mediaPlayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getRoomParams(OneToOneActivity.this) != null) {
                    // While media is playing, this only passes the stored "pause" value to
                    // playMedia, using false when the key is absent. Otherwise it starts a new
                    // share.
                    if (RoomState.isPlayingMedia) {
                        boolean mPause = false;
                        if (getRoomParams(OneToOneActivity.this).get("pause") != null) {
                            mPause = (boolean) getRoomParams(OneToOneActivity.this).get("pause");
                        }
                        TKRoomManager.getInstance().playMedia(mPause);
                    } else {
                        // This builds the URL of the numbered variant by inserting "-1" before the
                        // last dot, so "/d/video.mp4" becomes "/d/video-1.mp4". The result is
                        // prefixed with headers, host and ":" port. The path must contain a dot,
                        // because lastIndexOf returns -1 otherwise and substring(0, -1) throws.
                        ShareDoc shareDoc = WhiteBoradConfig.getsInstance().getCurrentMediaDoc();
                        WhiteBoradConfig.getsInstance().setCurrentMediaDoc(shareDoc);
                        String mUrl = shareDoc.getSwfpath();
                        int index = mUrl.lastIndexOf('.');
                        String mM3u8Path = mUrl.substring(0, index);
                        String mM3u8Suffix = mUrl.substring(index);
                        String mMediaPath = String.format("%s-%d%s", mM3u8Path, 1, mM3u8Suffix);
                        String mMediaUrl = Config.REQUEST_HEADERS + WhiteBoradConfig.getsInstance().getFileServierUrl() + ":" + WhiteBoradConfig.getsInstance().getFileServierPort() + mMediaPath;
                        HashMap<String, Object> mediaAttr = new HashMap<>();
                        mediaAttr.put("filename", shareDoc.getFilename());
                        mediaAttr.put("fileid", shareDoc.getFileid());
                        // A group room shares to "__all"; any other room shares to the local peer
                        // id.
                        if (RoomState.isGroupRoom) {
                            TKRoomManager.getInstance().startShareMedia(mMediaUrl, false, "__all", mediaAttr);
                        } else {
                            TKRoomManager.getInstance().startShareMedia(mMediaUrl, false, TKRoomManager.getInstance().getMySelf().peerId, mediaAttr);
                        }
                    }
                }
            }
        });
        binding.mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The position changes only on user drags, and once a drag has happened, changeing
            // stays true. The seek target is the fraction of max times "duration": progress 50 of
            // max 100 with duration 120000 seeks to 60000. "duration" must be present as an
            // Integer for the cast.
            int position = 0;
            boolean changeing = false;

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                if (changeing && getRoomParams(OneToOneActivity.this) != null) {
                    int mDuration = (int) getRoomParams(OneToOneActivity.this).get("duration");
                    double mPosition = ((double) position / sb.getMax()) * mDuration;
                    TKRoomManager.getInstance().seekMedia((long) mPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean arg2) {
                if (arg2) {
                    position = progress;

                    changeing = arg2;
                }
            }
        });
        binding.volumeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The accessor decides the direction. When it is true, the stored ratio is
                // restored and the bar is set to ratio times 100, so 0.5 gives 50. When it is
                // false, the volume goes to 0. The flag is flipped only after the volume is
                // applied.
                if (OneToOneActivity.isFullscreen(OneToOneActivity.this)) {
                    TKRoomManager.getInstance().setRemoteAudioVolume(OneToOneActivity.getScaleRatio(OneToOneActivity.this), OneToOneActivity.getTitle(OneToOneActivity.this), 2);
                    binding.volumeIcon.setImageResource(R.drawable.tk_icon_voice);
                    binding.volumeSeekBar.setProgress((int) (100 * OneToOneActivity.getScaleRatio(OneToOneActivity.this)));
                } else {
                    TKRoomManager.getInstance().setRemoteAudioVolume(0, OneToOneActivity.getTitle(OneToOneActivity.this), 2);
                    binding.volumeIcon.setImageResource(R.drawable.tk_icon_no_voice);
                    binding.volumeSeekBar.setProgress(0);
                }
                OneToOneActivity.setFullscreen(OneToOneActivity.this, !OneToOneActivity.isFullscreen(OneToOneActivity.this));
            }
        });
        binding.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean arg2) {
                // Only user drags update the stored ratio, so the programmatic setProgress(0) on
                // mute never overwrites the level that the volume icon restores later. The volume
                // is progress over max, so progress 30 of max 100 gives 0.3.
                float volume = (float) progress / sb.getMax();
                if (volume > 0) {
                    binding.volumeIcon.setImageResource(R.drawable.tk_icon_voice);
                } else {
                    binding.volumeIcon.setImageResource(R.drawable.tk_icon_no_voice);
                }
                TKRoomManager.getInstance().setRemoteAudioVolume(volume, OneToOneActivity.getTitle(OneToOneActivity.this), 2);
                if (arg2) {
                    OneToOneActivity.setScaleRatio(OneToOneActivity.this, volume);
                }
            }
        });

        binding.floatWindowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The overlay permission exists only from API 23. Below that level the overlay is
                // shown directly. When the permission is missing, the switch is unchecked so it
                // does not show on without an overlay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!Settings.canDrawOverlays(OneToOneActivity.this)) {
                        binding.floatWindowSwitch.setChecked(false);
                        OverlayHelper.showPermissionDialog(OneToOneActivity.this);
                    } else {
                        OverlayHelper.showCountdownOverlay(OneToOneActivity.this, isChecked);
                    }
                } else {
                    OverlayHelper.showCountdownOverlay(OneToOneActivity.this, isChecked);
                }
            }
        });

        // Each move applies only the change since the previous event. On down, and again after
        // every move, the raw X is stored through setLayoutMode. When retryCount is 0 the offset
        // is new X minus old X; when it is 1 the sign flips. With old 500 and new 520 that is +20
        // or -20. Any other retryCount reuses the previous offset. Returning true keeps the MOVE
        // and UP events coming to this handle.
        binding.dividerHandle.setOnTouchListener(new View.OnTouchListener() {
            private int offset = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setLayoutMode(OneToOneActivity.this, (int) event.getRawX());
                        binding.dividerHandle.setAlpha(1.0f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getRawX();
                        if (retryCount == 0) {
                            offset = moveX - getLayoutMode(OneToOneActivity.this);
                        } else if (retryCount == 1) {
                            offset = getLayoutMode(OneToOneActivity.this) - moveX;
                        }
                        setLayoutMode(OneToOneActivity.this, moveX);
                        applyDragOffset(OneToOneActivity.this, offset);
                        break;
                    case MotionEvent.ACTION_UP:
                        binding.dividerHandle.setAlpha(0.3f);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        //拖动
        binding.dragView.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - startX - scaleValue);
                        float dy = (event.getRawY() - startY);
                        applyVideoMargins(OneToOneActivity.this, dx, (int) (dy - scaleValue - topMargin));

                        break;
                    default:
                }
                return true;
            }
        });

    }

    private void ensureRoomView() {
        if (messageView == null) {
            messageView = new GuideChatPopup(this, 0);
        }
    }

    public static int setPanelY(OneToOneActivity oneToOneActivity, int i) {
        oneToOneActivity.alternateHeight = i;
        return i;
    }

    /**
     * Half the value goes to each of the left and bottom margins, so 40 gives 20 and 20.
     */
    private void setWidgetMargin(int i) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.cornerLayout.getLayoutParams();
        layoutParams.leftMargin = i / 2;
        layoutParams.bottomMargin = i / 2;
        binding.cornerLayout.setLayoutParams(layoutParams);
    }

    public static int getLastTopMargin(OneToOneActivity oneToOneActivity) {
        return oneToOneActivity.lastTopMargin;
    }

    /**
     * This does nothing unless publishing is enabled, flag 50 is on and cameraSwitching is true.
     * Publish states 0, 1 and 4 refresh the full-screen video. States 2 and 3 bind a player only
     * when video is neither disabled nor missing. Either way, only the opposite role is handled: a
     * local role 0 watches role 2, and any other local role watches role 0.
     */
    private void handleUserPublish(RoomUser roomUser) {

        if (!RoomState.isPublishEnabled || !FeatureFlags.isFlag50Enabled() || !cameraSwitching) {
            return;
        }
        if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 1 || roomUser.getPublishState() == 4) {
            if (TKRoomManager.getInstance().getMySelf().role == 0 && roomUser.role == 2 && RoomState.isPublishEnabled) {
                RoomViewHelper.updateFullScreenVideo(binding.fullScreenVideoLayout, roomUser, false);
            }
            if (TKRoomManager.getInstance().getMySelf().role != 0 && roomUser.role == 0 && RoomState.isPublishEnabled) {
                RoomViewHelper.updateFullScreenVideo(binding.fullScreenVideoLayout, roomUser, false);
            }
        } else if ((roomUser.getPublishState() == 2 || roomUser.getPublishState() == 3) && !roomUser.disablevideo && roomUser.hasVideo) {

            if (TKRoomManager.getInstance().getMySelf().role != 0 && roomUser.role == 0) {
                bindUserToPlayer(roomUser);
            }
            if (TKRoomManager.getInstance().getMySelf().role == 0 && roomUser.role == 2) {
                bindUserToPlayer(roomUser);
            }
        }

    }

    /**
     * The name bar is 40dp on large screens and 30dp otherwise, and the text is 14 or 12 dp
     * converted to pixels. The spacer height is the height argument divided by 148.5, so 1485
     * gives 10.
     */
    private void resizeUserPanel(VideoItemHolder videoItemHolder, int i, int i2) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoItemHolder.nameBar.getLayoutParams();
        layoutParams.height = ScreenUtils.dpToPx(CommonUtils.isLargeScreen(videoItemHolder.itemView.getContext()) ? 40 : 30);
        videoItemHolder.nameBar.setLayoutParams(layoutParams);

        videoItemHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(CommonUtils.isLargeScreen(videoItemHolder.itemView.getContext()) ? 14 : 12));

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) videoItemHolder.bottomSpacer.getLayoutParams();
        layoutParams2.height = (int) (i2 * 0.006734006734006734);

    }

    public static void updateMenuHeight(OneToOneActivity oneToOneActivity, int i) {
        oneToOneActivity.saveSurfaceWidth(i);
    }

    /**
     * A null user is ignored. Role 0 updates the teacher holder and role 2 updates the student
     * holder; the background hint is applied to every role.
     */
    private void updateUserState(final RoomUser roomUser) {

        if (roomUser == null) {
            return;
        }

        if (roomUser.role == 0) {
            if (retryCount == 2 && teacherVideoHolder.videoView.getVisibility() == RelativeLayout.VISIBLE || teacherVideoHolder.coverView.getVisibility() == RelativeLayout.VISIBLE || teacherVideoHolder.placeholderView.getVisibility() == RelativeLayout.VISIBLE) {
                currentUser = roomUser;
                VideoDragHelper.attachSwapTouch(teacherVideoHolder.videoView.getVisibility() == RelativeLayout.VISIBLE, teacherVideoHolder, studentVideoHolder, topMargin + 20, this, selectedUser);
            }

            // The draw icon is hidden either way. The group setting decides the toolbar only when
            // this role 0 user is the local user.
            if (RoomState.isGroupRoom) {
                teacherVideoHolder.drawIcon.setVisibility(View.GONE);
                if (roomUser.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    bottomToolbar.setDrawEnabled(true);
                }
            } else {
                teacherVideoHolder.drawIcon.setVisibility(View.GONE);
                if (roomUser.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    bottomToolbar.setDrawEnabled(false);
                }
            }

            // An empty colour string leaves the tint unchanged. Only a missing key falls back to
            // RoomSettings.
            if (roomUser.properties.containsKey("primaryColor")) {
                String color = roomUser.properties.get("primaryColor").toString();
                if (!TextUtils.isEmpty(color)) {
                    ColorUtils.tintImageView(teacherVideoHolder.colorIcon, color);
                    bottomToolbar.refreshColor();
                }
            } else {
                RoomSettings.getInstance().applyUser(roomUser);
            }

            // The listener is set again on each update, so clicks use the latest user. They act
            // only when the user publishes (state not 0) and nothing is zoomed.
            teacherVideoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roomUser.getPublishState() != 0) {
                        if (isZoomed(OneToOneActivity.this)) {
                            return;
                        }
                        showAvControlPopup(roomUser);
                    }
                }
            });
        }

        if (roomUser.role == 2) {
            // selectedUser is assigned first because attachSwapTouch below receives it.
            selectedUser = roomUser;
            if (retryCount == 2 && studentVideoHolder.videoView.getVisibility() == RelativeLayout.VISIBLE || studentVideoHolder.coverView.getVisibility() == RelativeLayout.VISIBLE || studentVideoHolder.placeholderView.getVisibility() == RelativeLayout.VISIBLE) {
                VideoDragHelper.attachSwapTouch(teacherVideoHolder.videoView.getVisibility() == RelativeLayout.VISIBLE, teacherVideoHolder, studentVideoHolder, topMargin + 20, this, selectedUser);
            }

            // The local toolbar follows candraw, and a missing key counts as false. The icon is
            // GONE when drawing is allowed and INVISIBLE when it is not.
            if (roomUser.properties.containsKey("candraw")) {
                if (CommonUtils.toBoolean(roomUser.properties.get("candraw"))) {
                    studentVideoHolder.drawIcon.setVisibility(View.GONE);
                    if (roomUser.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        bottomToolbar.setDrawEnabled(true);
                    }
                } else {
                    studentVideoHolder.drawIcon.setVisibility(View.INVISIBLE);
                    if (roomUser.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        bottomToolbar.setDrawEnabled(false);
                    }
                }
            } else {
                studentVideoHolder.drawIcon.setVisibility(View.INVISIBLE);
                if (roomUser.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    bottomToolbar.setDrawEnabled(false);
                }
            }

            if (roomUser.properties.containsKey("canTurnPage") && roomUser.role == 2 && !RoomControler.isHiddenPageFlipButton()) {
                if (TKRoomManager.getInstance().getMySelf().peerId == roomUser.peerId) {
                    // The controller is created once, on first need, and reused afterwards.
                    if (pageFlipController == null) {
                        pageFlipController = new PageFlipController(OneToOneActivity.this, binding, rootView);
                    }
                    // State 0 needs canTurnPage true and candraw false or absent. Every other
                    // combination gives state 1.
                    if (CommonUtils.toBoolean(roomUser.properties.get("canTurnPage")) && (roomUser.properties.containsKey("candraw") && !CommonUtils.toBoolean(roomUser.properties.get("candraw")) || !roomUser.properties.containsKey("candraw"))) {
                        pageFlipController.setState(0);
                    } else {
                        pageFlipController.setState(1);
                    }
                }
            }

            //礼物数量
            if (roomUser.properties.containsKey("giftnumber")) {
                if (roomUser.properties.get("giftnumber") instanceof Integer) {
                    lastTickTime = (int) roomUser.properties.get("giftnumber");
                } else {
                    lastTickTime = (long) roomUser.properties.get("giftnumber");

                }
                studentVideoHolder.giftNumberText.setText(String.valueOf(lastTickTime));
                if (roomUser.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    GiftManager.getInstance().setGiftCount((int) lastTickTime);
                }
            } else {
                studentVideoHolder.giftNumberText.setText("0");
            }

            if (roomUser.properties.containsKey("primaryColor")) {
                String color = (String) roomUser.properties.get("primaryColor");
                if (!TextUtils.isEmpty(color)) {
                    ColorUtils.tintImageView(studentVideoHolder.colorIcon, color);
                    bottomToolbar.refreshColor();
                }
            } else {
                RoomSettings.getInstance().applyUser(roomUser);
            }

            studentVideoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roomUser.getPublishState() != 0) {
                        if (isZoomed(OneToOneActivity.this)) {
                            return;
                        }
                        showStudentControlPopup(roomUser);
                    }
                }
            });
        }

        // Order matters here: an explicit isInBackGround value is applied first, then publish
        // state 0 forces the hint off, so the later call wins.
        if (roomUser.properties.containsKey("isInBackGround")) {
            updateBackgroundHint(CommonUtils.toBoolean(roomUser.properties.get("isInBackGround")), roomUser);
        }

        if (roomUser.publishState == 0) {
            updateBackgroundHint(false, roomUser);
        }

    }


}
