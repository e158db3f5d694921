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

import com.bumptech.glide.load.resource.gif.GifDrawable;
import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.chat.ChatManager;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ClassOverPopup;
import app.classroom.popup2.ColorUtils;
import app.classroom.popup2.CountdownPopup;
import app.classroom.popup2.DragViewHelper;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.OverlayHelper;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.popup2.ShareWindowHelper;
import app.classroom.popup2.TextTipPopup;
import app.classroom.FeatureFlags;
import app.classroom.HandUpController;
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
import app.util.DialogUtils;
import app.util.NotchUtils;
import app.util.ScreenUtils;
import app.util.VideoDragHelper;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import androidx.annotation.NonNull;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.classroom.common.ActivityRegistry;
import app.classroom.ClassroomLauncher;
import app.classroom.PageState;
import app.classroom.RoomConfig;
import app.classroom.manage.PlaybackManager;
import app.classroom.media.MediaStateManager;
import app.classroom.popup.ChatListener;
import app.classroom.popup.NetworkStatusPopup;
import app.classroom.popup.SettingPopup;
import app.classroom.popup.TimeStatusPopup;
import app.classroom.popup.ToolsPopup;
import app.classroom.popup2.AutoHideController;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.PhotoControlPopup;
import app.classroom.popup2.PlaybackSeekPopup;
import app.classroom.room.RoomCache;
import app.classroom.toolbar.ToolbarStyler;
import app.sdk.util.GiftAnimator;
import app.data.ChatPrefs;
import app.data.StudentPublishManager;
import app.data.DateUtils;
import app.data.RoomFlags;
import app.data.RoomTimeUtils;
import app.data.StringListStore;
import app.data.UserActionTracker;
import app.floatanim.TextSprite;
import app.main.ControlReporter;
import app.model.FileResult;
import app.classroom.RoomInfo;
import app.classroom.popup.ClassroomState;
import app.util.TranslateHelper;
import app.classroom.cell.CellOrderManager;
import app.ui.dialog.AddCourseDialog;
import app.util.AudioVolumeManager;
import app.util.DensityUtils;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.FloatViewManager;
import app.util.ImageLoader;
import app.util.RoomMessageListener;
import app.util.ToastUtil;
import app.util.VideoViewFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.classkit.util.CameraHelper;
import com.classroomsdk.common.Packager;
import com.classroomsdk.fragment.FaceShareFragment;
import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import com.classroomsdk.manage.SharePadMgr;
import com.classroomsdk.manage.WBSession;
import com.classroomsdk.manage.WhiteBoradManager;
import com.classroomsdk.tools.ScreenScale;
import com.classroomsdk.tools.VersionJudgeUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.velmeren.room.TkVideoStatsReport;
import com.zalnotra.tools.HttpTextView;
import com.zalnotra.tools.MonitorService;
import com.zalnotra.ui.view.ChatInputTextView;
import com.zalnotra.ui.view.ChlistView;
import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.EglBase;
import org.tkwebrtc.RendererCommon;
import app.adapter.OnStageUsers;

/**
 * 一对一
 */
public class OneToOneActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.SendListener, CourseDialogFragment.CourseDialogListener, MemberListPopup.DismissCallback, MessageListener, ActionListener, FragmentUserVisibleHint, AllActionPopup.AllActionListener, ChatManager.ChatCallback, RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener, CloseListener {

    public class ClassStartTask extends TimerTask {

        @Override
        public void run() {
            // Does nothing unless feature flag 47 is enabled.
            if (FeatureFlags.isClassBeginLockedUntilStart()){
                if (!RoomState.isClassBegin) {
                    refreshClassButtonState();
                } else {
                    // Cancels the task held in endClassCheckTask, so this polling stops once class
                    // has started; the view change is posted to the UI thread because TimerTask
                    // runs on a background thread.
                    endClassCheckTask.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.classTipView.setVisibility(View.VISIBLE);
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
    private GifDrawable mediaGif;
    private Map<String, Object> extraProperties;
    private ClassStartTask endClassCheckTask;
    private float touchInitialX;
    private String mediaPeerId;
    private float touchInitialY;
    private float startX;
    private float startY;
    private CountDownTimer systemMessageTimer;
    private CountDownTimer preClassTimer;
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
    private PageFlipController pageFlipController;
    private View rootView;
    private Fragment currentFragment;
    public RelativeLayout.LayoutParams backBarLayoutParams;
    private long lastTickTime;
    private ImageOverlay translateOverlay;
    private boolean isStood;
    private AnimatorSet animatorSet;
    private int tickSoundId;
    private long backgroundTimestamp;
    private GuideChatPopup messageView;
    private FilePresenter filePresenter;
    private GuideTeacherOneToOne guideTeacher;
    private ScreenPresenter screenPresenter;
    private FragmentManager fragmentManager;
    private GuideStudentOneToOne guideStudent;
    private FragmentTransaction fragmentTransaction;
    private RoomUser selectedUser;
    private double mediaVolume = 0.5;
    private boolean mediaMuted = false;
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
    private ElapsedTimerTask elapsedTimerTask;
    private String currentPeerId = "";
    public boolean audioOnlyRoom = false;
    private String lastPageOwnerId = "";
    private int disbandReason = 0;
    private int joinedUserCount = 0;
    private int lastTopMargin = 0;
    private int hoverHeight = 0;
    private float dragStartX2 = 0.0F;
    private float dragHeight = 0.0F;
    public int scaleMode = 0;
    public int sixteenNineCount = 0;
    public int centerOffset2 = 0;
    public int fourThreeCount = 0;
    public int aspectWidth = 4;
    public int aspectHeight = 3;
    public double customRatio = 0.0;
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

    public static ImageOverlay setTranslateOverlay(OneToOneActivity oneToOneActivity, ImageOverlay imageOverlay) {
        oneToOneActivity.translateOverlay = imageOverlay;
        return imageOverlay;
    }

    /**
     * This runs at most once: hasPageFlip is set before the animation starts, so every later call
     * returns early. It acts only when roomLayoutMode is 2. The student holder is chosen if any of its
     * video, cover or placeholder views is visible; otherwise the teacher holder is used.
     */
    private void updateVideoLayout(RoomUser roomUser) {
        if (hasPageFlip) {
            return;
        }
        if (roomUser != null && roomUser.properties.containsKey("publishstate")) {
            if ((roomUser.getPublishState() == 2 || roomUser.getPublishState() == 3) && 2 == roomLayoutMode) {
                hasPageFlip = true;
                VideoItemHolder videoHolder = studentVideoHolder.videoView.getVisibility() == RelativeLayout.VISIBLE || studentVideoHolder.coverView.getVisibility() == RelativeLayout.VISIBLE || studentVideoHolder.placeholderView.getVisibility() == RelativeLayout.VISIBLE ? studentVideoHolder : teacherVideoHolder;
                restoreVideoHolder(videoHolder, 300L);

            }
        } else if (roomUser == null && 2 == roomLayoutMode) {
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
        TranslateHelper.getInstance().addListener(this);
        CourseDialogFragment.getInstance().setListener(this);
        binding.toolsCheckBox.setOnCheckedChangeListener(this);
        binding.cameraSwitchButton.setOnClickListener(this);
        binding.memberListCheck.setOnCheckedChangeListener(this);
        binding.toolCaseCheck.setOnCheckedChangeListener(this);
        binding.mediaListCheck.setOnCheckedChangeListener(this);
        binding.chatInputText.setOnClickListener(this);
        binding.classBeginText.setOnClickListener(this);
        binding.chatCheckBox.setOnCheckedChangeListener(this);
        binding.moreCheckBox.setOnCheckedChangeListener(this);
        binding.coursewareCheckBox.setOnCheckedChangeListener(this);
        binding.coursewareCheckBox.setOnClickListener(this);
        binding.settingCheck.setOnCheckedChangeListener(this);
        binding.backLayout.setOnClickListener(this);
        binding.flipCameraIcon.setOnClickListener(this);
        binding.classBeginButton.setOnClickListener(this);
        binding.recordButton.setOnClickListener(this);
        binding.closeWarmIcon.setOnClickListener(this);
        binding.helpLayout.setOnClickListener(this);
        binding.muteAllButton.setOnClickListener(this);
        binding.rewardButton.setOnClickListener(this);
        binding.screenshotIcon.setOnClickListener(this);
        binding.sendButton.setOnClickListener(this);
        binding.resetButton.setOnClickListener(this);
        binding.zoomInButton.setOnClickListener(this);
        binding.zoomOutButton.setOnClickListener(this);


        // 跳过课件预加载
        binding.downloadProgressView.setJumpOverClieck(new DownloadProgressView.JumpOverClieck() {
            @Override
            public void jumpover() {
                // Skipping marks loading as skipped, posts to the SDK, hides the progress view and
                // shows the controls again.
                setLoadingSkipped(OneToOneActivity.this, true);
                ProLoadingDoc.getInstance().postTksdk();
                binding.downloadProgressView.setVisibility(View.GONE);
                setControlsVisibility(OneToOneActivity.this, View.VISIBLE);
            }
        });
        if (binding != null) {
            DragViewHelper.getInstance().enableDrag(binding.fullscreenVideoLayout);
        }

        binding.closeMp3Image.setOnClickListener(new View.OnClickListener() {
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
        binding.mediaVoiceImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The accessor decides the direction. When it is true, the stored ratio is
                // restored and the bar is set to ratio times 100, so 0.5 gives 50. When it is
                // false, the volume goes to 0. The flag is flipped only after the volume is
                // applied.
                if (OneToOneActivity.isMediaMuted(OneToOneActivity.this)) {
                    TKRoomManager.getInstance().setRemoteAudioVolume(OneToOneActivity.getMediaVolume(OneToOneActivity.this), OneToOneActivity.getMediaPeerId(OneToOneActivity.this), 2);
                    binding.mediaVoiceImage.setImageResource(R.drawable.tk_icon_voice);
                    binding.mediaVoiceSeekBar.setProgress((int) (100 * OneToOneActivity.getMediaVolume(OneToOneActivity.this)));
                } else {
                    TKRoomManager.getInstance().setRemoteAudioVolume(0, OneToOneActivity.getMediaPeerId(OneToOneActivity.this), 2);
                    binding.mediaVoiceImage.setImageResource(R.drawable.tk_icon_no_voice);
                    binding.mediaVoiceSeekBar.setProgress(0);
                }
                OneToOneActivity.setMediaMuted(OneToOneActivity.this, !OneToOneActivity.isMediaMuted(OneToOneActivity.this));
            }
        });
        binding.mediaVoiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
                    binding.mediaVoiceImage.setImageResource(R.drawable.tk_icon_voice);
                } else {
                    binding.mediaVoiceImage.setImageResource(R.drawable.tk_icon_no_voice);
                }
                TKRoomManager.getInstance().setRemoteAudioVolume(volume, OneToOneActivity.getMediaPeerId(OneToOneActivity.this), 2);
                if (arg2) {
                    OneToOneActivity.setMediaVolume(OneToOneActivity.this, volume);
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

                    if (!Settings.canDrawOverlays(OneToOneActivity.this) && isChecked) {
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
        // every move, the raw X is stored through setLayoutMode. When roomLayoutMode is 0 the offset
        // is new X minus old X; when it is 1 the sign flips. With old 500 and new 520 that is +20
        // or -20. Any other roomLayoutMode reuses the previous offset. Returning true keeps the MOVE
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
                        if (roomLayoutMode == 0) {
                            offset = moveX - getLayoutMode(OneToOneActivity.this);
                        } else if (roomLayoutMode == 1) {
                            offset = getLayoutMode(OneToOneActivity.this) - moveX;
                        }
                        setLayoutMode(OneToOneActivity.this, moveX);
                        updateScrollPosition(offset);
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
                        moveDraggableWindow(dx, (int) (dy - scaleValue - topMargin));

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

        if (!RoomState.isPublishEnabled || !FeatureFlags.isVideoOverFullScreenShown() || !cameraSwitching) {
            return;
        }
        if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 1 || roomUser.getPublishState() == 4) {
            if (TKRoomManager.getInstance().getMySelf().role == 0 && roomUser.role == 2 && RoomState.isPublishEnabled) {
                RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, roomUser, false);
            }
            if (TKRoomManager.getInstance().getMySelf().role != 0 && roomUser.role == 0 && RoomState.isPublishEnabled) {
                RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, roomUser, false);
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
    private void resizeUserPanel(VideoItemHolder videoItemHolder, int width, int height) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoItemHolder.nameBar.getLayoutParams();
        layoutParams.height = ScreenUtils.dpToPx(DialogUtils.isLargeScreen(videoItemHolder.itemView.getContext()) ? 40 : 30);
        videoItemHolder.nameBar.setLayoutParams(layoutParams);

        videoItemHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(DialogUtils.isLargeScreen(videoItemHolder.itemView.getContext()) ? 14 : 12));

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) videoItemHolder.bottomSpacer.getLayoutParams();
        layoutParams2.height = (int) (height * 0.006734006734006734);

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
            if (roomLayoutMode == 2 && teacherVideoHolder.videoView.getVisibility() == RelativeLayout.VISIBLE || teacherVideoHolder.coverView.getVisibility() == RelativeLayout.VISIBLE || teacherVideoHolder.placeholderView.getVisibility() == RelativeLayout.VISIBLE) {
                currentUser = roomUser;
                VideoDragHelper.attachSwapTouch(teacherVideoHolder.videoView.getVisibility() == RelativeLayout.VISIBLE, teacherVideoHolder, studentVideoHolder, topMargin + 20, this, selectedUser);
            }

            // The draw icon is hidden either way. The group setting decides the toolbar only when
            // this role 0 user is the local user.
            if (RoomState.isGroupRoom) {
                teacherVideoHolder.penIcon.setVisibility(View.GONE);
                if (roomUser.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    bottomToolbar.setDrawEnabled(true);
                }
            } else {
                teacherVideoHolder.penIcon.setVisibility(View.GONE);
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
            if (roomLayoutMode == 2 && studentVideoHolder.videoView.getVisibility() == RelativeLayout.VISIBLE || studentVideoHolder.coverView.getVisibility() == RelativeLayout.VISIBLE || studentVideoHolder.placeholderView.getVisibility() == RelativeLayout.VISIBLE) {
                VideoDragHelper.attachSwapTouch(teacherVideoHolder.videoView.getVisibility() == RelativeLayout.VISIBLE, teacherVideoHolder, studentVideoHolder, topMargin + 20, this, selectedUser);
            }

            // The local toolbar follows candraw, and a missing key counts as false. The icon is
            // GONE when drawing is allowed and INVISIBLE when it is not.
            if (roomUser.properties.containsKey("candraw")) {
                if (DialogUtils.toBoolean(roomUser.properties.get("candraw"))) {
                    studentVideoHolder.penIcon.setVisibility(View.GONE);
                    if (roomUser.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        bottomToolbar.setDrawEnabled(true);
                    }
                } else {
                    studentVideoHolder.penIcon.setVisibility(View.INVISIBLE);
                    if (roomUser.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        bottomToolbar.setDrawEnabled(false);
                    }
                }
            } else {
                studentVideoHolder.penIcon.setVisibility(View.INVISIBLE);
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
                    if (DialogUtils.toBoolean(roomUser.properties.get("canTurnPage")) && (roomUser.properties.containsKey("candraw") && !DialogUtils.toBoolean(roomUser.properties.get("candraw")) || !roomUser.properties.containsKey("candraw"))) {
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
                studentVideoHolder.giftNumText.setText(String.valueOf(lastTickTime));
                if (roomUser.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    GiftManager.getInstance().setGiftCount((int) lastTickTime);
                }
            } else {
                studentVideoHolder.giftNumText.setText("0");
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
            updateBackgroundHint(DialogUtils.toBoolean(roomUser.properties.get("isInBackGround")), roomUser);
        }

        if (roomUser.publishState == 0) {
            updateBackgroundHint(false, roomUser);
        }

    }

    private ScreenPresenter screenFragment;
    private GifDrawable gifDrawable;
    private Map<String, Object> roomProperties;
    private ClassStartTask classStartTask;
    private float dragStartX;
    private String roomSerial;
    private float dragStartY;
    private float dragOffsetX;
    private CountDownTimer delayCountDownTimer;
    private int layoutWidth;
    private int layoutHeight;
    private int videoWidth;
    private ShareMediaController drawController;
    private ClassOverPopup classOverPopup;
    private PageFlipController chatPanel;
    private MediaPresenter mediaShareFragment;
    private FilePresenter fileShareFragment;
    private boolean layoutReady = false;
    private boolean videoSwapped = false;
    private int maxItemWidth = 0;
    private int switchCount = 0;
    private int panelLeft = 0;
    private int panelTop = 0;
    private int panelOffset = 0;
    private float dragWidth = 0.0F;

    /**
     * 课堂计时
     */
    public class ElapsedTimerTask extends TimerTask {

        /**
         * Runs on the Timer thread, not the UI thread, so the counters keep advancing whether or
         * not class has started.
         */
        @Override
        public void run() {
            PageState.ticks++;
            // Elapsed time is counted from the tick at which class started; for example,
            // startTicks 100 and ticks 160 give elapsedTicks 60.
            PageState.elapsed = PageState.ticks - PageState.startTicks;

            if (RoomState.isClassBegin) {
                updateTimeDisplay();
            }

        }
    }


    /**
     * 缩放 的视图比较大,需要手动缩小..
     */
    private void resizeUserView(VideoItemHolder userView, int surfaceWidth, int surfaceHeight) {

        RelativeLayout.LayoutParams handUpParams = (RelativeLayout.LayoutParams) userView.handUpIcon
                .getLayoutParams();
        if (surfaceWidth > maxItemWidth) {
            // Icon size is 0.08571428571428572 of the width, capped at maxItemWidth, the video
            // width that computeVideoSize sets. A width of 1000 gives (int) 85.71 = 85.
            handUpParams.height = (int) (maxItemWidth * 0.08571428571428572);
        } else {
            handUpParams.height = (int) (surfaceWidth * 0.08571428571428572);
        }
        handUpParams.width = handUpParams.height;
        userView.handUpIcon.setLayoutParams(handUpParams);

        FrameLayout.LayoutParams giftIconParams = (FrameLayout.LayoutParams) userView.giftIcon
                .getLayoutParams();
        giftIconParams.width = giftIconParams.height = handUpParams.height;
        userView.giftIcon.setLayoutParams(giftIconParams);

        FrameLayout.LayoutParams giftNumParams = (FrameLayout.LayoutParams) userView.giftNumText
                .getLayoutParams();
        // Integer division runs before the multiply: 85 / 10 * 9 = 8 * 9 = 72, not 76.
        giftNumParams.height = handUpParams.height / 10 * 9;
        // The left padding clears the gift icon plus a quarter of its height, and the right
        // padding is a third of it. With 85 that is 85 + 21 = 106 on the left and 28 on the right.
        userView.giftNumText.setPadding(giftIconParams.width + giftIconParams.height / 4, 0, giftIconParams.height / 3, 0);
        userView.giftNumText.setLayoutParams(giftNumParams);
    }

    public static void relayoutVideoRight(OneToOneActivity arg0) {
        arg0.layoutVideoRight();
    }

    /**
     * 按用户的发布状态显示其视频或占位图
     */
    private void showUserVideo(RoomUser user, VideoItemHolder holder) {
        // Another user with the same role as the local user is never drawn here. Only the local
        // user and users of other roles reach a holder.
        if (TKRoomManager.getInstance().getMySelf().role == user.role
                && !TextUtils.equals(TKRoomManager.getInstance().getMySelf().peerId, user.peerId)) {
            return;
        }
        holder.label = user.peerId;
        // Publish state 0 shows the empty placeholder. The rest of this method handles only
        // published users.
        if (user.getPublishState() == 0) {
            showPlaceholder(user.role, holder);
        } else {
            holder.bottomBar.setVisibility(View.VISIBLE);
            holder.nameLabelLayout.setVisibility(View.VISIBLE);
            if (user.role == 0) {
                holder.giftLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.giftLayout.setVisibility(View.VISIBLE);
            }
            holder.nameText.setText(user.nickName);
            holder.nameText.setVisibility(View.VISIBLE);
            // The volume icon is shown only for states 1 and 3 and hidden for 2 and 4, or when
            // audio is missing or video is disabled. For any other state it is left as it was.
            if (!user.disablevideo && user.hasAudio && user.getPublishState() != 4 && user.getPublishState() != 2) {
                if (user.getPublishState() == 1 || user.getPublishState() == 3) {
                    holder.volumeIcon.setVisibility(View.VISIBLE);
                }
            } else {
                holder.volumeIcon.setVisibility(View.INVISIBLE);
            }
            // Audio-only mode always shows the audio placeholder, whatever the user publishes.
            if (RoomState.isAudioOnly) {
                holder.placeholderLayout.setVisibility(View.VISIBLE);
                holder.placeholderImage.setVisibility(View.VISIBLE);
                holder.videoRenderer.setVisibility(View.INVISIBLE);
                holder.placeholderImage.setImageResource(R.drawable.one_2_one_audio_zw);
            } else {
                holder.placeholderImage.setImageResource(R.drawable.one_2_one_no_camera_zw);
                if (!user.disablevideo && user.hasVideo) {
                    // Video is rendered only for publish states 2 and 3.
                    if (user.getPublishState() > 1 && user.getPublishState() < 4) {
                        holder.videoRenderer.setVisibility(View.VISIBLE);
                        holder.placeholderLayout.setVisibility(View.GONE);
                        // Mirroring is set only for remote users. The local renderer keeps
                        // whatever mirror setting it already has.
                        if (!TKRoomManager.getInstance().getMySelf().peerId.equals(user.peerId)) {
                            if (FeatureFlags.isMirrorRemoteVideo()) {
                                holder.videoRenderer.setMirror(true);
                            } else {
                                holder.videoRenderer.setMirror(false);
                            }
                        }
                        // Playback is not started while the activity is in the background. The
                        // renderer is still made visible, so playback must be started again on
                        // return.
                        if (!inBackground) {
                            TKRoomManager.getInstance()
                                    .playVideo(user.peerId, holder.videoRenderer, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                        }
                    } else {
                        holder.coverView.setVisibility(View.INVISIBLE);
                        holder.videoRenderer.setVisibility(View.INVISIBLE);
                        holder.placeholderLayout.setVisibility(View.VISIBLE);
                        holder.placeholderImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.videoRenderer.setVisibility(View.INVISIBLE);
                    holder.placeholderImage.setImageResource(R.drawable.one_2_one_camera_zw);
                    holder.placeholderLayout.setVisibility(View.VISIBLE);
                    holder.placeholderImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 显示未读消息数,超过 99 显示 99+
     */
    private void showUnreadCount(int count) {
        TextView badge = binding.unreadMessageText;
        if (badge != null) {
            // In the background the count text still updates, but the badge is not made visible.
            if (!inBackground) {
                badge.setVisibility(View.VISIBLE);
            }
            if (count > 99) {
                binding.unreadMessageText.setText("99+");
            } else {
                binding.unreadMessageText.setText("" + count);
            }
        }
    }

    public static void relayoutVideoLeft(OneToOneActivity arg0) {
        arg0.layoutVideoLeft();
    }

    private void updateMainVideo() {
        // Roles 2 and 4 show the user in teacherVideoHolder full screen, and all other roles show
        // the user in studentVideoHolder. An empty label means no user is bound yet, so nothing is
        // shown.
        if (RoomState.faceShareActive && FeatureFlags.isVideoFullScreen()) { // 显示视频全屏
            if (TKRoomManager.getInstance().getMySelf().role == 2 || TKRoomManager.getInstance().getMySelf().role == 4) { // 老师 全屏
                if (!TextUtils.isEmpty(teacherVideoHolder.label)) {
                    RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, TKRoomManager.getInstance().getUser(teacherVideoHolder.label), true);
                }
            } else {
                if (!TextUtils.isEmpty(studentVideoHolder.label)) {
                    RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, TKRoomManager.getInstance().getUser(studentVideoHolder.label), true);
                }

            }
        } else {
            if (RoomState.roomStarted) {
                refreshAllUsers();
            } else {
                publishSelfIfNeeded();
            }
            // Leaving full screen always clears the container, after the users are refreshed or
            // the local user is published.
            RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, false);
        }
    }

    private void bindUserViewClicks(final VideoItemHolder userView, int position) {
        userView.retractLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUserVideo(OneToOneActivity.this, userView, 300);
                // Every tap flips the value that isRoomStarted returns, so two taps restore it.
                setRoomStarted(OneToOneActivity.this, !isRoomStarted(OneToOneActivity.this));
            }
        });


        userView.rightRetractLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUserVideo(OneToOneActivity.this, userView, 300);
                setRoomStarted(OneToOneActivity.this, !isRoomStarted(OneToOneActivity.this));
            }
        });

        userView.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The new width is the sub width when the main view is more than 50 wider,
                // otherwise the main width. Main 400 and sub 300 give 300; main 320 and sub 300
                // give 320.
                applyVideoSize(OneToOneActivity.this, userView, getMainUserParams(OneToOneActivity.this).width - getSubUserParams(OneToOneActivity.this).width > 50 ? getSubUserParams(OneToOneActivity.this).width : getMainUserParams(OneToOneActivity.this).width, 300);
                setRoomStarted(OneToOneActivity.this, !isRoomStarted(OneToOneActivity.this));

            }
        });
    }

	/**
	 * 设置布局
	 */
	public static void resetLayout(OneToOneActivity oneToOneActivity) {
		oneToOneActivity.layoutVideoWindows();
	}

    /**
     * 注销此页面......
     */
    private void releaseRoom() {
        // The room observer is detached before the renderers are released.
        TKRoomManager.getInstance()
                .registerRoomObserver(null);
        teacherVideoHolder.videoRenderer.release();
        studentVideoHolder.videoRenderer.release();
        ActivityRegistry.getInstance().setCurrentActivity(null);
        clearRoomSerials();

    }


    /**
     * 每次横竖屏切换,保存其保存的时候Surface的宽高度...
     */
    private void saveSurfaceWidth(final int surfaceWidth) {

        final SharedPreferences settings = getSharedPreferences("RoomNuberAndNick",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("surfaceview_width", surfaceWidth);
        // commit() writes synchronously on the calling thread, so the width is on disk when this
        // returns.
        editor.commit();
    }

    public static RelativeLayout.LayoutParams getMainUserParams(OneToOneActivity arg0) {
        return arg0.teacherLayoutParams;
    }

    public static VideoItemHolder getMainUserView(OneToOneActivity arg0) {
        return arg0.teacherVideoHolder;
    }

    public static int getVideoHeight(OneToOneActivity arg0) {
        return arg0.lastWidth;
    }

    public static int setVideoHeight(OneToOneActivity arg0, int i) {
        arg0.lastWidth = i;
        return i;
    }

    public static int getHalfWidth(OneToOneActivity arg0) {
        return arg0.halfWidth;
    }

    public static void applyUserParams(OneToOneActivity arg0, RelativeLayout.LayoutParams params) {
        arg0.clearAlignmentRules(params);
    }

    public static CountdownPopup getCountdownPopup(OneToOneActivity arg0) {
        return arg0.endCountdownPopup;
    }

    public static CountdownPopup setCountdownPopup(OneToOneActivity arg0, CountdownPopup popup) {
        arg0.endCountdownPopup = popup;
        return popup;
    }

    public static ClassOverPopup getClassOverPopup(OneToOneActivity arg0) {
        return arg0.classOverPopup;
    }

    public static ClassOverPopup setClassOverPopup(OneToOneActivity arg0, ClassOverPopup popup) {
        arg0.classOverPopup = popup;
        return popup;
    }

    public static AutoHideController getPlaybackHideController(OneToOneActivity arg0) {
        return arg0.autoHideController;
    }

    public static double getMediaVolume(OneToOneActivity arg0) {
        return arg0.mediaVolume;
    }

    public static double setMediaVolume(OneToOneActivity arg0, float volume) {
        arg0.mediaVolume = volume;
        return volume;
    }

    public static int getLayoutMode(OneToOneActivity arg0) {
        return arg0.layoutMode;
    }

    public static int setLayoutMode(OneToOneActivity arg0, int i) {
        arg0.layoutMode = i;
        return i;
    }

    public static GuideStudentOneToOne getStudentGuide(OneToOneActivity arg0) {
        return arg0.guideStudent;
    }

    public static GuideStudentOneToOne setStudentGuide(OneToOneActivity arg0, GuideStudentOneToOne guide) {
        arg0.guideStudent = guide;
        return guide;
    }

    public static ImageOverlay getTranslateOverlay(OneToOneActivity arg0) {
        return arg0.translateOverlay;
    }

    public static ClassStartTask getReadyCheckTask(OneToOneActivity arg0) {
        return arg0.endClassCheckTask;
    }

    public static boolean setLoadingSkipped(OneToOneActivity arg0, boolean skipped) {
        arg0.loadingSkipped = skipped;
        return skipped;
    }

    public static String getMediaPeerId(OneToOneActivity arg0) {
        return arg0.mediaPeerId;
    }

    public static void setControlsVisibility(OneToOneActivity arg0, int visibility) {
        arg0.setToolbarVisibility(visibility);
    }

    public static void setContentVisibility(OneToOneActivity arg0, int visibility) {
        arg0.setToolbarVisibility(visibility);
    }

    public static Map<String, Object> getRoomParams(OneToOneActivity arg0) {
        return arg0.fileInfoMap;
    }

    public static boolean isRoomStarted(OneToOneActivity arg0) {
        return arg0.classStarted;
    }

    public static boolean setRoomStarted(OneToOneActivity arg0, boolean started) {
        arg0.classStarted = started;
        return started;
    }

    public static void applyVideoSize(OneToOneActivity arg0, VideoItemHolder holder, int width, int duration) {
        arg0.slideVideoHolderOut(holder, width, duration);
    }

    public static void exitRoom(OneToOneActivity arg0) {
        arg0.exitRoom();
    }

    public static boolean isMediaMuted(OneToOneActivity arg0) {
        return arg0.mediaMuted;
    }

    public static boolean setMediaMuted(OneToOneActivity arg0, boolean on) {
        arg0.mediaMuted = on;
        return on;
    }

    /**
     * 收起正在显示操作按钮的视频窗口
     */
    private void hideIdleUserViews() {
        // A holder is restored when any of its three action controls is showing. Null holders are
        // skipped.
        if (teacherVideoHolder != null && ((teacherVideoHolder.retractLayout.getVisibility() == View.VISIBLE) || (teacherVideoHolder.rightRetractLayout.getVisibility() == View.VISIBLE)
                || (teacherVideoHolder.closeIcon.getVisibility() == View.VISIBLE))) {
            restoreVideoHolder(teacherVideoHolder, 0);
        }

        if (studentVideoHolder != null && ((studentVideoHolder.retractLayout.getVisibility() == View.VISIBLE) || (studentVideoHolder.rightRetractLayout.getVisibility() == View.VISIBLE)
                || (studentVideoHolder.closeIcon.getVisibility() == View.VISIBLE))) {
            restoreVideoHolder(studentVideoHolder, 0);
        }
    }

    /**
     * 按偏移量调整视频高度并重新布局
     */
    private void updateScrollPosition(final int offset) {
        // Scrolling resizes the videos only on large screens.
        if (!DialogUtils.isLargeScreen(this)) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The reduced height is stored before the range check below. A value outside the
                // range stays stored even though no relayout follows.
                setVideoHeight(OneToOneActivity.this, getVideoHeight(OneToOneActivity.this) - offset);

                setTeacherPanelX(OneToOneActivity.this, getVideoHeight(OneToOneActivity.this) * assistantRoleValue / teacherRoleValue);
                // Relayout happens only while minVideoHeight <= height <= panelY. For example, a
                // height of 500 with offset 20 becomes 480 and passes only if 480 lies in that
                // range.
                if (getVideoHeight(OneToOneActivity.this) > getPanelY(OneToOneActivity.this) || getVideoHeight(OneToOneActivity.this) < getLastTopMargin(OneToOneActivity.this)) {
                    return;
                }
                updateMenuHeight(OneToOneActivity.this, getVideoHeight(OneToOneActivity.this)); // 动态设置高度
                // Only roomLayoutMode 0 (videos on the right) and 1 (videos on the left) relayout. Any
                // other value only keeps the stored height and menu height.
                if (roomLayoutMode == 0) {
                    relayoutVideoRight(OneToOneActivity.this);
                } else if (roomLayoutMode == 1) {
                    relayoutVideoLeft(OneToOneActivity.this);
                }
            }
        });
    }

    public static RelativeLayout.LayoutParams setMainUserParams(OneToOneActivity arg0, RelativeLayout.LayoutParams params) {
        arg0.teacherLayoutParams = params;
        return params;
    }

    /**
     * This clears the stored unread ids as well as the badge, so later counts start from empty.
     */
    private void clearChatBadge() {
        RoomState.unreadIds.clear();

        if (binding.unreadMessageText != null) {
            binding.unreadMessageText.setVisibility(View.GONE);
            binding.unreadMessageText.setText("");
        }
    }

    /**
     * 设置 可拖动的半径
     */
    private void moveDraggableWindow(int x, int y) {
        // Moves that leave the whiteboard area are dropped, not clamped. In mode 0, x must stay
        // within [0, width - dragWidth] and y within [0, height - dragHeight].
        if (roomLayoutMode == 0) {
            if (x < 0 || y < 0
                    || x > binding.whiteboardContainer.getMeasuredWidth() - dragWidth
                    || y > binding.whiteboardContainer.getMeasuredHeight() - dragHeight)
                return;
        } else if (roomLayoutMode == 1) {
            // In mode 1 the video column of lastWidth sits on the left, so x is checked against a
            // range shifted by lastWidth and then converted to a margin. With lastWidth 200, x 250
            // becomes leftMargin 50. Other modes skip all bounds.
            if (x < lastWidth || y < 0
                    || x > (binding.whiteboardContainer.getMeasuredWidth() - dragWidth + lastWidth) || y > binding.whiteboardContainer.getMeasuredHeight() - dragHeight)
                return;
            x = x - lastWidth;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.draggableWindow.getLayoutParams();
        // These rules must go, or they would override the left and top margins set below.
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin = x;
        lp.topMargin = y;
        binding.draggableWindow.setLayoutParams(lp);
    }

    public static VideoItemHolder getTeacherVideoHolder(OneToOneActivity arg0) {
        return arg0.teacherVideoHolder;
    }

    /**
     * 视频区靠左布局
     */
    private void layoutVideoLeft() {

        RelativeLayout.LayoutParams layParend_mainLayout = (RelativeLayout.LayoutParams) binding.menuLayout.getLayoutParams();
        layParend_mainLayout.width = lastWidth;
        // The menu spans both stacked videos, each halfWidth tall.
        layParend_mainLayout.height = halfWidth * 2;
        // On special devices the column starts after the toolbar, otherwise at the left edge.
        layParend_mainLayout.leftMargin = (isSpecialDevice ? toolbarWidth : 0) + 0;
        layParend_mainLayout.topMargin = -scaleValue;
        binding.menuLayout.setLayoutParams(layParend_mainLayout);

        RelativeLayout.LayoutParams relayout_parent = (RelativeLayout.LayoutParams) binding.slideLineLayout
                .getLayoutParams();
        relayout_parent.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relayout_parent.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relayout_parent.addRule(RelativeLayout.CENTER_VERTICAL);
        relayout_parent.leftMargin = lastWidth - scaleValue;
        binding.slideLineLayout.setLayoutParams(relayout_parent);


        RelativeLayout.LayoutParams teacherHolderParams = (RelativeLayout.LayoutParams) teacherVideoHolder.itemView.getLayoutParams();
        teacherLayoutParams = teacherHolderParams;
        teacherHolderParams.height = halfWidth;
        teacherHolderParams.width = lastWidth;

        clearAlignmentRules(teacherHolderParams);

        RelativeLayout.LayoutParams studentHolderParams = (RelativeLayout.LayoutParams) studentVideoHolder.itemView.getLayoutParams();
        studentLayoutParams = studentHolderParams;
        studentHolderParams.height = halfWidth;
        studentHolderParams.width = lastWidth;
        clearAlignmentRules(studentHolderParams);


        // Role 0 puts the student video on top and the teacher video at the bottom. Every other
        // role reverses this.
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            studentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            studentLayoutParams.leftMargin = 0;
            studentLayoutParams.rightMargin = 0;
            studentLayoutParams.topMargin = 0;
            teacherLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            studentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            teacherLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            teacherLayoutParams.leftMargin = 0;
            teacherLayoutParams.topMargin = 0;
        }

        teacherVideoHolder.itemView.setLayoutParams(teacherLayoutParams);
        teacherVideoHolder.rightRetractLayout.setVisibility(View.GONE);
        teacherVideoHolder.retractLayout.setVisibility(View.GONE);
        // The teacher's close icon is INVISIBLE and keeps its space, while the student's is GONE.
        teacherVideoHolder.closeIcon.setVisibility(View.INVISIBLE);


        studentVideoHolder.itemView.setLayoutParams(studentLayoutParams);
        studentVideoHolder.retractLayout.setVisibility(View.GONE);
        studentVideoHolder.rightRetractLayout.setVisibility(View.GONE);
        studentVideoHolder.closeIcon.setVisibility(View.GONE);


        binding.videoChangeLayout.setVisibility(View.GONE);
        // The shared area gets the content width minus two scaleValue gaps, the video column, and
        // two toolbar widths on special devices. For example, 1920 - 20 - 400 = 1500. Its height
        // is the screen height less topMargin and two gaps.
        layoutFaceShare(binding.contentLayout.getMeasuredWidth() - scaleValue * 2 - lastWidth - (isSpecialDevice ? toolbarWidth * 2 : 0), screenHeight - topMargin - scaleValue * 2, false, true);


        resizeUserPanel(teacherVideoHolder, lastWidth, halfWidth);
        resizeUserPanel(studentVideoHolder, lastWidth, halfWidth);
        // Only the student holder's icons are rescaled here.
        resizeUserView(studentVideoHolder, lastWidth, halfWidth);
        setWidgetMargin(0);
        // The bottom view takes a quarter of the screen width.
        layoutBottomView(screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A video fragment takes priority over an audio fragment. With neither present, the user goes
     * to the full-screen container.
     */
    private void bindUserToPlayer(RoomUser roomUser) {
        if (mediaShareFragment != null) {
            binding.draggableWindow.setVisibility(View.GONE);
            binding.whiteboardOriginLayout.setVisibility(View.GONE);
            mediaShareFragment.showTeacherVideo(roomUser.peerId);
        } else if (fileShareFragment != null) {
            binding.draggableWindow.setVisibility(View.GONE);
            binding.whiteboardOriginLayout.setVisibility(View.GONE);
            fileShareFragment.showTeacherVideo(roomUser.peerId);
        } else {
            RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, roomUser, true);
        }
    }

    /**
     * 视频区靠右布局
     */
    private void layoutVideoRight() {

        RelativeLayout.LayoutParams layParend_mainLayout = (RelativeLayout.LayoutParams) binding.menuLayout.getLayoutParams();
        layParend_mainLayout.width = lastWidth;
        layParend_mainLayout.height = halfWidth * 2;
        binding.menuLayout.setLayoutParams(layParend_mainLayout);

        RelativeLayout.LayoutParams relayout_parent = (RelativeLayout.LayoutParams) binding.slideLineLayout
                .getLayoutParams();
        relayout_parent.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relayout_parent.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relayout_parent.addRule(RelativeLayout.CENTER_VERTICAL);
        relayout_parent.rightMargin = lastWidth - scaleValue;
        binding.slideLineLayout.setLayoutParams(relayout_parent);


        RelativeLayout.LayoutParams teacherHolderParams = (RelativeLayout.LayoutParams) teacherVideoHolder.itemView.getLayoutParams();
        teacherLayoutParams = teacherHolderParams;
        teacherHolderParams.height = halfWidth;
        teacherHolderParams.width = lastWidth;

        clearAlignmentRules(teacherHolderParams);

        RelativeLayout.LayoutParams studentHolderParams = (RelativeLayout.LayoutParams) studentVideoHolder.itemView.getLayoutParams();
        studentLayoutParams = studentHolderParams;
        studentHolderParams.height = halfWidth;
        studentHolderParams.width = lastWidth;
        clearAlignmentRules(studentHolderParams);


        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            studentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            studentLayoutParams.leftMargin = 0;
            studentLayoutParams.rightMargin = 0;
            studentLayoutParams.topMargin = 0;
            teacherLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            studentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            teacherLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            teacherLayoutParams.leftMargin = 0;
            teacherLayoutParams.topMargin = 0;
        }

        teacherVideoHolder.itemView.setLayoutParams(teacherLayoutParams);
        teacherVideoHolder.rightRetractLayout.setVisibility(View.GONE);
        teacherVideoHolder.retractLayout.setVisibility(View.GONE);
        teacherVideoHolder.closeIcon.setVisibility(View.INVISIBLE);


        studentVideoHolder.itemView.setLayoutParams(studentLayoutParams);
        studentVideoHolder.rightRetractLayout.setVisibility(View.GONE);
        studentVideoHolder.retractLayout.setVisibility(View.GONE);
        studentVideoHolder.closeIcon.setVisibility(View.GONE);


        binding.videoChangeLayout.setVisibility(View.GONE);
        layoutFaceShare(binding.contentLayout.getMeasuredWidth() - scaleValue * 2 - lastWidth - (isSpecialDevice ? toolbarWidth * 2 : 0), screenHeight - topMargin - scaleValue * 2, true, true);


        resizeUserPanel(teacherVideoHolder, lastWidth, halfWidth);
        resizeUserPanel(studentVideoHolder, lastWidth, halfWidth);
        resizeUserView(studentVideoHolder, lastWidth, halfWidth);
        setWidgetMargin(0);
        layoutBottomView(screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void callClearAlignmentRules(OneToOneActivity arg0, RelativeLayout.LayoutParams params) {
        arg0.clearAlignmentRules(params);
    }

    private void initToolbars(View toolbar) {


        // Both controllers are created once and reused. init() and show() run on every call.
        if (drawController == null){
            bottomToolbar = drawController = new ShareMediaController(this,binding,toolbar,pptFragment);
        }
        drawController.init();

        if (chatPanel == null) {
            chatPanel = new PageFlipController(this, binding, toolbar);
        }

        chatPanel.show();

        // The chat panel stays visible only when page flipping is allowed and the local role is 0.
        if (!FeatureFlags.isPageFlipAllowed() || (TKRoomManager.getInstance().getMySelf().role != 0)) {
            if(chatPanel!= null) {
                chatPanel.setVisible(false);
            }
        }
        // Drawing is disabled before the class starts and always for role 4. This method never
        // enables it again.
        if (!RoomState.roomStarted || (TKRoomManager.getInstance().getMySelf().role == 4)) {
            drawController.setDrawEnabled(false);
        }

    }


    private void setToolbarVisibility(int visibility) {
        // The clock and the toolbar always share one visibility.
        ToolbarStyler.getInstance().setClockVisibility(binding, visibility);
        binding.toolbarLayout.setVisibility(visibility);

    }

    public static RelativeLayout.LayoutParams getSubUserParams(OneToOneActivity arg0) {
        return arg0.studentLayoutParams;
    }

    private void refreshPanelState() {
        if (TKRoomManager.getInstance()
                .getMySelf().role == 0) {
            binding.pageToolView.setVisibility(View.VISIBLE);
        }

        // The bar is hidden first and shown again only in modes 0 and 1.
        binding.teacherBottomBar.setVisibility(View.GONE);
        switch (roomLayoutMode) {
            case 0:
                // In modes 0 and 1 the document shows only on large screens. Modes 2 and 3 always
                // hide it and dismiss the course dialog.
                if (DialogUtils.isLargeScreen(this)) {
                    setDocumentVisible(true);
                } else {
                    setDocumentVisible(false);
                }

                relayoutVideosOnUi();

                binding.toolbarBackground.setBackground(null);
                binding.toolbarBackground.setBackgroundResource(0);
                binding.shutChatIcon.setImageResource(R.drawable.tk_selector_shut_chat);
                binding.teacherBottomBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (DialogUtils.isLargeScreen(this)) {
                    setDocumentVisible(true);
                } else {
                    setDocumentVisible(false);
                }

                binding.toolbarBackground.setBackground(null);

                restoreLayout();
                binding.toolbarBackground.setBackgroundResource(0);
                binding.shutChatIcon.setImageResource(R.drawable.tk_selector_shut_chat);
                binding.teacherBottomBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                setDocumentVisible(false);
                relayoutVideos();
                updateVideoLayout(TKRoomManager.getInstance().getMySelf());
                binding.toolbarBackground.setBackgroundResource(R.drawable.bg_30_000_10);
                binding.shutChatIcon.setImageResource(R.drawable.tk_selector_shut_chat_no_bg);
                CourseDialogFragment.getInstance().dismiss();
                break;
            case 3:
                setDocumentVisible(false);
                binding.uploadButton.setVisibility(View.GONE);
                binding.toolbarBackground.setBackground(null);
                binding.toolbarBackground.setBackgroundResource(0);
                showSplitLayout();
                if (TKRoomManager.getInstance()
                        .getMySelf().role == 0) {
                    binding.pageToolView.setVisibility(View.GONE);
                }
                CourseDialogFragment.getInstance().dismiss();
                binding.shutChatIcon.setImageResource(R.drawable.tk_selector_shut_chat);
                break;

            default:
                break;
        }

        // Any open first popup is closed on every refresh, whatever the mode.
        if (firstPopup != null && firstPopup.isShowing()) {
            firstPopup.dismiss();
        }
        // 拍摄照片的权限
        if (TKRoomManager.getInstance()
                .getMySelf().role == 2 && TKRoomManager.getInstance()
                .getMySelf().properties.containsKey("canupload")) {
            if (DialogUtils.toBoolean(TKRoomManager.getInstance()
                    .getMySelf().properties.get("canupload")) == true) {
                // Even with permission, mode 3 hides the button and dismisses the photo popup.
                if (roomLayoutMode != 3) {
                    binding.uploadButton.setVisibility(View.VISIBLE);
                } else {
                    binding.uploadButton.setVisibility(View.GONE);
                    PhotoControlPopup.getInstance().dismiss();
                }
            } else {
                binding.uploadButton.setVisibility(View.GONE);
                PhotoControlPopup.getInstance().dismiss();
            }
        }
    }
    private int layoutState = 0;
    private FragmentTransaction shareTransaction;
    private AllActionPopup allActionPopup;
    private RoomCache classDataManager;
	private boolean cameraPausedByUser = false;
    private boolean cameraPausedForResult = false;

    private void showSystemMessage(String text) {
        // Cancelling the previous timer stops its onFinish from hiding the new message early when
        // messages arrive less than 3 seconds apart.
        if (systemMessageTimer != null) {
            systemMessageTimer.cancel();
            binding.viewFlipper.setVisibility(View.GONE);
            systemMessageTimer = null;
        }
        // Stop and clear the flipper so it holds only the newest message.
        binding.viewFlipper.stopFlipping();
        binding.viewFlipper.removeAllViews();

        View chatItem = LayoutInflater.from(this).inflate(R.layout.tk_system_msg_item, null);
        ((TextView) chatItem.findViewById(R.id.txt_ch_msg)).setText(text);
        binding.viewFlipper.addView(chatItem);
        binding.viewFlipper.startFlipping();
        binding.viewFlipper.setVisibility(View.VISIBLE);
        // The first onTick arrives right after start(), so flipping stops almost at once and the
        // single message stays shown. onFinish hides it after about 3000 ms.
        systemMessageTimer = new android.os.CountDownTimer(3000, 1500) {

            @Override
            public void onTick(long arg0) {
                binding.viewFlipper.stopFlipping();
            }

            @Override
            public void onFinish() {
                binding.viewFlipper.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Stores params as studentLayoutParams and returns the same object unchanged, so the call can
     * be used inline.
     */
    public static RelativeLayout.LayoutParams setPinnedViewParams(OneToOneActivity activity, RelativeLayout.LayoutParams params) {
        activity.studentLayoutParams = params;
        return params;
    }

    private void relayoutVideos() {
        // View and layout-param changes must run on the UI thread. This lets relayoutVideos be
        // called from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                synchronized (this) {
                    resetLayout(OneToOneActivity.this);
                    binding.videoChangeLayout.setVisibility(View.GONE);

                    // Whiteboard width left after both margins and the video column. It relies on
                    // webLayout already being measured. Example: 1920 - 20 - 400 = 1500.
                    int  w = binding.webLayout.getMeasuredWidth() - scaleValue * 2 - getVideoHeight(OneToOneActivity.this);
                    int h = screenHeight - topMargin - scaleValue * 2;
                    RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) binding.menuLayout.getLayoutParams();
                    menuParams.width = getVideoHeight(OneToOneActivity.this);
                    menuParams.height = getHalfWidth(OneToOneActivity.this);
                    menuParams.leftMargin = 0;
                    menuParams.topMargin = -scaleValue;
                    binding.menuLayout.setLayoutParams(menuParams);
                    // Role 0 puts the primary video in the large top slot and the main user view
                    // in the small bottom slot. Every other role uses the reverse.
                    if ((TKRoomManager.getInstance().getMySelf()).role == 0) {
                        // Clears earlier children. On a repeat call the two video roots are still
                        // attached here, and adding a child that already has a parent throws
                        // IllegalStateException.
                        binding.menuLayout.removeAllViews();

                        // Keeps the primary video's own params in studentLayoutParams before the
                        // sub-user params are edited and applied.
                        setPinnedViewParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).rootLayout.getLayoutParams());
                        getSubUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
                        getSubUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
                        applyUserParams(OneToOneActivity.this, getSubUserParams(OneToOneActivity.this));
                        getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        getPrimaryVideo(OneToOneActivity.this).rootLayout.setLayoutParams(getSubUserParams(OneToOneActivity.this));

                        getPrimaryVideo(OneToOneActivity.this).retractLayout.setVisibility(View.GONE);
                        getPrimaryVideo(OneToOneActivity.this).rightRetractLayout.setVisibility(View.GONE);
                        getPrimaryVideo(OneToOneActivity.this).infoLayout.setVisibility(View.GONE);

                        getMainUserView(OneToOneActivity.this).retractLayout.setVisibility(View.VISIBLE);
                        getMainUserView(OneToOneActivity.this).infoLayout.setVisibility(View.VISIBLE);
                        getMainUserView(OneToOneActivity.this).rightRetractLayout.setVisibility(View.GONE);
                        LinearLayout.LayoutParams partition1Params = (LinearLayout.LayoutParams) getMainUserView(OneToOneActivity.this).retractLayout.getLayoutParams();
                        // Partitions are a fixed 20 dp wide and one sixth of the video height
                        // tall.
                        partition1Params.width = ScreenUtils.dpToPx(20);
                        partition1Params.rightMargin = scaleValue;
                        partition1Params.height = getVideoHeight(OneToOneActivity.this) / 6;
                        getMainUserView(OneToOneActivity.this).retractLayout.setLayoutParams(partition1Params);

                        LinearLayout.LayoutParams partition2Params = (LinearLayout.LayoutParams) getMainUserView(OneToOneActivity.this).rightRetractLayout.getLayoutParams();
                        partition2Params.leftMargin = scaleValue;
                        partition2Params.width = ScreenUtils.dpToPx(20);
                        partition2Params.height = getVideoHeight(OneToOneActivity.this) / 6;
                        getMainUserView(OneToOneActivity.this).rightRetractLayout.setLayoutParams(partition2Params);

                        setMainUserParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getMainUserView(OneToOneActivity.this).rootLayout.getLayoutParams());
                        // Small tile size is partition width plus one third of the usable video
                        // area plus both margins. Integer division truncates. Example: partition
                        // 60, videoHeight 400, scaleValue 10 gives 60 + 126 + 20 = 206 wide.
                        // halfWidth 300 gives 20 + 93 = 113 high.
                        getMainUserParams(OneToOneActivity.this).width = partition1Params.width + ((getVideoHeight(OneToOneActivity.this) - scaleValue * 2) / 3) + scaleValue * 2;
                        getMainUserParams(OneToOneActivity.this).height = scaleValue * 2 + (getHalfWidth(OneToOneActivity.this) - scaleValue * 2) / 3;
                        applyUserParams(OneToOneActivity.this, getMainUserParams(OneToOneActivity.this));

                        getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        getMainUserView(OneToOneActivity.this).rootLayout.setLayoutParams(getMainUserParams(OneToOneActivity.this));

                        // Both tiles are SurfaceViews that overlap in menuLayout. Only the small
                        // bottom tile is marked as a media overlay so its surface draws above the
                        // large one.
                        getMainUserView(OneToOneActivity.this).videoRenderer.setZOrderMediaOverlay(true);
                        getPrimaryVideo(OneToOneActivity.this).videoRenderer.setZOrderMediaOverlay(false);
                        // Add order matches the z-order above: the large tile first, then the
                        // small tile on top.
                        binding.menuLayout.addView(getPrimaryVideo(OneToOneActivity.this).rootLayout);
                        binding.menuLayout.addView(getMainUserView(OneToOneActivity.this).rootLayout);
                        accessBindUserViewClicks(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getMainUserView(OneToOneActivity.this).itemWidth);
                        if (RoomState.isClassBegin) {
                            // Each time this condition holds, the room-started flag flips.
                            // Repeated relayouts during class therefore alternate it rather than
                            // setting it.
                            if ((TKRoomManager.getInstance().getMySelf()).publishState != 2 && (TKRoomManager.getInstance().getMySelf()).publishState != 3 && getMainUserView(OneToOneActivity.this).infoLayout.getVisibility()==View.VISIBLE) {
                                applyVideoSize(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getMainUserParams(OneToOneActivity.this).width, 0);
                                setRoomStarted(OneToOneActivity.this, !isRoomStarted(OneToOneActivity.this));
                            }
                        } else {
                            // Posted to run after the current pass, so INVISIBLE overrides the
                            // VISIBLE set above. INVISIBLE keeps the partition's space, so the
                            // tile size is unchanged.
                            getMainUserView(OneToOneActivity.this).retractLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    getMainUserView(OneToOneActivity.this).retractLayout.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    } else {
                        setMainUserParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getMainUserView(OneToOneActivity.this).rootLayout.getLayoutParams());
                        getMainUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
                        getMainUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
                        applyUserParams(OneToOneActivity.this, getMainUserParams(OneToOneActivity.this));
                        getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        getMainUserView(OneToOneActivity.this).rootLayout.setLayoutParams(getMainUserParams(OneToOneActivity.this));
                        getMainUserView(OneToOneActivity.this).retractLayout.setVisibility(View.GONE);
                        getMainUserView(OneToOneActivity.this).infoLayout.setVisibility(View.INVISIBLE);
                        getMainUserView(OneToOneActivity.this).rightRetractLayout.setVisibility(View.GONE);

                        getPrimaryVideo(OneToOneActivity.this).retractLayout.setVisibility(View.VISIBLE);
                        getPrimaryVideo(OneToOneActivity.this).rightRetractLayout.setVisibility(View.GONE);
                        getPrimaryVideo(OneToOneActivity.this).infoLayout.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams _partition1Params = (LinearLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).retractLayout.getLayoutParams();
                        _partition1Params.width = ScreenUtils.dpToPx(20);
                        _partition1Params.rightMargin = scaleValue;
                        _partition1Params.height = getHalfWidth(OneToOneActivity.this) / 6;
                        getPrimaryVideo(OneToOneActivity.this).retractLayout.setLayoutParams(_partition1Params);

                        LinearLayout.LayoutParams _partition2Params = (LinearLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).rightRetractLayout.getLayoutParams();
                        _partition2Params.width = ScreenUtils.dpToPx(20);
                        _partition2Params.leftMargin = scaleValue;
                        _partition2Params.height = getVideoHeight(OneToOneActivity.this) / 6;
                        getPrimaryVideo(OneToOneActivity.this).rightRetractLayout.setLayoutParams(_partition2Params);

                        setPinnedViewParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).rootLayout.getLayoutParams());
                        // Same small-tile formula as the other branch, with the two views swapped.
                        getSubUserParams(OneToOneActivity.this).width = _partition1Params.width + ((getVideoHeight(OneToOneActivity.this) - scaleValue * 2) / 3) + scaleValue * 2;
                        getSubUserParams(OneToOneActivity.this).height = scaleValue * 2 + (getHalfWidth(OneToOneActivity.this) - scaleValue * 2) / 3;
                        applyUserParams(OneToOneActivity.this, getSubUserParams(OneToOneActivity.this));

                        getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        getPrimaryVideo(OneToOneActivity.this).rootLayout.setLayoutParams(getSubUserParams(OneToOneActivity.this));

                        getMainUserView(OneToOneActivity.this).videoRenderer.setZOrderMediaOverlay(false);
                        // Mirror of the other branch: here the primary video is the small bottom
                        // tile, so its surface is the overlay.
                        getPrimaryVideo(OneToOneActivity.this).videoRenderer.setZOrderMediaOverlay(true);
                        accessBindUserViewClicks(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getSubUserParams(OneToOneActivity.this).width);
                        if (RoomState.isClassBegin) {
                            if ((TKRoomManager.getInstance().getMySelf()).publishState != 2 && (TKRoomManager.getInstance().getMySelf()).publishState != 3 && getPrimaryVideo(OneToOneActivity.this).infoLayout.getVisibility()==View.VISIBLE) {
                                applyVideoSize(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getSubUserParams(OneToOneActivity.this).width, 0);
                                setRoomStarted(OneToOneActivity.this, !isRoomStarted(OneToOneActivity.this));
                            }
                        } else {
                            getPrimaryVideo(OneToOneActivity.this).retractLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    getPrimaryVideo(OneToOneActivity.this).retractLayout.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                    // Both toolbar widths come off the whiteboard width only when toolbars are
                    // shown.
                    resizePanels(OneToOneActivity.this, w - (isSpecialDevice ? toolbarWidth * 2 : 0), h, false, false);
                    // Both tiles are laid out at the larger of the two param widths, with that
                    // param's height.
                    if (getMainUserParams(OneToOneActivity.this).width > getSubUserParams(OneToOneActivity.this).width) {
                        layoutUserView(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getMainUserParams(OneToOneActivity.this).width, getMainUserParams(OneToOneActivity.this).height);
                        layoutUserView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getMainUserParams(OneToOneActivity.this).width, getMainUserParams(OneToOneActivity.this).height);
                    } else {
                        layoutUserView(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getSubUserParams(OneToOneActivity.this).width, getSubUserParams(OneToOneActivity.this).height);
                        layoutUserView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getSubUserParams(OneToOneActivity.this).width, getSubUserParams(OneToOneActivity.this).height);
                    }

                    layoutStudentView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getSubUserParams(OneToOneActivity.this).width, getSubUserParams(OneToOneActivity.this).height);
                    layoutBottomView(getVideoHeight(OneToOneActivity.this) - scaleValue * 2, getHalfWidth(OneToOneActivity.this) - scaleValue * 2);
                    // Read before the runnable posted in the not-begun branch runs, so that view
                    // still counts as VISIBLE here. It is false whenever the other branch set it
                    // GONE.
                    boolean isFirst = getMainUserView(OneToOneActivity.this).retractLayout.getVisibility() == View.VISIBLE;
                    // Touch offset is the title bar height plus 20 px. isFirst tells the helper
                    // which tile currently holds the visible partition.
                    VideoDragHelper.attachSwapTouch(isFirst, getMainUserView(OneToOneActivity.this), getPrimaryVideo(OneToOneActivity.this), topMargin + 20, OneToOneActivity.this, getSpeakerUser(OneToOneActivity.this));
                }
            }
        });
    }

    private void setDocumentVisible(boolean visible) {
        if (visible) {
            binding.slideLineLayout.setVisibility(View.VISIBLE);
        } else {
            binding.slideLineLayout.setVisibility(View.GONE);
        }
    }

    public static VideoItemHolder getPrimaryVideo(OneToOneActivity activity) {
        return activity.studentVideoHolder;
    }
	private String callerName;
	private RoomConfig roomData;
	private FragmentTransaction fragmentHost;
	private double layoutRatio = 0.5;
	private int surfaceHeight = 0;
	private int surfaceWidth = 0;

	// 两路视频左右并排显示
	private void showSplitLayout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					binding.whiteboardContainer.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.menuLayout.getLayoutParams();
					// A RIGHT_OF rule with anchor 0 clears any earlier RIGHT_OF, so menuLayout no
					// longer sits beside another view.
					layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
					binding.menuLayout.setLayoutParams(layoutParams);

					binding.videoChangeLayout.setVisibility(View.VISIBLE);
					int hEmpty = screenHeight - topMargin - (scaleValue * 2);
					int wEmpty = lastWindowWidth - (scaleValue * 2) - (isSpecialDevice ? toolbarWidth * 2 : 0);
					setTeacherPanelX(OneToOneActivity.this, hEmpty);
					// Starts from a 3:4 tile: a half width of 300 gives 400.
					setVideoHeight(OneToOneActivity.this, getHalfWidth(OneToOneActivity.this) * 4 / 3);
					setPanelY(OneToOneActivity.this, getHalfWidth(OneToOneActivity.this) * 4 / 3);
					// 两路视频放不下时按可用宽度缩小
					if (getVideoHeight(OneToOneActivity.this) * 2 > wEmpty) {
						setVideoHeight(OneToOneActivity.this, wEmpty / 2);
						setPanelY(OneToOneActivity.this, wEmpty / 2);
						setTeacherPanelX(OneToOneActivity.this, getVideoHeight(OneToOneActivity.this) * 3 / 4);
					}
					layoutParams = (RelativeLayout.LayoutParams) binding.menuLayout.getLayoutParams();
					// Wide enough for both tiles side by side, and one tile high.
					layoutParams.width = getVideoHeight(OneToOneActivity.this) * 2;
					layoutParams.height = getHalfWidth(OneToOneActivity.this);
					// Centres the row vertically in webLayout. This relies on webLayout already
					// being measured, since getMeasuredHeight reads 0 before its first measure
					// pass.
					layoutParams.topMargin = (binding.webLayout.getMeasuredHeight() - getHalfWidth(OneToOneActivity.this)) / 2 - binding.menuLayout.getTop() - scaleValue;
					layoutParams.leftMargin = toolbarWidth;
					binding.menuLayout.setLayoutParams(layoutParams);
					RelativeLayout.LayoutParams whiteboardContainerLayoutParams = (RelativeLayout.LayoutParams) binding.whiteboardContainer.getLayoutParams();
					// Width 0 collapses the whiteboard container, and -2 is WRAP_CONTENT.
					whiteboardContainerLayoutParams.width = 0;
					whiteboardContainerLayoutParams.height = -2;
					binding.whiteboardContainer.setLayoutParams(whiteboardContainerLayoutParams);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.videoChangeLayout.getLayoutParams();
					// videoChangeLayout takes the same size as menuLayout so both cover the same
					// area.
					lp.width = layoutParams.width;
					lp.height = layoutParams.height;
					lp.leftMargin = toolbarWidth;
					binding.videoChangeLayout.setLayoutParams(lp);
					setMainUserParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getMainUserView(OneToOneActivity.this).itemView.getLayoutParams());
					getMainUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
					getMainUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
					getMainUserParams(OneToOneActivity.this).topMargin = 0;
					getMainUserParams(OneToOneActivity.this).leftMargin = 0;
					applyUserParams(OneToOneActivity.this, getMainUserParams(OneToOneActivity.this));
					getMainUserParams(OneToOneActivity.this).addRule(alignRules[0], R.id.lin_menu);
					getMainUserView(OneToOneActivity.this).itemView.setLayoutParams(getMainUserParams(OneToOneActivity.this));
					getMainUserView(OneToOneActivity.this).retractLayout.setVisibility(View.GONE);
					getMainUserView(OneToOneActivity.this).rightRetractLayout.setVisibility(View.GONE);
					getMainUserView(OneToOneActivity.this).closeIcon.setVisibility(View.INVISIBLE);
					setPinnedViewParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).itemView.getLayoutParams());
					getSubUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
					getSubUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
					getSubUserParams(OneToOneActivity.this).topMargin = 0;
					getSubUserParams(OneToOneActivity.this).leftMargin = 0;
					applyUserParams(OneToOneActivity.this, getSubUserParams(OneToOneActivity.this));
					getSubUserParams(OneToOneActivity.this).addRule(alignRules[1], R.id.lin_menu);
					getPrimaryVideo(OneToOneActivity.this).itemView.setLayoutParams(getSubUserParams(OneToOneActivity.this));
					getPrimaryVideo(OneToOneActivity.this).rightRetractLayout.setVisibility(View.GONE);
					getPrimaryVideo(OneToOneActivity.this).retractLayout.setVisibility(View.GONE);
					getPrimaryVideo(OneToOneActivity.this).closeIcon.setVisibility(View.GONE);

					layoutUserView(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
					layoutUserView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
					layoutStudentView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
					applyCenterOffset(OneToOneActivity.this, 0);
					layoutBottomView(screenWidth / 4, -2); //改变布局大小
				}
			}
		});
	}

	private void applyRoomLayout() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.titleBarLayout.getLayoutParams();
		// backBarLayoutParams is the same object as titleBar's params, and titleBarCover gets that
		// same instance. Changing it later moves all three together.
		backBarLayoutParams = layoutParams;
		layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = topMargin;
		binding.titleBarLayout.setLayoutParams(layoutParams);

		// Each optional view below is skipped when it is null.
		if (binding.titleBarCover != null) {
			binding.titleBarCover.setLayoutParams(backBarLayoutParams);
		}

		if (isSpecialDevice) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.titleLeftLayout.getLayoutParams();
			lp.leftMargin = toolbarWidth;
			binding.titleLeftLayout.setLayoutParams(lp);

			lp = (RelativeLayout.LayoutParams) binding.titleRightLayout.getLayoutParams();
			lp.rightMargin = toolbarWidth;
			binding.titleRightLayout.setLayoutParams(lp);
		}

		FrameLayout.LayoutParams titleIconParams = (FrameLayout.LayoutParams) binding.titleIcon
				.getLayoutParams();
		FrameLayout.LayoutParams titleTextParams = (FrameLayout.LayoutParams) binding.titleTextLayout
				.getLayoutParams();

		// With screenWidth 2000 and a notch of 80, the width is 1920*4/11 = 698. With screenHeight
		// 1200, the height is 1200*29/194 = 179, and the icon is 179*24/25 = 171.
		titleTextParams.width = (screenWidth - NotchUtils.getNotchSize(this)[1]) * 4 / 11;
		titleTextParams.height = screenHeight * 29 / 194;
		titleIconParams.width = titleIconParams.height = titleTextParams.height * 24 / 25;

		// 图标盖在文字区域左侧，文字区域留出图标的位置
		binding.titleTextLayout.setPadding(titleIconParams.height, 0, 0, 0);

		binding.titleTextLayout.setLayoutParams(titleTextParams);
		binding.titleIcon.setLayoutParams(titleIconParams);

		RelativeLayout.LayoutParams toolsParams = (RelativeLayout.LayoutParams) binding.toolsLayout
				.getLayoutParams();
		toolsParams.leftMargin = leftMargin;
		binding.toolsLayout.setLayoutParams(toolsParams);
		// A single LayoutParams instance is shared by all four float views, so they always have
		// the same size.
		fullLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		// Integer division runs left to right. With screenWidth 2000 the width is 1936/7 = 276,
		// and the height is 276*assistantRoleValue/teacherRoleValue + 16. teacherRoleValue must be
		// non-zero or this throws ArithmeticException.
		fullLayoutParams.width = (screenWidth - 64) / 7;
		fullLayoutParams.height = (screenWidth - 64) / 7 * assistantRoleValue / teacherRoleValue + 16;
		fullLayoutParams.rightMargin = DensityUtils.dpToPx(this, 10.0F);
		fullLayoutParams.bottomMargin = DensityUtils.dpToPx(this, 10.0F);

		if (binding.floatVideoLayout != null) {
			binding.floatVideoLayout.setLayoutParams(fullLayoutParams);
		}
		if (binding.floatSurfaceView != null) {
			binding.floatSurfaceView.setLayoutParams(fullLayoutParams);
		}
		if (binding.floatCoverImage != null) {
			binding.floatCoverImage.setLayoutParams(fullLayoutParams);
		}
		if (binding.floatBackgroundImage != null) {
			binding.floatBackgroundImage.setLayoutParams(fullLayoutParams);
		}
		RelativeLayout.LayoutParams line = (RelativeLayout.LayoutParams) binding.splitLine.getLayoutParams();
		RelativeLayout.LayoutParams line2 = (RelativeLayout.LayoutParams) binding.splitLineSpace.getLayoutParams();
		// The split line is twice scaleValue wide and its spacer is one scaleValue wide.
		line.width = scaleValue * 2;
		line2.width = scaleValue;
		binding.splitLine.setLayoutParams(line);
		binding.splitLineSpace.setLayoutParams(line2);
		binding.splitLine.setAlpha(0.3f);
	}

	/**
	 * Static entry that forwards to layoutFaceShare unchanged.
	 */
	public static void resizePanels(OneToOneActivity activity, int width, int height, boolean isFirst, boolean isResizeVideo) {
		activity.layoutFaceShare(width, height, isFirst, isResizeVideo);
	}

	private void restoreLayout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					//恢复本类原始布局大小
					resetLayout(OneToOneActivity.this);

					//恢复上次记录的视频宽度
					SharedPreferences shared = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
					// A stored value of 0 (or no stored value) keeps the current size. Only a
					// positive width overrides it.
					int temp = shared.getInt("surfaceview_width", 0);
					if (temp > 0) {
						setVideoHeight(OneToOneActivity.this, temp);
						// teacherRoleValue must be non-zero here as well, or the division throws.
						setTeacherPanelX(OneToOneActivity.this, getVideoHeight(OneToOneActivity.this) * assistantRoleValue / teacherRoleValue);
					}
					RelativeLayout.LayoutParams localLp = (RelativeLayout.LayoutParams) binding.menuLayout.getLayoutParams();
					localLp.width = getVideoHeight(OneToOneActivity.this);
					// One tile wide and two half-widths high, because the two videos are stacked
					// in a column.
					localLp.height = getHalfWidth(OneToOneActivity.this) * 2;
					localLp.leftMargin = (isSpecialDevice ? toolbarWidth : 0);
					localLp.topMargin = -scaleValue;

					binding.menuLayout.setLayoutParams(localLp);

					RelativeLayout.LayoutParams linelp = (RelativeLayout.LayoutParams) binding.splitLine.getLayoutParams();
					linelp.leftMargin = getVideoHeight(OneToOneActivity.this) - scaleValue;
					// ALIGN_PARENT_RIGHT is removed before ALIGN_PARENT_LEFT is added. If both
					// rules were set, the line would stretch between the two parent edges instead
					// of sitting at leftMargin.
					linelp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					linelp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					linelp.addRule(RelativeLayout.CENTER_VERTICAL);
					binding.splitLine.setLayoutParams(linelp);

					setMainUserParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getMainUserView(OneToOneActivity.this).itemView.getLayoutParams());
					getMainUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
					getMainUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
					applyUserParams(OneToOneActivity.this, getMainUserParams(OneToOneActivity.this));

					setPinnedViewParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).itemView.getLayoutParams());
					getSubUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
					getSubUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
					applyUserParams(OneToOneActivity.this, getSubUserParams(OneToOneActivity.this));
					// 角色为 0 时两路视频上下位置互换
					if (TKRoomManager.getInstance().getMySelf().role == 0) {
						// addRule adds to whatever rules these params already carry, and no rule
						// is removed in either branch.
						getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_TOP);
						getSubUserParams(OneToOneActivity.this).leftMargin = 0;
						getSubUserParams(OneToOneActivity.this).rightMargin = 0;
						getSubUserParams(OneToOneActivity.this).topMargin = 0;
						getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					} else {
						getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_TOP);
						getMainUserParams(OneToOneActivity.this).leftMargin = 0;
						getMainUserParams(OneToOneActivity.this).topMargin = 0;
					}

					getMainUserView(OneToOneActivity.this).itemView.setLayoutParams(getMainUserParams(OneToOneActivity.this));
					getMainUserView(OneToOneActivity.this).rightRetractLayout.setVisibility(View.GONE);
					getMainUserView(OneToOneActivity.this).retractLayout.setVisibility(View.GONE);
					getMainUserView(OneToOneActivity.this).closeIcon.setVisibility(View.INVISIBLE);

					getPrimaryVideo(OneToOneActivity.this).itemView.setLayoutParams(getSubUserParams(OneToOneActivity.this));
					getPrimaryVideo(OneToOneActivity.this).retractLayout.setVisibility(View.GONE);
					getPrimaryVideo(OneToOneActivity.this).rightRetractLayout.setVisibility(View.GONE);
					getPrimaryVideo(OneToOneActivity.this).closeIcon.setVisibility(View.GONE);

					// The stacked layout hides videoChangeLayout, which only the split layout
					// shows.
					binding.videoChangeLayout.setVisibility(View.GONE);
					// Whiteboard width is what remains after one video column. For example, 1920 -
					// 2*10 - 400 = 1500 on a device without toolbars.
					int wEmpty = binding.webLayout.getMeasuredWidth() - (scaleValue * 2) - getVideoHeight(OneToOneActivity.this) - (isSpecialDevice ? toolbarWidth * 2 : 0);
					int hEmpty = screenHeight - topMargin - (scaleValue * 2);
					resizePanels(OneToOneActivity.this, wEmpty, hEmpty, false, false);

					layoutUserView(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
					layoutUserView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
					layoutStudentView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
					applyCenterOffset(OneToOneActivity.this, 0);
					layoutBottomView(screenWidth / 4, -2); //改变布局大小
				}
			}
		});
	}
    private float dragScale;
    private CountdownPopup countdownPopup;
    private int layoutMode;
    private int fileViewMode;
    private AutoHideController autoHideController;
    private ShareWindowHelper shareWindowHelper;
    private boolean canRefresh = true;

    /**
     * hasPendingAction doubles as the full-screen flag. Once a call with true has set it, later
     * calls return at once until restoreLayout clears it. A call with false runs the whole body
     * and leaves the flag false.
     */
    private void applyFullScreenLayout(boolean fullScreen) {
        if (hasPendingAction) {
            return;
        }
        hasPendingAction = fullScreen;

        hideVideoViews();
        binding.menuLayout.setVisibility(View.GONE);
        binding.teacherMenuButton.setVisibility(View.INVISIBLE);
        binding.sideMenuButton.setVisibility(View.INVISIBLE);

        binding.topBar.setVisibility(View.GONE);
        if (fullScreen) {
            // Hiding the document here and showing it in restoreLayout use the same condition, so
            // the two stay paired.
            if (DialogUtils.isLargeScreen(this) && (roomLayoutMode == 0 || roomLayoutMode == 1)) {
                setDocumentVisible(false);
            }
            // 全屏白板：记录缩放比例，按比例调整画笔工具位置
            int width = binding.whiteboardContainer.getMeasuredWidth();
            int height = binding.whiteboardContainer.getMeasuredHeight();

            // The ratio of the whiteboard's measured size to the screen minus the scaleValue
            // padding on both sides. For example, a width of 800 on a 1000 px screen with
            // scaleValue 50 gives 800 / 900 ≈ 0.889. The pen margins are divided by these ratios
            // here and multiplied by them in restoreLayout. Both steps truncate to int, so a
            // margin of 100 goes to 112 and comes back as 99. The container must already be
            // measured: a measured size of 0 makes the ratio 0.
            dragStartX = width / (float) ((ScreenUtils.getScreenWidth() - scaleValue * 2));
            dragOffsetX = height / (float) ((ScreenUtils.getScreenHeight() - scaleValue * 2));
            RelativeLayout.LayoutParams else_hasSetRotationParams = (RelativeLayout.LayoutParams) binding.bottomPenLayout.getLayoutParams();
            RelativeLayout.LayoutParams t_leftPenParams = (RelativeLayout.LayoutParams) binding.leftPenLayout.getLayoutParams();
            else_hasSetRotationParams.topMargin = (int) (else_hasSetRotationParams.topMargin / dragOffsetX);
            else_hasSetRotationParams.leftMargin = (int) (else_hasSetRotationParams.leftMargin / dragStartX);

            // The left pen is rescaled only when its topMargin is positive. restoreLayout checks
            // the same condition, so a pen at topMargin 0 stays untouched both ways.
            if (t_leftPenParams.topMargin > 0) {
                t_leftPenParams.topMargin = (int) (t_leftPenParams.topMargin / dragOffsetX);
                t_leftPenParams.leftMargin = (int) (t_leftPenParams.leftMargin / dragStartX);
            }

            binding.bottomPenLayout.setLayoutParams(else_hasSetRotationParams);
            binding.leftPenLayout.setLayoutParams(t_leftPenParams);
            // This repeats the ratios above into separate fields for the right pen toolbar.
            // restoreLayout multiplies by dragStartY and dragScale, so both pairs must stay set
            // together.
            dragStartY = width / (float) ((ScreenUtils.getScreenWidth() - scaleValue * 2));
            dragScale = height / (float) ((ScreenUtils.getScreenHeight() - scaleValue * 2));
            RelativeLayout.LayoutParams rightPenParams = (RelativeLayout.LayoutParams) binding.rightPenLayout.getLayoutParams();
            rightPenParams.topMargin = (int) (rightPenParams.topMargin / dragScale);
            rightPenParams.leftMargin = (int) (rightPenParams.leftMargin / dragStartY);
            binding.rightPenLayout.setLayoutParams(rightPenParams);
        }

        binding.webLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams wbParams = (RelativeLayout.LayoutParams) binding.whiteboardContainer
                .getLayoutParams();
        wbParams.width = ScreenUtils.getScreenWidth();
        wbParams.height = ScreenUtils.getScreenHeight();
        wbParams.setMargins(0, 0, 0, 0);
        binding.whiteboardContainer.setLayoutParams(wbParams);
        binding.whiteboardContainer.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams shareParams = (RelativeLayout.LayoutParams) binding.faceShareLayout.getLayoutParams();
        shareParams.width = ScreenUtils.getScreenWidth();
        shareParams.height = ScreenUtils.getScreenHeight();
        shareParams.setMargins(0, 0, 0, 0);
        binding.faceShareLayout.setLayoutParams(shareParams);
        // The transmit size is pushed only once the whiteboard page has finished loading and
        // pptFragment exists.
        if (pptFragment != null && WBSession.isPageFinish) {
            WhiteBoradConfig
                    .getsInstance()
                    .SetTransmitWindowSize(wbParams.width, wbParams.height);
        }
        // Both the paint layer and the JS page must be told about the mode, on entering and on
        // restoring alike.
        WhiteBoradConfig.getsInstance().setPaintFaceShareFullScreen(fullScreen);
        WhiteBoradConfig.getsInstance().sendJSPageFullScreen(fullScreen);
        if (bottomToolbar != null) {
            bottomToolbar.resize(screenWidth, screenHeight);
        }
        if (chatPanel != null) {
            chatPanel.setFullScreen(fullScreen, false);
            chatPanel.attachTo(binding.whiteboardContainer);
        }
        binding.shareLayout.setVisibility(View.GONE);
    }

    public static void layoutUserView(OneToOneActivity activity, VideoItemHolder vh, int halfWidth, int h) {
        activity.resizeUserPanel(vh, halfWidth, h);
    }

    /**
     * 重新布局视频窗口
     */
    private void relayoutVideosOnUi() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    resetLayout(OneToOneActivity.this);
                    SharedPreferences preferences = getSharedPreferences("RoomNuberAndNick",
                            Context.MODE_PRIVATE);
                    // A stored "surfaceview_width" greater than 0 overrides the video size. With 0
                    // or a missing key, the current values are kept.
                    int width = preferences.getInt("surfaceview_width", 0);
                    if (width > 0) {
                        setVideoHeight(OneToOneActivity.this, width);
                        // The multiplication runs before the division, so the scaled value is not
                        // truncated first.
                        setTeacherPanelX(OneToOneActivity.this, getVideoHeight(OneToOneActivity.this) * assistantRoleValue / teacherRoleValue);
                    }
                    RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) binding.menuLayout.getLayoutParams();
                    menuParams.width = getVideoHeight(OneToOneActivity.this);
                    menuParams.height = getHalfWidth(OneToOneActivity.this) * 2;
                    menuParams.leftMargin = -scaleValue;
                    menuParams.topMargin = -scaleValue;
                    binding.menuLayout.setLayoutParams(menuParams);

                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) binding.slideLineLayout.getLayoutParams();
                    layoutParams1.rightMargin = getVideoHeight(OneToOneActivity.this) - scaleValue;
                    // ALIGN_PARENT_LEFT is removed before aligning right. With both rules set,
                    // RelativeLayout would stretch the slide line between the edges.
                    layoutParams1.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                    binding.slideLineLayout.setLayoutParams(layoutParams1);
                    setMainUserParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getMainUserView(OneToOneActivity.this).itemView.getLayoutParams());
                    getMainUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
                    getMainUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
                    applyUserParams(OneToOneActivity.this, getMainUserParams(OneToOneActivity.this));

                    setPinnedViewParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).itemView.getLayoutParams());
                    getSubUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
                    getSubUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
                    applyUserParams(OneToOneActivity.this, getSubUserParams(OneToOneActivity.this));

                    RoomUser mySelf = TKRoomManager.getInstance().getMySelf();
                    // Role 0 puts the primary video at the top and the main user at the bottom.
                    // Any other role swaps them. The opposite rules are not removed here.
                    if (mySelf.role == 0) {
                        getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        getSubUserParams(OneToOneActivity.this).leftMargin = 0;
                        getSubUserParams(OneToOneActivity.this).rightMargin = 0;
                        getSubUserParams(OneToOneActivity.this).topMargin = 0;

                        getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    } else {
                        getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        getMainUserParams(OneToOneActivity.this).leftMargin = 0;
                        getMainUserParams(OneToOneActivity.this).topMargin = 0;
                    }

                    getMainUserView(OneToOneActivity.this).itemView.setLayoutParams(getMainUserParams(OneToOneActivity.this));
                    getMainUserView(OneToOneActivity.this).nameLabelLayout.setVisibility(View.GONE);
                    getMainUserView(OneToOneActivity.this).stateIcon.setVisibility(View.GONE);
                    getMainUserView(OneToOneActivity.this).volumeBar.setVisibility(View.INVISIBLE);
                    getPrimaryVideo(OneToOneActivity.this).itemView.setLayoutParams(getSubUserParams(OneToOneActivity.this));
                    getPrimaryVideo(OneToOneActivity.this).nameLabelLayout.setVisibility(View.GONE);
                    getPrimaryVideo(OneToOneActivity.this).stateIcon.setVisibility(View.GONE);
                    getPrimaryVideo(OneToOneActivity.this).volumeBar.setVisibility(View.GONE);
                    binding.videoChangeLayout.setVisibility(View.GONE);
                    // The student area is the web layout minus its padding on both sides, the
                    // video column, and two toolbars on special devices. For example, 2000 − 2 ×
                    // 10 − 400 = 1580.
                    int studentWidth = binding.webLayout.getMeasuredWidth() - scaleValue * 2
                            - getVideoHeight(OneToOneActivity.this) - (isSpecialDevice ? toolbarWidth * 2 : 0);
                    resizePanels(OneToOneActivity.this, studentWidth, screenHeight - topMargin - scaleValue * 2, true, false);

                    layoutUserView(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
                    layoutUserView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
                    layoutStudentView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));

                    // Relayout always resets the centre offset to 0.
                    applyCenterOffset(OneToOneActivity.this, 0);

                    // The layout is sized to a quarter of the screen width, with wrapped height.
                    layoutBottomView(screenWidth / 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
            }
        });
    }

    /**
     * This only undoes a layout applied by applyFullScreenLayout(true). Passing true here leaves
     * the flag set, so the view is restored but still counts as full screen.
     */
    private void restoreLayout(boolean fullScreen) {
        if (!hasPendingAction) {
            return;
        }
        hasPendingAction = fullScreen;

        if (FeatureFlags.isShareEnabled()) {
            binding.shareLayout.setVisibility(View.VISIBLE);
        }
        if (!RoomState.isPlayback && !RoomState.live && !RoomState.isHideToolbar)
            binding.toolsLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(binding.noticeText.getText().toString()))
            binding.noticeText.setVisibility(View.VISIBLE);
        if (DialogUtils.isLargeScreen(this) && (roomLayoutMode == 0 || roomLayoutMode == 1)) {
            setDocumentVisible(true);
        }

        binding.webLayout.setPadding(scaleValue, scaleValue, scaleValue, scaleValue);
        RelativeLayout.LayoutParams else_hasSetRotationParams = (RelativeLayout.LayoutParams) binding.bottomPenLayout.getLayoutParams();
        RelativeLayout.LayoutParams t_leftPenParams = (RelativeLayout.LayoutParams) binding.leftPenLayout.getLayoutParams();

        binding.whiteboardContainer.setBackgroundResource(R.drawable.shape_wb_bg);
        else_hasSetRotationParams.topMargin = (int) (else_hasSetRotationParams.topMargin * dragOffsetX);
        else_hasSetRotationParams.leftMargin = (int) (else_hasSetRotationParams.leftMargin * dragStartX);
        if (t_leftPenParams.topMargin > 0) {
            t_leftPenParams.topMargin = (int) (t_leftPenParams.topMargin * dragOffsetX);
            t_leftPenParams.leftMargin = (int) (t_leftPenParams.leftMargin * dragStartX);
        }
        binding.bottomPenLayout.setLayoutParams(else_hasSetRotationParams);
        binding.leftPenLayout.setLayoutParams(t_leftPenParams);
        RelativeLayout.LayoutParams rightPenParams = (RelativeLayout.LayoutParams) binding.rightPenLayout.getLayoutParams();
        rightPenParams.topMargin = (int) (rightPenParams.topMargin * dragScale);
        rightPenParams.leftMargin = (int) (rightPenParams.leftMargin * dragStartY);
        binding.rightPenLayout.setLayoutParams(rightPenParams);

        binding.menuLayout.setVisibility(View.VISIBLE);

        // Role -1 never gets the top bar back.
        if (TKRoomManager.getInstance().getMySelf().role != -1)
            binding.topBar.setVisibility(View.VISIBLE);

        // After class begins, the buttons follow isControlEnabled, and only role 0 gets the
        // teacher menu button. Before class, with control disabled, both stay INVISIBLE as
        // applyFullScreenLayout left them.
        if (RoomState.isClassBegin) {
            if (RoomState.isControlEnabled) {
                binding.sideMenuButton.setVisibility(View.VISIBLE);
                if (TKRoomManager.getInstance().getMySelf().role == 0) {
                    binding.teacherMenuButton.setVisibility(View.VISIBLE);
                } else {
                    binding.teacherMenuButton.setVisibility(View.INVISIBLE);
                }
            } else {
                binding.sideMenuButton.setVisibility(View.INVISIBLE);
                binding.teacherMenuButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (RoomState.isControlEnabled) {
                binding.teacherMenuButton.setVisibility(View.VISIBLE);
                binding.sideMenuButton.setVisibility(View.VISIBLE);
            }
        }

        // Publishing is only retried before class begins.
        if (!RoomState.isClassBegin) {
            publishSelfIfNeeded();
        }

        // Users are refreshed only once this client has a non-empty peerId.
        if (TKRoomManager.getInstance().getMySelf() != null
                && !TextUtils.isEmpty(TKRoomManager.getInstance().getMySelf().peerId)) {
            refreshAllUsers();
        }

        WhiteBoradConfig.getsInstance().sendJSPageFullScreen(fullScreen);
        WhiteBoradConfig.getsInstance().setPaintFaceShareFullScreen(fullScreen);

        refreshPanelState();
    }

    public static void layoutStudentView(OneToOneActivity activity, VideoItemHolder vh, int halfWidth, int h) {
        activity.resizeUserView(vh, halfWidth, h);
    }


    /**
     * An empty peerId or an unknown user is ignored. Role 0 updates the teacher view and role 2
     * the student view. Other roles get audio without a view update.
     */
    private void playUserAudio(String peerId) {
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        RoomUser fromUser = TKRoomManager.getInstance().getUser(peerId);
        if (fromUser == null) {
            return;
        }
        TKRoomManager.getInstance().playAudio(fromUser.peerId);
        if (fromUser.role == 0) {
            showUserVideo(fromUser, teacherVideoHolder);
        } else if (fromUser.role == 2) {
            showUserVideo(fromUser, studentVideoHolder);
        }
    }

    private void layoutFaceShare(int studentWidth, int studentHeight, boolean on_right, boolean checkFullScreen) {
        // The board and share area lose scaleValue on each side of the given width. The height is
        // used as given.
        int shareWidth = studentWidth - scaleValue * 2;
        int shareHeight = studentHeight;
        binding.whiteboardContainer.setVisibility(View.VISIBLE);
        if (hasPendingAction) {
            RelativeLayout.LayoutParams wbParams = (RelativeLayout.LayoutParams) binding.whiteboardContainer.getLayoutParams();
            // In full screen the board spans the last window width minus the two side toolbars on
            // special devices, at full screen height.
            wbParams.width = lastWindowWidth - (isSpecialDevice ? toolbarWidth * 2 : 0);
            wbParams.height = screenHeight;
            binding.whiteboardContainer.setLayoutParams(wbParams);
            if (pptFragment != null && WBSession.isPageFinish) {
                WhiteBoradConfig.getsInstance().SetTransmitWindowSize(wbParams.width,
                        wbParams.height);
                int currentWidth = wbParams.width;
                int currentHeight = wbParams.height;
                // Fit the shared area to the aspect ratio picked by scaleMode inside the
                // full-screen area. Multiplying before dividing keeps precision: with height 1080,
                // 4:3 gives 1440. If lastWindowWidth is 1280, the width is capped to 1280 and the
                // height becomes 960. The cap is lastWindowWidth, not the toolbar-reduced
                // wbParams.width.
                if (scaleMode == 0) {
                    currentWidth = currentHeight * 4 / 3;
                    if (currentWidth > lastWindowWidth) {
                        currentWidth = lastWindowWidth;
                        currentHeight = currentWidth * 3 / 4;
                    }
                } else if (scaleMode == 1) {
                    currentWidth = currentHeight * 16 / 9;
                    if (currentWidth > lastWindowWidth) {
                        currentWidth = lastWindowWidth;
                        currentHeight = currentWidth * 9 / 16;
                    }
                } else if (scaleMode == 2) {
                    currentWidth = lastWindowWidth;
                    if (customRatio * currentHeight > currentWidth) {
                        currentHeight = (int) (currentWidth / customRatio);
                    } else {
                        currentWidth = (int) (customRatio * currentHeight);
                    }
                }
                // The tag stores the fitted size as "width_height", e.g. "1280_960".
                binding.faceShareLayout.setTag(currentWidth + "_" + currentHeight);
                WhiteBoradConfig.getsInstance().SetFaceShareSize(currentWidth, currentHeight);
                WhiteBoradConfig.getsInstance().setPaintFaceShareFullScreen(hasPendingAction);
            }

        } else {

            RelativeLayout.LayoutParams wbParams =
                    (RelativeLayout.LayoutParams) binding.whiteboardContainer.getLayoutParams();
            wbParams.width = shareWidth;
            wbParams.height = shareHeight;

            RelativeLayout.LayoutParams rightParams =
                    (RelativeLayout.LayoutParams) binding.menuLayout.getLayoutParams();
            // RelativeLayout keeps earlier rules, so the old side alignment is cleared before the
            // opposite one is added.
            clearAlignmentRules(wbParams);
            clearAlignmentRules(rightParams);
            wbParams.setMargins(scaleValue, scaleValue, scaleValue, scaleValue);

            // on_right puts the menu on the right and the whiteboard on the left. Either way, the
            // side next to the screen edge also reserves toolbarWidth on special devices.
            if (on_right) {
                rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rightParams.leftMargin = 0;
                rightParams.rightMargin = 0 + (isSpecialDevice ? toolbarWidth : 0);
                wbParams.leftMargin = scaleValue + (isSpecialDevice ? toolbarWidth : 0);
                wbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                rightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rightParams.leftMargin = 0 + (isSpecialDevice ? toolbarWidth : 0);
                rightParams.rightMargin = 0;
                wbParams.leftMargin = 0;
                wbParams.rightMargin = scaleValue + (isSpecialDevice ? toolbarWidth : 0);
                wbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            binding.menuLayout.setLayoutParams(rightParams);
            binding.whiteboardContainer.setLayoutParams(wbParams);

            RelativeLayout.LayoutParams shareParams = (RelativeLayout.LayoutParams) binding.faceShareLayout.getLayoutParams();
            shareParams.width = shareWidth;
            shareParams.height = shareHeight;
            binding.faceShareLayout.setLayoutParams(shareParams);
            // Unlike the full-screen branch, this pushes the size whenever pptFragment exists,
            // without waiting for WBSession.isPageFinish.
            if (pptFragment != null) {
                WhiteBoradConfig
                        .getsInstance()
                        .SetTransmitWindowSize(shareWidth, shareHeight);

                int currentWidth = shareWidth;
                int currentHeight = shareHeight;
                if (scaleMode == 0) {
                    currentWidth = currentHeight * 4 / 3;
                    if (currentWidth > shareWidth) {
                        currentWidth = shareWidth;
                        currentHeight = currentWidth * 3 / 4;
                    }
                } else if (scaleMode == 1) {
                    currentWidth = currentHeight * 16 / 9;
                    if (currentWidth > shareWidth) {
                        currentWidth = shareWidth;
                        currentHeight = currentWidth * 9 / 16;
                    }
                } else if (scaleMode == 2) {
                    currentWidth = shareWidth;
                    if (customRatio * currentHeight > currentWidth) {
                        currentHeight = (int) (currentWidth / customRatio);
                    } else {
                        currentWidth = (int) (customRatio * currentHeight);
                    }
                }
                binding.faceShareLayout.setTag(currentWidth + "_" + currentHeight);
                WhiteBoradConfig.getsInstance().SetFaceShareSize(currentWidth, currentHeight);
            }
            // 居中
            int remainWidth = wbParams.width + studentLayoutParams.width + 10;
            if (remainWidth >= screenWidth) {
                centerOffset = 0;
            } else {
                if (isSpecialDevice) {
                    centerOffset = (screenWidth - (wbParams.width + studentLayoutParams.width + 10)
                            - NotchUtils.getNotchSize(this)[1]) / 2;
                } else {
                    centerOffset = (screenWidth - (wbParams.width + studentLayoutParams.width + 10)) / 2;
                }
            }
            if (chatPanel != null) {

                chatPanel.setContainerSize(wbParams.width, wbParams.height);
                chatPanel.setFullScreen(hasPendingAction, checkFullScreen);
                chatPanel.attachTo(binding.whiteboardContainer);
            }
            if (bottomToolbar != null) {
                bottomToolbar.resize(wbParams.width, wbParams.height);
                // Record the right pen bar's measured size after the toolbar resize.
                dragStartX2 = binding.rightPenLayout.getMeasuredWidth();
                dragHeight = binding.rightPenLayout.getMeasuredHeight();
            }

            // 画笔工具栏仍贴底时，改为用边距定位在白板底部居中
            if (((RelativeLayout.LayoutParams) binding.bottomPenLayout.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) == -1) {
                RelativeLayout.LayoutParams rightPenParams = (RelativeLayout.LayoutParams) binding.leftPenLayout.getLayoutParams();
                binding.bottomPenLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams penParams = (RelativeLayout.LayoutParams) binding.bottomPenLayout.getLayoutParams();
                        if (penParams.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) == -1) {
                            // This centres the pen bar on the whiteboard and lifts it 3 ×
                            // scaleValue above the bottom. A 1400×800 board, a 600×60 bar and
                            // scaleValue 10 give leftMargin 400 and topMargin 710. Removing the
                            // rules makes the margins take effect, and it also means this
                            // conversion happens only once.
                            penParams.leftMargin = (wbParams.width - binding.bottomPenLayout.getMeasuredWidth()) / 2;
                            penParams.topMargin = wbParams.height - binding.bottomPenLayout.getMeasuredHeight() - scaleValue * 3;
                            penParams.rightMargin = 0;
                            penParams.bottomMargin = 0;
                            penParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            penParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                            binding.bottomPenLayout.setLayoutParams(penParams);
                        }
                    }
                });
            }
        }
    }

    /**
     * A call with 0 clears the horizontal offset.
     */
    public static void applyCenterOffset(OneToOneActivity activity, int width) {
        activity.setWidgetMargin(width);
    }

    public int irregularCount = 0;
    private ScreenPresenter screenShareFragment;
    private CountdownPopup endCountdownPopup;
    private int currentLayoutMode;

    private void refreshAllUsers() {
        for (int i = 0; i < RoomState.userList.size(); i++) {
            RoomUser roomUser = RoomState.userList.get(i);
            // A null entry returns from the whole method, so any users after it in RoomState.userList
            // are not refreshed on this pass.
            if (roomUser == null) return;
            // While the user list is locked, the video tiles keep their current state, but
            // handleUserPublish still runs for every user.
            if (!RoomState.userListLocked) {
                if (roomUser.role == 0) {
                    showUserVideo(roomUser, teacherVideoHolder);
                } else if (roomUser.role == 2) {
                    showUserVideo(roomUser, studentVideoHolder);
                }
            }
            handleUserPublish(roomUser);
        }
    }


    private void exitRoom() {
        TKRoomManager.getInstance().leaveRoom();
    }

    /**
     * Static accessors give other classes access to private members of this activity.
     */
    public static void accessResizeVideoArea(OneToOneActivity activity, int width, int height) {
        activity.layoutBottomView(width, height);
    }

    public static void accessBindUserViewClicks(OneToOneActivity activity, VideoItemHolder holder, int width) {
        activity.bindUserViewClicks(holder, width);
    }

    public static void accessLayoutVideoItem(OneToOneActivity activity, VideoItemHolder holder, int width, int height) {
        activity.resizeUserView(holder, width, height);
    }

    public static void accessRestoreLayout(OneToOneActivity activity, boolean value) {
        activity.restoreLayout(value);
    }

    public static boolean accessHasPageFlip(OneToOneActivity activity) {
        return activity.hasPageFlip;
    }

    /**
     * Returns the value just stored, so a caller can assign and test in one expression.
     */
    public static boolean accessSetHasPageFlip(OneToOneActivity activity, boolean hasPageFlip) {
        activity.hasPageFlip = hasPageFlip;
        return hasPageFlip;
    }

    private void stopAllPlayback(boolean preserveChatHistory) {
        DensityUtils.hideKeyboard(this, binding.topBar);
        // At most one source is unplayed here, in the order screen, then media, then file. The
        // container is hidden in every case.
        if (binding.shareContainer.getVisibility() == View.VISIBLE) {
            if (screenShareFragment != null) {
                TKRoomManager.getInstance().unPlayScreen(screenShareFragment.getPeerId());
                removeScreenFragment();
            } else if (mediaShareFragment != null) {
                TKRoomManager.getInstance().unPlayMedia(mediaShareFragment.getPeerId());
                removeMediaFragment();
            } else if (fileShareFragment != null) {
                TKRoomManager.getInstance().unPlayFile(fileShareFragment.getPeerId());
                removeFileFragment();
            }
            binding.shareContainer.setVisibility(View.GONE);
        }

        if (binding.shareLayout.getVisibility() == View.VISIBLE) {
            TKRoomManager.getInstance().stopShareMedia();
            binding.shareIcon.setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the share layout's space in the parent.
            binding.shareLayout.setVisibility(View.INVISIBLE);
        }
        releaseResources();
        updateRoleControls(true);
        if (hasPendingAction) {
            restoreLayout(false);
        }
        // Unpublished video is hidden unless the feature flag keeps video after class.
        if (!FeatureFlags.isVideoKeptAfterClass()) {
            hideUnpublishedVideo();
        }
        // Chat history is cleared only for a role 0 user, and only when the caller did not ask to
        // keep it.
        if (TKRoomManager.getInstance().getMySelf().role == 0 && !preserveChatHistory) {
            ChatListener.getInstance().clearHistory();
        }
        RoomSettings.getInstance().clear();
        // Roles other than 2 and 4 are re-added to RoomSettings right after the clear and always
        // get drawing. Roles 2 and 4 follow their canDraw flag.
        if (TKRoomManager.getInstance().getMySelf().role != 2 && TKRoomManager.getInstance().getMySelf().role != 4) {
            RoomSettings.getInstance().addUser(TKRoomManager.getInstance().getMySelf());
            drawController.setDrawEnabled(true);
        } else {
            if (TKRoomManager.getInstance().getMySelf().canDraw) {
                drawController.setDrawEnabled(true);
            } else {
                drawController.setDrawEnabled(false);
            }
        }
        // Nulling the timer after cancel lets a later null check treat it as stopped.
        if (preClassTimer != null) {
            preClassTimer.cancel();
            preClassTimer = null;
        }
    }


    private void hideVideoViews() {
        // INVISIBLE keeps both tiles' layout space. Clearing the overlay flag drops their surfaces
        // out of the media-overlay layer.
        teacherVideoHolder.videoRenderer.setZOrderMediaOverlay(false);
        teacherVideoHolder.videoRenderer.setVisibility(View.INVISIBLE);
        studentVideoHolder.videoRenderer.setZOrderMediaOverlay(false);
        studentVideoHolder.videoRenderer.setVisibility(View.INVISIBLE);
    }


    private void resetRoomState() {
        ChatPrefs.removePref(this, "disablechat");
        ChatPrefs.removePref(this, "disablechatkey");
        // Step 0 and a "time" of 0 reset the stored progress. commit() writes synchronously before
        // the role check below.
        saveStep(0);
        SharedPreferences spf = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putLong("time", 0);
        editor.commit();
        // A role -1 user finishes immediately. The delayed list clear, control changes and clock
        // reset below never run for that user.
        if (TKRoomManager.getInstance().getMySelf().role == -1) {
            finish();
            return;
        } else {
            updateRoleControls(false);
            if (TKRoomManager.getInstance().getMySelf().role == 2) {
                binding.classStateText.setText(R.string.tk_no_class_state);
            }

            binding.raiseHandText.setText(R.string.raise);
        }
        // The message list is cleared 250 ms later, on the looper of the thread that calls this
        // method, and only when the room is not kept after class.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!FeatureFlags.isRoomKeptAfterClass()) {
                    RoomState.chatMessages.clear();
                    getAudioHelper(OneToOneActivity.this).notifyDataSetChanged();
                }
            }
        }, 250);
        drawController.setDrawEnabled(false);
        // The popup is dismissed only while it is showing.
        if (firstPopup != null) {
            if (firstPopup.isShowing()) {
                firstPopup.dismiss();
            }
        }
        // The class button stops taking clicks and focus once the room state is reset.
        binding.classBeginText.setClickable(false);
        binding.classBeginText.setFocusable(false);
        // When the room is not kept after class, this leaves the room and ends the screen. The
        // clock text is still reset to 00 afterwards.
        if (!FeatureFlags.isRoomKeptAfterClass()) {
            exitHelper.release(this);
            TKRoomManager.getInstance().leaveRoom();
            finishToEndClass();
        }
        binding.hourText.setText("00");
        binding.minuteText.setText("00");
        binding.secondText.setText("00");
    }


    /**
     * 通知界面刷新
     **/
    private void refreshUser(RoomUser userId) {
        // A null user is ignored. Roles other than 0 and 2 get no view update but still go through
        // handleUserPublish.
        if (userId == null) return;
        if (userId.role == 0) {
            showUserVideo(userId, teacherVideoHolder);
        } else if (userId.role == 2) {
            showUserVideo(userId, studentVideoHolder);
        }
        handleUserPublish(userId);
    }

    private void layoutVideoWindows() {
        // Whichever holder is currently wider keeps the large role and is set to the full
        // lastWidth x alternateHeight. The other holder shrinks to the reduced size.
        if (teacherLayoutParams.width > studentLayoutParams.width) {//老师是大画面
            // The smaller window adds a third of the space left after 2*scaleValue, plus 20dp.
            // With scaleValue 30 and lastWidth 600, that is 60 + 540/3 = 240 px plus 20dp. With
            // alternateHeight 450, the height is 60 + 390/3 = 190. Integer division drops any
            // remainder.
            teacherLayoutParams.width = 2 * scaleValue + (lastWidth - 2 * scaleValue) / 3 + ScreenUtils.dpToPx(20);
            teacherLayoutParams.height = 2 * scaleValue + (alternateHeight - 2 * scaleValue) / 3;
            teacherVideoHolder.itemView.setLayoutParams(teacherLayoutParams);

            studentLayoutParams.width = lastWidth;
            studentLayoutParams.height = alternateHeight;
            studentVideoHolder.itemView.setTranslationX(0);
            studentVideoHolder.itemView.setLayoutParams(studentLayoutParams);

        } else {
            teacherLayoutParams.width = lastWidth;
            teacherLayoutParams.height = alternateHeight;
            teacherVideoHolder.itemView.setTranslationX(0);
            teacherVideoHolder.itemView.setLayoutParams(teacherLayoutParams);

            studentLayoutParams.width = 2 * scaleValue + (lastWidth - 2 * scaleValue) / 3 + ScreenUtils.dpToPx(20);
            studentLayoutParams.height = 2 * scaleValue + (alternateHeight - 2 * scaleValue) / 3;
            studentVideoHolder.itemView.setLayoutParams(studentLayoutParams);

        }
        // The views are re-added so the large window goes in first and the small one last. The
        // small window then draws above it inside menuLayout.
        binding.menuLayout.removeAllViews();
        if (teacherLayoutParams.width > studentLayoutParams.width) {//老师是大画面
            studentVideoHolder.retractLayout.setVisibility(View.INVISIBLE);
            studentVideoHolder.rightRetractLayout.setVisibility(View.GONE);
            studentVideoHolder.closeIcon.setVisibility(View.VISIBLE);
            teacherVideoHolder.retractLayout.setVisibility(View.GONE);
            teacherVideoHolder.rightRetractLayout.setVisibility(View.GONE);
            teacherVideoHolder.closeIcon.setVisibility(View.INVISIBLE);

            bindUserViewClicks(studentVideoHolder, studentLayoutParams.width);
            //设置zorder
            teacherVideoHolder.videoRenderer.setZOrderMediaOverlay(false);
            // Only the small window's surface is a media overlay, so its video renders above the
            // large one's.
            studentVideoHolder.videoRenderer.setZOrderMediaOverlay(true);

            binding.menuLayout.addView(teacherVideoHolder.itemView);
            binding.menuLayout.addView(studentVideoHolder.itemView);

        } else {
            teacherVideoHolder.retractLayout.setVisibility(View.INVISIBLE);
            teacherVideoHolder.closeIcon.setVisibility(View.VISIBLE);
            teacherVideoHolder.rightRetractLayout.setVisibility(View.GONE);

            studentVideoHolder.rightRetractLayout.setVisibility(View.GONE);
            studentVideoHolder.retractLayout.setVisibility(View.GONE);
            studentVideoHolder.closeIcon.setVisibility(View.GONE);

            bindUserViewClicks(teacherVideoHolder, teacherLayoutParams.width);
            //设置zorder
            teacherVideoHolder.videoRenderer.setZOrderMediaOverlay(true);
            studentVideoHolder.videoRenderer.setZOrderMediaOverlay(false);

            binding.menuLayout.addView(studentVideoHolder.itemView);
            binding.menuLayout.addView(teacherVideoHolder.itemView);
        }
        swapVideoPositions2();
        resizeUserPanel(teacherVideoHolder, teacherLayoutParams.width, teacherLayoutParams.height);
        resizeUserPanel(studentVideoHolder, studentLayoutParams.width, studentLayoutParams.height);

        resizeUserView(studentVideoHolder, studentLayoutParams.width, studentLayoutParams.height);
    }

    private void initSlideListeners() {
        // The chat list and the chat input share the same gestures. A tap opens the input dialog,
        // and a slide logs the event, collapses chat and opens the input.
        binding.chatList.setOnSlideListener(new ChlistView.SlideListener() {
            @Override
            public void onSlideLeft() {
                OneToOneActivity.this.showChatInputDialog();
            }

            @Override
            public void onSlideRight() {
                UserActionTracker.reportUserAction("android_menu_005");
                collapseChat(OneToOneActivity.this);
                openChatInput(OneToOneActivity.this);
            }
        });
        binding.chatInputText.setOnSlideListener(new ChatInputTextView.SlideListener() {
            @Override
            public void onSlideLeft() {
                OneToOneActivity.this.showChatInputDialog();
            }

            @Override
            public void onSlideRight() {
                UserActionTracker.reportUserAction("android_menu_005");
                collapseChat(OneToOneActivity.this);
                openChatInput(OneToOneActivity.this);
            }
        });
    }

    private void showGuidePopup() {
        // Role 4 never sees the guide popup. An existing popup is reused and is not shown twice.
        if (TKRoomManager.getInstance().getMySelf().role == 4) {
            return;
        }
        if (FeatureFlags.isFullScreenEnabled()) {
            if (messageView != null) {
                if (messageView.isShowing()) {
                    return;
                }
                messageView.showAt(rootView);
            } else {
                messageView = new GuideChatPopup(this, 0);
                messageView.showAt(rootView);
            }
        }
    }

    private void disableAllChat(long chatTime, boolean deliverToAll) {
        app.model.RoomInfo infoMessage = new app.model.RoomInfo();
        infoMessage.setMuted(true);
        infoMessage.setTimestamp(System.currentTimeMillis());
        infoMessage.setTitle(getString(R.string.chat_prompt_yes));
        infoMessage.setVisible(false);
        infoMessage.setCount(1);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date date;
        // chatTime is used only when RoomInfo.startTime is non-empty. Otherwise the current time
        // is shown. "HH:mm" formats in the device's default time zone.
        if (StringUtils.isEmpty(RoomInfo.startTime)) {
            date = new Date(System.currentTimeMillis());
        } else {
            date = new Date(chatTime);
        }
        infoMessage.setUrl(formatter.format(date));
        if (roomPopupManager != null) {
            roomPopupManager.close();
            roomPopupManager.clearInput();
        }
        // This sets "disablechat" to true. A role 0 user marks every
        // other student unless deliverToAll is set. Role 1 changes no per-user flags.
        if (TKRoomManager.getInstance().getMySelf().role == 0 ||
                TKRoomManager.getInstance().getMySelf().role == 1) {
            ArrayList<RoomUser> studentList = RoomState.studentList;
            if (TKRoomManager.getInstance().getMySelf().role == 0 && studentList != null && studentList.size() > 0) {
                if (!deliverToAll) {
                    for (int i = 0; i < RoomState.studentList.size(); i++) {
                        if (RoomState.studentList.get(i).peerId != TKRoomManager.getInstance().getMySelf().peerId) {
                            RoomState.studentList.get(i).properties.put("disablechat", true);
                        }
                    }
                }
            }
        } else {
            binding.chatInputText.setText(getString(R.string.popup_title_chat));
            StringListStore.allChatDisabled = true;
            // Only the targeted case persists the flag through saveStep(1) and ChatPrefs. The
            // deliverToAll case only updates the in-memory property.
            if (!deliverToAll) {
                StringListStore.allChatDisabled = true;
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", true);
                saveStep(1);
                ChatPrefs.putBooleanPref(this, "disablechat", true);
            } else {
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", true);
                StringListStore.allChatDisabled = true;
            }
        }
        showSystemMessage(getString(R.string.chat_prompt_yes));
        chatAdapter.notifyDataSetChanged();
        binding.chatSendButton.setSelected(true);
    }

    /**
     * Reverses the flags set by disableAllChat: "disablechat" becomes false, the pref is removed, and
     * step 2 is saved.
     */
    private void enableAllChat(long chatTime) {
        app.model.RoomInfo infoMessage = new app.model.RoomInfo();
        infoMessage.setMuted(true);
        infoMessage.setTimestamp(System.currentTimeMillis());
        infoMessage.setTitle(getString(R.string.chat_prompt_no));
        infoMessage.setVisible(false);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date date;
        if (StringUtils.isEmpty(RoomInfo.startTime)) {
            date = new Date(System.currentTimeMillis());
        } else {
            date = new Date(chatTime);
        }
        infoMessage.setUrl(formatter.format(date));
        showSystemMessage(getString(R.string.chat_prompt_no));
        chatAdapter.notifyDataSetChanged();
        StringListStore.allChatDisabled = false;
        binding.chatInputText.setText(getString(R.string.say_something));
        binding.chatSendButton.setSelected(false);
        ChatPrefs.removePref(this, "disablechat");
        saveStep(2);
        // Role 2 clears its own flag. Role 0 clears the flag of every student except itself. Other
        // roles change no user properties.
        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            TKRoomManager.getInstance().getMySelf().properties.put("disablechat", false);
        } else if (TKRoomManager.getInstance().getMySelf().role == 0) {
            if (RoomState.studentList != null && RoomState.studentList.size() > 0) {
                for (int i = 0; i < RoomState.studentList.size(); i++) {
                    if (RoomState.studentList.get(i).peerId != TKRoomManager.getInstance().getMySelf().peerId) {
                        RoomState.studentList.get(i).properties.put("disablechat", false);
                    }
                }
            }
        }
    }

    /**
     * Only String payloads are parsed. Non-String input or malformed JSON is ignored.
     */
    private void handleFullScreenMessage(Object message) {
        JSONObject jsonObject = null;
        if (message instanceof String) {
            String json = (String) message;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject == null) return;
        // optString returns "" for a missing key, so the equals checks below cannot hit null.
        String fullScreenType = jsonObject.optString("fullScreenType");
        if (fullScreenType.equals("courseware_file") || fullScreenType.equals("stream_media")) {
            if (FeatureFlags.isFullScreenEnabled()) {
                binding.fullScreenView.setVisibility(View.VISIBLE);
            }
            // The layout is restored before the active source is re-shown. Video takes precedence
            // over audio, and the drawing controller is stopped only when neither exists.
            restoreLayout(false);
            if (mediaShareFragment != null) {
                mediaShareFragment.reset();
                // Role 4 users never get the video toolbar back.
                if (TKRoomManager.getInstance().getMySelf().role != 4) {
                    binding.videoToolbar.setVisibility(View.VISIBLE);
                }
                binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
                mediaShareFragment.updateLayout(binding.shareContainer.getLayoutParams(), false);
            } else if (fileShareFragment != null) {
                if (TKRoomManager.getInstance().getMySelf().role != 4) {
                    binding.videoToolbar.setVisibility(View.VISIBLE);
                }
                binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
                fileShareFragment.reset();
            } else {
                drawController.reset();
                DragViewHelper.getInstance().resetPosition();
                RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, false);
            }
        }
    }

    private void showChatPanel() {
        // Returning early when the list is already visible keeps the show animations from
        // replaying.
        if (binding.chatList.getVisibility() == View.VISIBLE)
            return;
        binding.chatList.setVisibility(View.VISIBLE);
        binding.chatList.setEnabled(true);
        binding.chatButton.setVisibility(View.GONE);
        // Input and send visibility depend on role. Roles not listed here leave both controls as
        // they were.
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            binding.chatInputText.setVisibility(View.VISIBLE);
            binding.chatSendButton.setVisibility(View.VISIBLE);
        } else if (TKRoomManager.getInstance().getMySelf().role == 2) {
            binding.chatInputText.setVisibility(View.VISIBLE);
            binding.chatSendButton.setVisibility(View.GONE);
        } else if (TKRoomManager.getInstance().getMySelf().role == 4) {
            binding.chatInputText.setVisibility(View.INVISIBLE);
            binding.chatSendButton.setVisibility(View.GONE);
        } else if (TKRoomManager.getInstance().getMySelf().role == -1) {
            binding.chatInputText.setVisibility(View.VISIBLE);
            binding.chatSendButton.setVisibility(View.GONE);
        }
        // This always holds here because the list was made visible above, so the list animation
        // always plays.
        if (binding.chatList.getVisibility() == View.VISIBLE) {
            binding.chatList.startAnimation((AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.tk_chatpopshow_anim));
        }
        if (binding.chatInputText.getVisibility() == View.VISIBLE) {
            binding.chatInputText.startAnimation((AnimationSet) AnimationUtils.loadAnimation(this, R.anim.tk_chat_button_show_anim));
        }
        if (binding.chatSendButton.getVisibility() == View.VISIBLE) {
            binding.chatSendButton.startAnimation((AnimationSet) AnimationUtils.loadAnimation(this, R.anim.tk_chat_button_show_anim));
        }
    }

    private void showChatInputDialog() {
        onClick(binding.chatInputText);
    }

    public static void collapseChat(OneToOneActivity activity) {
        activity.binding.chatList.setVisibility(View.GONE);
        activity.binding.chatInputText.setVisibility(View.GONE);
        activity.binding.chatSendButton.setVisibility(View.GONE);
        activity.binding.chatButton.setVisibility(View.VISIBLE);
    }

    public static void openChatInput(OneToOneActivity activity) {
        activity.showChatInputDialog();
    }

    private void stopUserAudio(String peerId) {
        // An empty or unknown peerId returns before unPlayAudio is called.
        if (TextUtils.isEmpty(peerId)) return;
        RoomUser roomUser = TKRoomManager.getInstance().getUser(peerId);
        if (roomUser == null) return;
        TKRoomManager.getInstance().unPlayAudio(peerId);
        if (roomUser.role == 0) {
            showUserVideo(roomUser, teacherVideoHolder);
        } else if (roomUser.role == 2) {
            showUserVideo(roomUser, studentVideoHolder);
        }
    }
	private RoomUser roomUser;
	private Animation animation;
	private AllActionPopup actionPopup;
	private PageFlipController toolbarHelper;
	private Fragment faceShareFragment;
	private int viewState;
	private TextSprite floatView;
	private GuideStudentOneToOne studentGuide;

	private void initViews() {
		if (binding.videoBack != null) {
			ImageLoader.getInstance().loadImage(getApplicationContext(), binding.videoBack);
		}
		// Reset to false first so that only a student allowed to turn pages ends up with the flag
		// set below.
		RoomFlags.roomFlag = false;
		// If EGL setup throws, initialization continues without it. The message is toasted only
		// when that flag is set, otherwise the failure is silent.
		try {
			binding.dShare.init(EglBase.create().getEglBaseContext(), null);
		} catch (RuntimeException e) {
			if ((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				ToastUtil.show(this, e.getMessage(), Toast.LENGTH_LONG);
			}
		}
		binding.dShare.setZOrderOnTop(true);
		binding.dShare.setZOrderMediaOverlay(true);

		binding.webLayout.setPadding(scaleWidthLevel, scaleWidthLevel,
				scaleWidthLevel, scaleWidthLevel);

		// Both whiteboard containers get a size scaled from screen height: 12 units on large
		// screens and 10 otherwise.
		VideoViewFactory.getInstance().applyScaledValue(binding.wbLayout,
				ScreenScale.getScaleValueByHeight(DialogUtils.isLargeScreen(this) ? 12 : 10));
		VideoViewFactory.getInstance().applyScaledValue(binding.whiteboardFrame,
				ScreenScale.getScaleValueByHeight(DialogUtils.isLargeScreen(this) ? 12 : 10));
		binding.wbLayout
				.setBackgroundResource(DialogUtils.isLargeScreen(this) ? R.drawable.shape_wb_bg
						: R.drawable.shape_wb_phone_bg);
		
		if(!FeatureFlags.isToolViewEnabled()){
			binding.toolView.setVisibility(View.GONE);
		}

		// 设置声音
		binding.volumeLayout.setPadding(ScreenUtils.dpToPx(10),
				0,
				ScreenUtils.dpToPx(10), 0);
		// With mediaVolume at its default of 0.5, the bar starts at progress 50.
		binding.mediaVoiceSeekBar.setProgress((int) (mediaVolume * 100));
		binding.mediaVoiceSeekBar.setPadding(ScreenUtils.dpToPx(10),
				0,
				ScreenUtils.dpToPx(10), 0);
		// Any failure in loading the GIF is only logged, so the remaining setup still runs.
		try {
			Glide.with(this).asGif().load(R.drawable.tk_play_mp3_gif)
					.into(binding.mp3GifView);
			mediaGif.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For a student, the option view follows the feature flag, and the photo popup is
		// dismissed whenever the option is disabled.
		if (TKRoomManager.getInstance().getMySelf().role == 2) {
			if (FeatureFlags.isStudentOptionEnabled()) {
				binding.studentOptionView.setVisibility(View.VISIBLE);
			} else {
				binding.studentOptionView.setVisibility(View.GONE);
				PhotoControlPopup.getInstance().dismiss();
			}
		}


		chatPopupManager = new MemberListPopup(this, RoomState.userList, false);
		chatPopupManager.setCallback(this);


		roomPopupManager = new ChatInputListener(this, RoomState.chatMessages);
		roomPopupManager.setTextListener(new ChatInputListener.TextListener() {
			@Override
			public void onTextChanged(final String message) {
				StringUtils.isEmpty(message);
			}
		});

		actionPopup = new AllActionPopup(this, this);

		/** 送奖杯啊 ***/
		if (GiftManager.getInstance().getGiftMode() == 1
				&& GiftManager.getInstance().getGiftCount() > 0) {
			Map<String, RoomUser> userMap = new HashMap<>();
			userMap.put(TKRoomManager.getInstance().getMySelf().peerId,
					TKRoomManager.getInstance().getMySelf());
			TKRoomManager.getInstance().getMySelf().properties.put("giftnumber",
					GiftManager.getInstance().getGiftCount());
			TKRoomManager.getInstance().changeUserProperty(
					TKRoomManager.getInstance().getMySelf().peerId,
					"__allExceptSender", "giftnumber",
					GiftManager.getInstance().getGiftCount());
			PageState.getInstance().grantGift(userMap, null, this);
		}
		exitHelper = new ShareWindowHelper(this);
		exitHelper.init();

		animation = AnimationUtils.loadAnimation(this, R.anim.tk_disk_aim);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);

		// 初始化聊天部分
		chatAdapter = new ChatListAdapter(RoomState.chatMessages,
				OneToOneActivity.this, binding.chatList);
		binding.chatList.setAdapter(chatAdapter);
		initSlideListeners();
		chatAdapter.setTranslateListener(new ChatListAdapter.TranslateListener() {
			@Override
			public void onTranslate(String text) {
				// The player is created on the first translate request, and only while
				// getTranslateOverlay returns null.
				if (OneToOneActivity.getTranslateOverlay(OneToOneActivity.this) == null) {
					OneToOneActivity activity = OneToOneActivity.this;
					OneToOneActivity.setTranslateOverlay(activity, new ImageOverlay(activity,
							(RelativeLayout) OneToOneActivity.getCameraPlaceholderView(activity)));
				}
				OneToOneActivity.getTranslateOverlay(OneToOneActivity.this).showImage(text);
			}
		});

		ToolsPopup.getInstance().attachActivity(this);

		ChatListener.getInstance().setup(this, 0);
		ChatListener.getInstance().attach(this);

		pptFragment = WhiteBoradConfig
				.getsInstance().CreateWhiteBorad(this);
		WhiteBoradConfig.getsInstance().setPlayBack(RoomState.isPlayback);
		WhiteBoradConfig.getsInstance().isLiuHaiping(isSpecialDevice);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// The isAdded checks keep a fragment from being placed into its container a second time if
		// setup runs again.
		if (!pptFragment.isAdded()) {
			transaction.add(R.id.wb_container, pptFragment);
			transaction.commit();
		}
		faceShareFragment = WhiteBoradConfig.getsInstance().CreateWhiteBoardView(
				scaleValue);
		transaction = manager.beginTransaction();
		if (!faceShareFragment.isAdded()) {
			transaction.add(R.id.wb_protogenesis, faceShareFragment);
			transaction.commit();
		}
		// Only this fragment type reports visibility changes back to the activity.
		if (faceShareFragment instanceof FaceShareFragment) {
			((FaceShareFragment) faceShareFragment).setFragmentUserVisibleHint(this);
		}
		ClassroomState.getInstance().setSpecialDevice(isSpecialDevice);
		ClassroomState.getInstance().attachTo(this, binding.wbLayout, this);
		ClassroomState.getInstance().reset();

		// Every role gets the helper, as the page-show and layout events read it; only a student
		// gets a page-turning mode.
		if (toolbarHelper == null) {
			toolbarHelper = new PageFlipController(this, binding, rootView);
		}
		if (TKRoomManager.getInstance().getMySelf().role == 2) {
			// Mode 2 hides page turning, 0 lets the student turn pages, and 1 shows the buttons
			// without that permission. The room flag follows modes 0 and 1.
			if (RoomControler.isHiddenPageFlipButton()) {
				// 翻页按钮隐藏
				toolbarHelper.setMode(2);
			} else {
				if (RoomControler.isStudentCanTurnPage()) {
					// 翻页按钮显示
					toolbarHelper.setMode(0);
					RoomFlags.roomFlag = true;
				} else {
					toolbarHelper.setMode(1);
					RoomFlags.roomFlag = false;
				}
			}
		}

		SettingPopup.getInstance().setListener(new SettingPopup.DismissListener() {
			@Override
			public void onDismiss() {
				// The settings toggle is unchecked only while it is visible, so a hidden button
				// keeps its state.
				if (OneToOneActivity.this.binding.settingsButton.getVisibility() == View.VISIBLE) {
					OneToOneActivity.this.binding.settingsButton.setChecked(false);
				}
			}
		});
	}
	private void stopSharingIfTeacher() {
		// Only a teacher (role 0) stops the shared media. Both views are null-checked because the
		// layout may omit them.
		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			TKRoomManager.getInstance().stopShareMedia();
			if (binding.shareMediaLayout != null) {
				binding.shareMediaLayout.setVisibility(View.INVISIBLE);
			}
			if (binding.shareMediaFrame != null) {
				binding.shareMediaFrame.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Only a String holding valid JSON is acted on. Other message types and malformed JSON return
	 * without any change.
	 */
	private void handleFullScreenMessage(long fromUserId, Object message, boolean remove) {
		JSONObject fullScreenRequest = null;
		if (message instanceof String) {
			try {
				fullScreenRequest = new JSONObject((String) message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (fullScreenRequest == null) {
			return;
		}
		String fullScreenType = fullScreenRequest.optString("fullScreenType");
		// Only these two full-screen types hide the tool view, and the layout changes only while
		// the class is running.
		if (fullScreenType.equals("courseware_file")
				|| fullScreenType
				.equals("stream_media")) {
			binding.toolView.setVisibility(View.GONE);
			if (RoomState.getInstance().isStarted()) {
				// The flag is read before releaseResources and stopMedia run, and that earlier
				// value decides whether a video is shown.
				boolean temp = FeatureFlags.isFullScreenVideoEnabled();
				releaseResources();
				drawController.hideControls();
				applyFullScreenLayout(true);
				if (mediaShareFragment != null) {
					mediaShareFragment.updateLayout(binding.videoContainer.getLayoutParams(), true);
				}
				if (temp){
					// A teacher sees the student's video full screen and everyone else sees the
					// teacher's. An empty holder label clears the full-screen view instead.
					if (TKRoomManager.getInstance().getMySelf().role == 0) {
						if (!TextUtils.isEmpty(studentVideoHolder.label)) {
							bindUserToPlayer( TKRoomManager.getInstance().getUser(studentVideoHolder.label));
						} else {
							RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, true);
						}
					} else {
						if (!TextUtils.isEmpty(teacherVideoHolder.label)) {
							bindUserToPlayer( TKRoomManager.getInstance().getUser(teacherVideoHolder.label));
						} else {
							RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, true);
						}
					}
				}
			}
		}
	}
	public static RoomUser getSpeakerUser(OneToOneActivity activity) {
		return activity.selectedUser;
	}

	/**
	 * 添加动画
	 */
	private void addFloatView(String music_url) {
		floatView = new TextSprite(0.3f, 0.6f, "", OneToOneActivity.this);
		binding.floatBackground.addFloatView(floatView);
	}
	private void switchToPlayback(boolean active) {
		audioOnlyRoom = true;
		actionPopup.onTeacherOverrideChanged(true);
		RoomState.isAudioRoom = active;
		CourseDialogFragment.getInstance().getOrCreateAdapter(this).reloadDocs();
		// Both video renderers are hidden and their placeholder icons shown, so neither slot shows
		// live video here.
		teacherVideoHolder.videoRenderer.setVisibility(View.INVISIBLE);
		teacherVideoHolder.videoBackIcon.setVisibility(View.VISIBLE);
		teacherVideoHolder.videoBackBgIcon.setVisibility(View.VISIBLE);
		studentVideoHolder.videoRenderer.setVisibility(View.INVISIBLE);
		studentVideoHolder.videoBackIcon.setVisibility(View.VISIBLE);
		studentVideoHolder.videoBackBgIcon.setVisibility(View.VISIBLE);
	}
	public static void refreshUserVideo(OneToOneActivity oneToOneActivity, VideoItemHolder videoItemHolder,long andrUid) {
		oneToOneActivity.restoreVideoHolder(videoItemHolder, andrUid);
	}

	/**
	 * Role 4 never sees a guide. A single "isGuide" preference suppresses both guides, and
	 * teachers and students then each have their own "seen" flag.
	 */
	private void showGuideIfNeeded(final int guideType) {
		if(TKRoomManager.getInstance().getMySelf().role == 4){
			return;
		}
		boolean hasGuided = getSharedPreferences("RoomNuberAndNick",
				MODE_PRIVATE).getBoolean("isGuide", false);
		if (hasGuided) {
			return;
		}
		boolean hasGuideTeacher = ChatPrefs.getBooleanPref(this, "isNewGuide", false);
		boolean hasGuideStudent = ChatPrefs.getBooleanPref(this, "isNewGuideStudent", false);
		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			if (!hasGuideTeacher) {
				// The 500 ms delay lets the title bar and tool views finish layout first. Before
				// layout, getLeft and getRight return 0 and the computed guide width would be
				// wrong.
				binding.teacherTools.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (binding.teacherTools.getVisibility() == View.VISIBLE
								&& OneToOneActivity.getGuideView(OneToOneActivity.this) == null) {
							Window mWindow = getWindow();
							// Guide width is the title bar width minus the right layout's left
							// edge and the left layout's right edge, plus toolbarWidth on special
							// devices. For example, a bar 1920 wide with right layout at 1500 and
							// left layout ending at 300 gives 120.
							int width = isSpecialDevice ? binding.titleBarLayout
									.getRight() - binding.titleBarLayout.getLeft() - binding.titleRightLayout.getLeft()
									- binding.titleLeftLayout.getRight()
									+ toolbarWidth : binding.titleBarLayout
									.getRight() - binding.titleBarLayout.getLeft() - binding.titleRightLayout.getLeft()
									- binding.titleLeftLayout.getRight();
							// A new guide is added only when none exists or the existing one is
							// not visible, so repeated calls do not stack guide views on the
							// window.
							if (OneToOneActivity.getGuideView(OneToOneActivity.this) == null ||
									OneToOneActivity.getGuideView(OneToOneActivity.this).getVisibility() != View.VISIBLE) {
								OneToOneActivity.setGuideView(OneToOneActivity.this, new GuideTeacherOneToOne(
										OneToOneActivity.this, width,
										isSpecialDevice, guideType, scaleValue, roomLayoutMode));
								mWindow.addContentView(OneToOneActivity.getGuideView(OneToOneActivity.this),
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT,
												ViewGroup.LayoutParams.MATCH_PARENT));
							}
							OneToOneActivity.getGuideView(OneToOneActivity.this)
									.setOnDissmissListener(
											new GuideTeacherOneToOne.OnDismissListener() {

												@Override
												public void onDismiss() {
													OneToOneActivity.refreshRoomState(OneToOneActivity.this);
												}
											});
						}
					}
				}, 500);
			}
		} else if (TKRoomManager.getInstance().getMySelf().role == 2 && !hasGuideStudent
				&& studentGuide == null) {
			binding.studentTools.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (binding.studentTools.getVisibility() == View.VISIBLE) {
						Window mWindow = getWindow();
						int width = 0;
						if(isSpecialDevice){
							// Width is the title bar width minus the right edge of the student
							// tools. For example, 1920 - 1600 gives 320.
							width = binding.titleBarLayout
									.getRight() - binding.titleBarLayout.getLeft()  -
									binding.studentTools.getRight();
						}else{
							width = binding.titleBarLayout
									.getRight() - binding.titleBarLayout.getLeft()  -
									binding.studentTools.getRight();
						}
						OneToOneActivity.setStudentGuide(OneToOneActivity.this, new GuideStudentOneToOne(
								OneToOneActivity.this, width, 0));
						mWindow.addContentView(OneToOneActivity.getStudentGuide(OneToOneActivity.this),
								new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
						OneToOneActivity.getStudentGuide(OneToOneActivity.this)
								.setOnDissmissListener(new GuideStudentOneToOne.OnDismissListener() {

									@Override
									public void onDismiss() {
										// Clearing the guide on dismiss matters because the
										// student branch only posts a new guide while studentGuide
										// is null.
										OneToOneActivity.setStudentGuide(OneToOneActivity.this, null);
										OneToOneActivity.refreshRoomState(OneToOneActivity.this);
									}
								});
					}
				}
			}, 500);
		}
	}

	/**
	 * 学生被动发布失败时提示原因
	 */
	private void handlePublishFailure(Object message) {
		Map map;
		if (message instanceof String) {
			try {
				map = DialogUtils.jsonToMap(new JSONObject((String) message));
			} catch (JSONException e) {
				e.printStackTrace();
				map = null;
			}
		} else {
			map = (Map) message;
		}
		// For a teacher, a passive publish failure is reported according to failuretype 1 to 5. A
		// missing type becomes -1 and shows nothing.
		String studentId = (String) map.get("studentId");
		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			RoomUser user = TKRoomManager.getInstance().getUser(studentId);
			if (user != null) {
				if (user.properties.containsKey("passivityPublish")) {
					int failureType = -1;
					if (user.properties.get("failuretype") != null) {
						failureType = (Integer) user.properties.get("failuretype");
					}
					switch (failureType) {
						case 1:
							ToastUtil.show(this, getString(R.string.udp_faild), Toast.LENGTH_LONG);
							break;
						case 2:
							ToastUtil.show(this, getString(R.string.publish_faild), Toast.LENGTH_LONG);
							break;
						case 3:
							ToastUtil.show(this, getString(R.string.member_overload), Toast.LENGTH_LONG);
							break;
						case 4:
							ToastUtil.show(this, user.nickName
									+ getResources().getString(R.string.select_back_hint), Toast.LENGTH_LONG);
							break;
						case 5:
							ToastUtil.show(this, getString(R.string.udp_break), Toast.LENGTH_LONG);
							break;
						default:
							break;
					}
				}
				// The flag is removed even when it was absent, so each failure is reported at most
				// once per property update.
				user.properties.remove("passivityPublish");
			}
		}
	}

	private void setupPlaceholderViews() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.menuLayout
				.getLayoutParams();
		// The menu layout is collapsed to 0 x 0. It only hosts the two video holders added below.
		params.width = 0;
		params.height = 0;
		binding.menuLayout.setLayoutParams(params);


		{
			teacherVideoHolder = new VideoItemHolder(OneToOneActivity.this);
			teacherVideoHolder.videoBackIcon
					.setImageResource(R.drawable.icon_zhanwei_teacher);
			// The teacher holder uses slot 0 and the student holder slot 2, and both start with
			// the same placeholder icon.
			showPlaceholder(0, teacherVideoHolder);
		}

		{
			studentVideoHolder = new VideoItemHolder(OneToOneActivity.this);
			studentVideoHolder.videoBackIcon
					.setImageResource(R.drawable.icon_zhanwei_teacher);
			showPlaceholder(2, studentVideoHolder);
		}

		binding.menuLayout.addView(teacherVideoHolder.itemView);
		binding.menuLayout.addView(studentVideoHolder.itemView);

	}

	private CourseDialogFragment courseFragment;

	private boolean backBarInflated;
	private GuideTeacherOneToOne teacherGuide;

	/**
	 * 显示房间内时间
	 */
	private void updateTimeDisplay() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Runs on the UI thread because the timer tasks that drive it do not. Example:
				// elapsed 3725 gives totalMinutes 62, hours 1, minutes 2, seconds 5, shown as
				// "01", "02", "05". Values under 10 get a leading zero, and hours of 100 or more
				// show all their digits.
				long elapsed = PageState.elapsed;
				long totalMinutes = elapsed / 60;
				long hours = totalMinutes / 60;
				long seconds = elapsed - 60 * totalMinutes;
				long minutes = totalMinutes - (60 * hours);
				String secondsText = "00";
				String hoursText;
				if (hours == 0) {
					hoursText = "00";
				} else if (hours >= 10) {
					hoursText = hours + "";
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append("0");
					sb.append(hours);
					hoursText = sb.toString();
				}
				String minutesText;
				if (minutes == 0) {
					minutesText = "00";
				} else if (minutes >= 10) {
					minutesText = minutes + "";
				} else {
					StringBuilder sb2 = new StringBuilder();
					sb2.append("0");
					sb2.append(minutes);
					minutesText = sb2.toString();
				}
				if (seconds != 0) {
					if (seconds >= 10) {
						secondsText = seconds + "";
					} else {
						StringBuilder sb3 = new StringBuilder();
						sb3.append("0");
						sb3.append(seconds);
						secondsText = sb3.toString();
					}
				}
				binding.hourText.setText(hoursText);
				binding.minText.setText(minutesText);
				binding.secondText.setText(secondsText);
				try {
					if (FeatureFlags.isEndAfterTenMinutes()) {
						if (RoomState.isClassBegin
								&& TKRoomManager.getInstance().getMySelf().role == 0) {
							// Every check below uses exact equality on the remaining time, so each
							// popup or ending fires only on the one tick that matches that value.
							if (RoomTimeUtils
									.getRemainingTime(PageState.elapsed) == 0) {
								if (getClassOverPopup(OneToOneActivity.this) == null) {
									setClassOverPopup(OneToOneActivity.this, new ClassOverPopup(OneToOneActivity.this));
								}
								getClassOverPopup(OneToOneActivity.this).showClassTip(getCameraPlaceholderView(OneToOneActivity.this), true, "0");
							} else if (RoomTimeUtils
									.getRemainingTime(PageState.elapsed) == -600) {
								if (getClassOverPopup(OneToOneActivity.this) != null) {
									getClassOverPopup(OneToOneActivity.this).dismissPopup();
								}
								if (PageState.classTimer != null) {
									PageState.classTimer.cancel();
									PageState.classTimer = null;
								}
								// The class timer is cancelled and nulled before ClassBegin is
								// deleted, so no further ticks run. A later start creates a fresh
								// Timer.
								TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all",
										new JSONObject().put("recordchat", true).toString());
								ClassroomLauncher.getInstance().finish();
							}
						}
					} else if (FeatureFlags.isEndAfterFiveMinutes()) {
						if (RoomState.isClassBegin
								&& TKRoomManager.getInstance().getMySelf().role == 0) {
							// Five-minute mode steps: at 180 show end_class_time, at 175 hide it,
							// at 0 show class_5minutes_finsh, at -5 hide it, at -290 start an
							// 11-second countdown, and at -300 end the class.
							if (RoomTimeUtils
									.getRemainingTime(PageState.elapsed) == 60 * 3) {
								if (getCountdownPopup(OneToOneActivity.this) == null) {
									setCountdownPopup(OneToOneActivity.this, new CountdownPopup());
								}
								getCountdownPopup(OneToOneActivity.this).setup(OneToOneActivity.this, binding.classBeginText,
										R.string.end_class_time);
								getCountdownPopup(OneToOneActivity.this)
										.showDropdown();
							} else if (RoomTimeUtils
									.getRemainingTime(PageState.elapsed) == 60 * 3 - 5) {
								getCountdownPopup(OneToOneActivity.this)
										.dismissPopup();
							} else if (RoomTimeUtils
									.getRemainingTime(PageState.elapsed) == 0) {
								if (getCountdownPopup(OneToOneActivity.this) == null) {
									setCountdownPopup(OneToOneActivity.this, new CountdownPopup());
								}
								getCountdownPopup(OneToOneActivity.this).setup(OneToOneActivity.this, binding.classBeginText,
										R.string.class_5minutes_finsh);
								getCountdownPopup(OneToOneActivity.this)
										.showDropdown();
							} else if (RoomTimeUtils
									.getRemainingTime(PageState.elapsed) == -5) {
								getCountdownPopup(OneToOneActivity.this)
										.dismissPopup();
							} else if (RoomTimeUtils
									.getRemainingTime(PageState.elapsed) == -290) {
								if (getCountdownPopup(OneToOneActivity.this) == null)
									setCountdownPopup(OneToOneActivity.this, new CountdownPopup());
								getCountdownPopup(OneToOneActivity.this).setup(OneToOneActivity.this, binding.classBeginText,
										R.string.class_10seconds_finsh);
								getCountdownPopup(OneToOneActivity.this)
										.startCountdown(11);
							} else if (RoomTimeUtils
									.getRemainingTime(PageState.elapsed) == -300) {
								if (getCountdownPopup(OneToOneActivity.this) != null) {
									getCountdownPopup(OneToOneActivity.this)
											.dismissPopup();
								}
								if (PageState.classTimer != null) {
									PageState.classTimer.cancel();
									PageState.classTimer = null;
								}
								TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all",
										new JSONObject().put("recordchat", true).toString());
								ClassroomLauncher.getInstance().finish();
							}
						}
					} else {
						// Default mode uses >= against the room's "endtime", so a missed tick
						// still ends the class on the next one. Only role 0 ends it.
						if (RoomState.isClassBegin
								&& TKRoomManager.getInstance().getMySelf().role == 0
								&& PageState.elapsed >= TKRoomManager.getInstance().getRoomProperties()
										.optLong("endtime")) {
							if (PageState.classTimer != null) {
								PageState.classTimer.cancel();
								PageState.classTimer = null;
							}
							TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all",
									new JSONObject().put("recordchat", true).toString());
							ClassroomLauncher.getInstance().finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 创建课堂任务,次计时的任务不会记时
	 */
	private void startClassTimer() {
		if (RoomState.isClassBegin) {
			// PageState.classTimer is static and shared; it is created only when absent.
			if (PageState.classTimer == null) {
				PageState.classTimer = new Timer();
			}
			if (isFirstLayout) {
				// A 1 s delay and 1 s period make elapsedTicks count seconds. The isFirstLayout
				// guard and the cancel of the task from before a stop keep one ElapsedTimerTask
				// per activity, so repeat calls do not speed up the count.
				if (elapsedTimerTask != null) elapsedTimerTask.cancel();
				elapsedTimerTask = new ElapsedTimerTask();
				PageState.classTimer.schedule(elapsedTimerTask, 1000, 1000);
				isFirstLayout = false;
			}
		}
	}

	public static void runPendingAction(OneToOneActivity activityContext) {

		activityContext.resetVideoHolders();
	}

	private void showPlaceholder(int callRole, VideoItemHolder holderView) {
		holderView.videoBackBgIcon.setVisibility(View.VISIBLE);
		holderView.videoBackIcon.setVisibility(View.VISIBLE);
		holderView.handUpIcon.setVisibility(View.INVISIBLE);
		holderView.giftLayout.setVisibility(View.INVISIBLE);
		holderView.penLayout.setVisibility(View.INVISIBLE);
		holderView.nameText.setVisibility(View.INVISIBLE);
		holderView.videoRenderer.setVisibility(View.INVISIBLE);
		holderView.volumeBar.setVisibility(View.INVISIBLE);
		holderView.nameLabelLayout.setVisibility(View.INVISIBLE);
		holderView.backgroundLayout.setVisibility(View.INVISIBLE);

		// Roles other than 0 and 2 keep whatever icon was set before.
		if (callRole == 0) {
			holderView.videoBackIcon.setImageResource(R.drawable.icon_zhanwei_teacher);
		} else if (callRole == 2) {
			holderView.videoBackIcon.setImageResource(R.drawable.icon_zhanwei_student);
		}
	}

	/** 可焦点和可点击 */
	private void refreshClassButtonState() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The class button becomes clickable only once the room date and start time have
				// passed, and the check task is then cancelled. The button is made visible either
				// way.
				if (DateUtils.isExpired(RoomConfig.getInstance().roomDate,
						RoomConfig.getInstance().startTimeSeconds)) {
					binding.classBeginText.setClickable(true);
					binding.classBeginText.setFocusable(true);
					getReadyCheckTask(OneToOneActivity.this).cancel();
				} else {
					binding.classBeginText.setClickable(false);
					binding.classBeginText.setFocusable(false);
				}
				binding.classBeginText.setVisibility(View.VISIBLE);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void applyLayoutChange(Object result) {
		// Leaves the zoomed whiteboard state before the layout changes.
		if (hasPendingAction) {
			onWhiteBoradZoom(false, false);
		}
		Map<String, Object> map = null;
		// 对传进来的数据进行处理
		if (result instanceof String) {
			String json = (String) result;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				map = DialogUtils.jsonToMap(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			map = (Map<String, Object>) result;
		}
		String layoutType = (String) map.get("nowLayout");

		// The four layouts map to indices 0 to 3. Only the double-video layout passes GONE; the
		// rest pass 0, which equals View.VISIBLE. An unknown name leaves the layout unchanged.
		if ("oneToOne".equals(layoutType)) {
			ChatListener.getInstance().setLayout(0, layoutType);
			applyVolumeLevel(0);
		} else if ("oneToOneLeft".equals(layoutType)) {
			ChatListener.getInstance().setLayout(1, layoutType);
			applyVolumeLevel(0);
		} else if ("oneToOneDoubleDivision".equals(layoutType)) {
			ChatListener.getInstance().setLayout(2, layoutType);
			applyVolumeLevel(0);
		} else if ("oneToOneDoubleVideo".equals(layoutType)) {
			ChatListener.getInstance().setLayout(3, layoutType);
			applyVolumeLevel(View.GONE);
		}

		// 如果是老师视角，视频课件关闭
		if (TKRoomManager.getInstance().getMySelf().role == 0 && binding.shareMediaView.getVisibility() == View.VISIBLE) {
			TKRoomManager.getInstance().stopShareMedia();
			TKRoomManager.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", "__all", null);
		}
	}

	public static ShareWindowHelper getToolbarHelper(OneToOneActivity activityContext) {

		return activityContext.exitHelper;
	}

	/**
	 * 根据用户角色更新界面UI
	 */
	private void updateRoleControls(boolean scheduleCheck) {
		// Everything role-dependent is hidden first, then each role branch shows its own controls.
		binding.leftToolGroup.setVisibility(View.GONE);
		binding.pageFlipButton.setVisibility(View.GONE);
		binding.screenShareButton.setVisibility(View.GONE);
		binding.studentControls.setVisibility(View.GONE);
		setViewVisibleByRole(binding.roleView);

		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			binding.screenShareButton.setVisibility(View.VISIBLE);
			binding.teacherToolbar.setVisibility(View.VISIBLE);
			if (roomLayoutMode == 3) {
				binding.pageFlipButton.setVisibility(View.GONE);
			} else {
				binding.pageFlipButton.setVisibility(View.VISIBLE);
			}
			binding.leftToolGroup.setVisibility(View.VISIBLE);
			if (!FeatureFlags.isHideClassBeginButton()) {
				binding.classBeginText.setVisibility(View.VISIBLE);
				if (RoomState.isClassBegin) {
					binding.classBeginText.setText(R.string.classdismiss);
					binding.classStateText.setText(R.string.in_class);
				} else {
					binding.classBeginText.setText(R.string.classbegin);
					binding.classStateText.setText(R.string.not_in_class);
				}
				ToolbarStyler.getInstance().applyClockStyle(binding);
				// Each call with scheduleCheck true replaces the ClassStartTask on the shared timer.
				if (scheduleCheck) {
					if (endClassCheckTask != null) endClassCheckTask.cancel();
					endClassCheckTask = new ClassStartTask();
					if (PageState.classTimer == null) {
						PageState.classTimer = new Timer();
					}
					PageState.classTimer.schedule(endClassCheckTask, 1000, 1000);
				}
				binding.classBeginText.setVisibility(View.VISIBLE);
			} else {
				binding.classBeginText.setVisibility(View.GONE);
			}
			// When both options are "1", option one wins.
			if (RoomConfig.getInstance().toolbarConfig != null && RoomConfig.getInstance().toolbarOption1 != null
					&& "1".equals(RoomConfig.getInstance().toolbarOption1)) {
				binding.optionOneView.setVisibility(View.VISIBLE);
				binding.optionTwoView.setVisibility(View.GONE);
				binding.optionTwoExtraView.setVisibility(View.GONE);
			} else if (RoomConfig.getInstance().toolbarConfig != null && RoomConfig.getInstance().toolbarOption2 != null
					&& "1".equals(RoomConfig.getInstance().toolbarOption2)) {
				binding.optionOneView.setVisibility(View.GONE);
				binding.optionTwoView.setVisibility(View.VISIBLE);
				binding.optionTwoExtraView.setVisibility(View.VISIBLE);
			} else {
				binding.optionOneView.setVisibility(View.GONE);
				binding.optionTwoView.setVisibility(View.GONE);
				binding.optionTwoExtraView.setVisibility(View.GONE);
			}
		} else if (TKRoomManager.getInstance().getMySelf().role == 2) {
			binding.studentControls.setVisibility(View.VISIBLE);
			binding.classBeginText.setVisibility(View.GONE);
			binding.studentToolbar.setVisibility(View.VISIBLE);
			if (!RoomState.isClassBegin) {
				binding.classStateText.setText(R.string.not_in_class);
				binding.recordView.setVisibility(View.GONE);
				if (roomLayoutMode == 3) {
					binding.pageFlipButton.setVisibility(View.GONE);
				} else {
					binding.pageFlipButton.setVisibility(View.VISIBLE);
				}
				// This overrides the roomLayoutMode choice just made above.
				if (!RoomControler.isHiddenPageFlipButton() && RoomControler.isAllowedFlipButton()) {
					binding.pageFlipButton.setVisibility(View.VISIBLE);
				} else {
					binding.pageFlipButton.setVisibility(View.GONE);
				}
				binding.screenShareButton.setVisibility(View.GONE);
			} else {
				binding.classStateText.setText(R.string.in_class);
				binding.pageFlipButton.setVisibility(View.GONE);
				binding.screenShareButton.setVisibility(View.GONE);
			}
			ToolbarStyler.getInstance().applyClockStyle(binding);
		} else if (TKRoomManager.getInstance().getMySelf().role == 4) {
			binding.screenShareButton.setVisibility(View.GONE);
			if (RoomState.isClassBegin && !FeatureFlags.isHideClassEndForPatrol()) {
				binding.classBeginText.setVisibility(View.VISIBLE);
			} else {
				binding.classBeginText.setVisibility(View.GONE);
			}
			if (RoomState.isClassBegin) {
				binding.classBeginText.setText(R.string.classdismiss);
				binding.classStateText.setText(R.string.in_class);
			} else {
				// The second setText wins, so role 4 sees the dismiss text even before class
				// begins.
				binding.classBeginText.setText(R.string.classbegin);
				//如果不在上课，就显示结束大课
				binding.classBeginText.setText(R.string.classdismiss);
				binding.classStateText.setText(R.string.not_in_class);
			}
			ToolbarStyler.getInstance().applyClockStyle(binding);
			binding.leftToolGroup.setVisibility(View.VISIBLE);
			binding.pageFlipButton.setVisibility(View.VISIBLE);
			if(FeatureFlags.isHideRoleView()) binding.roleView.setVisibility(View.GONE);
		} else if (TKRoomManager.getInstance().getMySelf().role == -1) {

			ToolbarStyler.getInstance().setClockVisibility(binding, View.GONE);
			binding.classBeginText.setVisibility(View.GONE);
			binding.recordView.setVisibility(View.GONE);
			RelativeLayout guestLayout = binding.guestLayout;
			// The guest layout may be absent from the binding.
			if (guestLayout != null) {
				guestLayout.setVisibility(View.VISIBLE);
			}
		}
		// On small screens the large-screen hint is always hidden when hideHintOnSmallScreen is
		// set.
		if (RoomState.hideHintOnSmallScreen && !DialogUtils.isLargeScreen(this)) {
			binding.largeScreenHint.setVisibility(View.GONE);
		}
	}

	private void swapVideoPositions() {
		// The old rules must be removed before the array is swapped, since removeRule needs the
		// verb each view currently uses.
		teacherLayoutParams.removeRule(alignRules[0]);
		studentLayoutParams.removeRule(alignRules[1]);
		// After the swap the teacher takes the other side. For example, ALIGN_PARENT_LEFT becomes
		// ALIGN_PARENT_RIGHT, and the student moves the opposite way.
		swapLayoutRuleIds();
		teacherLayoutParams.addRule(alignRules[0], R.id.lin_menu);
		teacherVideoHolder.rootLayout.setLayoutParams(teacherLayoutParams);
		studentLayoutParams.addRule(alignRules[1], R.id.lin_menu);
		studentVideoHolder.rootLayout.setLayoutParams(studentLayoutParams);
	}

	public static GuideTeacherOneToOne getGuideView(OneToOneActivity contextInfo) {

		return contextInfo.teacherGuide;
	}

	public static boolean setAllowedFlag(OneToOneActivity contextInfo, boolean flag) {

		// Returns the value just assigned.
		return contextInfo.autoJoinEnabled = flag;
	}

	/**
	 * 显示结束课堂界面
	 */
	private void finishToEndClass() {
		// Builds the display time, such as "01:02:05", from the three text fields, so it matches
		// what was last shown.
		String time = binding.hourText.getText().toString() + ":"
				+ binding.minText.getText().toString() + ":"
				+ binding.secondText.getText().toString();
		Intent intent = new Intent(OneToOneActivity.this, TKEndClassActivity.class);
		intent.putExtra("roomTime", time);
		startActivity(intent);
		// Closes this activity after launching the end screen, so back does not return to the
		// room.
		finish();
	}

	public static GuideTeacherOneToOne setGuideView(OneToOneActivity contextInfo,
												   GuideTeacherOneToOne guideView) {

		return contextInfo.teacherGuide = guideView;
	}

	public static boolean isZoomed(OneToOneActivity contextInfo) {

		return contextInfo.hasPendingAction;
	}

	private void publishSelfIfNeeded() {
		RoomUser selfUser = TKRoomManager.getInstance().getMySelf();
		// Does nothing when there is no local user.
		if(selfUser == null){
			return;
		}
		// 角色4和-1不推流
		if(selfUser.role == 4 || selfUser.role == -1){
			return;
		}
		// Auto-publish only changes the broadcast publish state. Otherwise the local stream is
		// shown straight away in the window for its role, and roles other than 0 and 2 show
		// nothing.
		if (FeatureFlags.isAutoPublish() && selfUser.publishState == 0) {
			if (RoomState.isAudioOnly) {
				TKRoomManager.getInstance().changeUserProperty(selfUser.peerId, "__all", "publishstate", 1);
			} else {
				TKRoomManager.getInstance().changeUserProperty(selfUser.peerId, "__all", "publishstate", 3);
			}
		} else {
			if (selfUser.role == 0) {
				showUserVideo(teacherVideoHolder, selfUser);
			} else if (selfUser.role == 2) {
				showUserVideo(studentVideoHolder, selfUser);
			}
		}
	}

	public static void refreshRoomState(OneToOneActivity contextInfo) {

		contextInfo.showGuidePopup();
	}

	public static ChatListAdapter getAudioHelper(OneToOneActivity contextInfo) {

		return contextInfo.chatAdapter;
	}

	/**
	 * 显示用户的视频画面
	 */
	private void showUserVideo(VideoItemHolder head, RoomUser userInfo) {
		// Null holder or user makes this a no-op.
		if (head == null || userInfo == null) {
			return;
		}
		head.volumeBar.setVisibility(View.VISIBLE);
		head.groupLayout.setVisibility(View.VISIBLE);
		head.nameText.setVisibility(View.VISIBLE);
		head.nameLabelLayout.setVisibility(View.VISIBLE);
		head.nameText.setText(userInfo.nickName);
		if (!userInfo.disablevideo && userInfo.hasVideo) {
			head.videoRenderer.setVisibility(View.VISIBLE);
			head.videoBackBgIcon.setVisibility(View.GONE);
			// Mirroring is set only for remote users; the local renderer keeps its own setting.
			if (!TKRoomManager.getInstance().getMySelf().peerId.equals(userInfo.peerId)) {
				if (FeatureFlags.isMirrorRemoteVideo()) {
					head.videoRenderer.setMirror(true);
				} else {
					head.videoRenderer.setMirror(false);
				}
			}
			TKRoomManager.getInstance().playVideo(userInfo.peerId, head.videoRenderer,
					RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
		} else {
			//关闭视频显示占位图
			head.videoRenderer.setVisibility(View.INVISIBLE);
			head.videoBackBgIcon.setVisibility(View.VISIBLE);
			head.videoBackIcon.setVisibility(View.VISIBLE);
			head.videoBackIcon.setImageResource(R.drawable.one_2_one_camera_zw);
		}
	}

	/** 开始上课前的倒计时 */
	private void startPreClassCountdown() {
		Long startTime = RoomConfig.getInstance().startTimeSeconds;
		Long timeInSeconds = DateUtils.currentTimeSeconds();
		// Only for role 0, before class begins and before the start time.
		if (timeInSeconds < startTime && !RoomState.isClassBegin
				&& TKRoomManager.getInstance().getMySelf().role == 0) {
			// A one-element array so the anonymous timer can update it. It counts its own 1000 ms
			// steps instead of using onTick's argument. Example: a start 600 s away gives 600000.
			// The "5" tip shows at 300000, hides at 270000, the "1" tip shows at 60000, and it
			// hides at 30000.
			long[] values = new long[] { (startTime - timeInSeconds) * 1000 };
			ClassOverPopup controller = new ClassOverPopup(this);
			preClassTimer = new CountDownTimer(values[0], 1000) {

				@Override
				public void onTick(long timeInSeconds) {
					values[0] = values[0] - 1000;
					if (values[0] == 5 * 60 * 1000) {
						controller.showClassTip(getCameraPlaceholderView(OneToOneActivity.this),
								false, "5");
					} else if (values[0] == 1000 * 60) {
						controller.showClassTip(getCameraPlaceholderView(OneToOneActivity.this),
								false, "1");
					} else if (values[0] == 60 * 4 * 1000 + 30 * 1000 || values[0] == 30 * 1000) {
						controller.dismissPopup();
					}
				}

				@Override
				public void onFinish() {
					cancel();
				}
			};
			preClassTimer.start();
		}
	}

	public static View getCameraPlaceholderView(OneToOneActivity contextInfo) {

		return contextInfo.rootView;
	}

	public static AnimatorSet getAnimatorSet(OneToOneActivity contextInfo) {

		return contextInfo.animatorSet;
	}

	/**
	 * 播放媒体文件
	 *
	 * @param url
	 *            - 视频地址
	 */
	private void playVideoUrl(String url) {

		// Both renderers are hidden and taken off the media overlay layer so the VideoView surface
		// is not covered.
		teacherVideoHolder.videoRenderer.setVisibility(View.INVISIBLE);
		teacherVideoHolder.videoRenderer.setZOrderMediaOverlay(false);
		studentVideoHolder.videoRenderer.setVisibility(View.INVISIBLE);
		studentVideoHolder.videoRenderer.setZOrderMediaOverlay(false);
		binding.videoContainer.setVisibility(View.VISIBLE);
		binding.warmVideoView.setVisibility(View.VISIBLE);

		binding.warmVideoView.setVideoURI(Uri.parse(url));
		binding.warmVideoView.start();
		binding.warmVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mp.setLooping(true);
			}
		});
		WhiteBoradConfig.getsInstance().hideWalkView(true);
		// Marks that the local video windows are replaced by the media player.
		cameraSwitching = true;
	}

	/**
	 * Undoes playVideoUrl: the warm-up video stops and the video windows come back.
	 */
	private void restoreVideoViews() {
		if (!cameraSwitching) {
			return;
		}
		binding.warmVideoView.stopPlayback();
		binding.warmVideoView.setVisibility(View.GONE);
		for (VideoItemHolder holder : new VideoItemHolder[]{teacherVideoHolder, studentVideoHolder}) {
			RoomUser user = TKRoomManager.getInstance().getUser(holder.label);
			// As in closeMediaVideo, only users publishing video (state 2 or 3) get their renderer back.
			if (user != null && user.publishState >= 2 && user.publishState <= 3) {
				holder.videoRenderer.setVisibility(View.VISIBLE);
				holder.videoRenderer.setZOrderMediaOverlay(true);
			}
		}
		WhiteBoradConfig.getsInstance().hideWalkView(false);
		cameraSwitching = false;
	}

	private void swapLayoutRuleIds() {
		// Swaps in place, so two calls restore the original order. swapVideoPositions depends on
		// this array.
		if (alignRules != null && alignRules.length > 0) {
			int left = alignRules[0];
			int right = alignRules[1];
			alignRules[0] = right;
			alignRules[1] = left;
		}
	}

	public static void refreshClassState(OneToOneActivity contextInfo) {

		contextInfo.clearChatBadge();
	}

	public static AnimatorSet setAnimatorSet(OneToOneActivity contextInfo,
											 AnimatorSet animationSet) {

		return contextInfo.animatorSet = animationSet;
	}
    private int topBarHeight;
    private GuideChatPopup guideChatPopup;
    private RoomUser mRoomUser;
    private boolean errorState = false;
    private int sideBarWidth = 0;
    public int initialMode = 4;
    private boolean firstEnter = true;

    private void loadRoomFiles() {
        try {
            RequestParams params = new RequestParams();
            TKRoomManager.getInstance().getRoomProperties();
            // Integer.parseInt throws on a non-numeric serial number; the catch below absorbs it,
            // so no request is sent.
            params.put("serial", Integer.parseInt(RoomInfo.serial));
            String url = "https://" + RoomInfo.host + ":443" + "/ClientAPI/getroomfile";
            HttpHelp.getInstance()
                    .post(url, params, new ResponseCallBack() {

                        @Override
                        public void success(int num, JSONObject response) {
                            FileResult fileResult = new Gson().fromJson(response.toString(), FileResult.class);
                            List<FileResult.FileInfo> roomFiles = fileResult.getRoomFiles();
                            // A null or empty file list does nothing.
                            if (roomFiles != null && roomFiles.size() > 0) {
                                for (FileResult.FileInfo fileInfo : roomFiles) {
                                    // Only files whose warm-video flag is exactly the string "1"
                                    // are played, and each matching file triggers its own
                                    // playVideoUrl call.
                                    if ("1".equals(fileInfo.getWarmVideo())) {
                                        HashMap<String, Object> filedata = new HashMap<>();
                                        filedata.put("filename", fileInfo.getFileName());
                                        filedata.put("fileid", fileInfo.getFileId());
                                        String sp = fileInfo.getSwfPath();
                                        // Inserts "-1" before the last dot of the path, so
                                        // "/room/intro.mp4" becomes "/room/intro-1.mp4". A path
                                        // with no dot is skipped and never played.
                                        int dotPos = sp.lastIndexOf('.');
                                        if (dotPos != -1) {
                                            // Formats the number 1 with %d between the base path
                                            // and the extension, which keeps its leading dot.
                                            String fileUrl = String.format("%s-%d%s", sp.substring(0, dotPos), 1, sp.substring(dotPos));
                                            // The file server host from the whiteboard config is
                                            // used, over plain http, not the server that served
                                            // this list.
                                            fileUrl = "http://" + WhiteBoradConfig.getsInstance().getFileServierUrl() + fileUrl;
                                            playVideoUrl(fileUrl);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void failure(int num, Throwable error, JSONObject response) {
                        }
                    });
        } catch (Exception e) {
            // Also catches exceptions thrown while building the request.
            e.printStackTrace();
        }
    }


    private void hideUnpublishedVideo() {
        if (RoomConfig.getInstance().getRoomMode() == 0){
            RoomUser user = TKRoomManager.getInstance().getUser(TKRoomManager.getInstance().getMySelf().peerId);
            if (user == null) return;
            if (2 == user.role && 0 == user.getPublishState()) {
                TKRoomManager.getInstance().unPlayVideo(TKRoomManager.getInstance().getMySelf().peerId);
                studentVideoHolder.videoRenderer.setVisibility(View.GONE);
                studentVideoHolder.nameLabelLayout.setVisibility(View.GONE);
                studentVideoHolder.videoBackBgIcon.setVisibility(View.VISIBLE);
                studentVideoHolder.videoBackIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void slideVideoHolderOut(VideoItemHolder holder, int viewHeight, int duration) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.itemView.getLayoutParams();
        // Slide distance is viewHeight minus both side paddings minus 20dp; for example, 300 minus
        // 2 times 10 minus 40 gives 240 px.
        int translationX = viewHeight - holder.itemView.getPaddingLeft() * 2 - ScreenUtils.dpToPx(20);
        // A holder aligned to the left slides left and shows the handle on its right edge; any
        // other holder slides right and shows the left handle.
        if (layoutParams.getRule(RelativeLayout.ALIGN_PARENT_LEFT) == RelativeLayout.TRUE) {
            holder.rightRetractLayout.setVisibility(View.VISIBLE);
        } else {
            holder.retractLayout.setVisibility(View.VISIBLE);
        }
        if (holder.videoRenderer != null) {
            holder.videoRenderer.setZOrderMediaOverlay(false);
        }
        holder.closeIcon.setVisibility(View.INVISIBLE);
        if (layoutParams.getRule(RelativeLayout.ALIGN_PARENT_LEFT) == RelativeLayout.TRUE) {
            translationX = -translationX;
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.itemView, "translationX", translationX);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
        // highlighted marks the holder as retracted; restoreVideoHolder clears it.
        holder.highlighted = true;
    }

    private void removeFileFragment() {
        applyVolumeLevel(0);
        fileShareFragment = FilePresenter.getInstance();
        fragmentManager = getSupportFragmentManager();
        shareTransaction = fragmentManager.beginTransaction();
        if (fileShareFragment.isAdded()) {
            shareTransaction.remove(fileShareFragment);
            shareTransaction.commit();
        }
        // Clearing the field makes updateBackgroundHint stop sending hints to this fragment.
        fileShareFragment = null;
    }

    private void restoreVideoHolder(VideoItemHolder holder, long delay) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.itemView, "translationX", 0);
        // The delay argument is used as the animation duration, not as a start delay.
        objectAnimator.setDuration(delay);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The handles and close icon are reset only in layout mode 2; in other modes the
                // holder moves back but keeps its retracted controls.
                if (roomLayoutMode == 2) {
                    // If the left handle is GONE, the holder is taken to be using the right
                    // handle.
                    if (holder.retractLayout.getVisibility() != View.GONE) {
                        holder.retractLayout.setVisibility(View.INVISIBLE);
                    } else {
                        holder.rightRetractLayout.setVisibility(View.INVISIBLE);
                    }
                    holder.closeIcon.setVisibility(View.VISIBLE);
                    holder.highlighted = false;
                    if (holder.videoRenderer != null) {
                        holder.videoRenderer.setZOrderMediaOverlay(false);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Removes all four parent-alignment rules before new ones are added. RelativeLayout keeps
     * earlier rules, so an old LEFT plus a new RIGHT would stretch the view.
     */
    private void clearAlignmentRules(RelativeLayout.LayoutParams params) {
        for (int i = 0; i < alignmentRules.length; i++) {
            params.removeRule(alignmentRules[i]);
        }
    }

    private void removeScreenFragment() {
        applyVolumeLevel(0);
        screenShareFragment = ScreenPresenter.getInstance();
        fragmentManager = getSupportFragmentManager();
        shareTransaction = fragmentManager.beginTransaction();
        if (screenShareFragment.isAdded()) {
            shareTransaction.remove(screenShareFragment);
            shareTransaction.commit();
        }
        screenShareFragment = null;
    }


    /**
     * 收回的视频窗口恢复原位
     */
    private void resetVideoHolders() {
        // Only acts when a page flip has been recorded and the layout mode is 2; in other modes
        // hasPageFlip stays set.
        if (!hasPageFlip) return;
        if (roomLayoutMode == 2) {
            if (hasPageFlip) {
                if (teacherVideoHolder.retractLayout.getVisibility() == android.view.View.VISIBLE
                        || teacherVideoHolder.rightRetractLayout.getVisibility() == View.VISIBLE
                        || teacherVideoHolder.closeIcon.getVisibility() == View.VISIBLE) {
                    // The teacher holder snaps back immediately, while the student holder animates
                    // over 300 ms.
                    restoreVideoHolder(teacherVideoHolder, 0);
                }
                if (studentVideoHolder.retractLayout.getVisibility() == android.view.View.VISIBLE
                        || studentVideoHolder.rightRetractLayout.getVisibility() == View.VISIBLE
                        || studentVideoHolder.closeIcon.getVisibility() == View.VISIBLE) {
                    restoreVideoHolder(studentVideoHolder, 300);
                }
            }
            hasPageFlip = false;
        }
    }

    private void saveStep(int num) {
        SharedPreferences share = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putInt("step", num);
        // commit writes synchronously on the calling thread; the value lands under "step" in the
        // "RoomNuberAndNick" preferences.
        edit.commit();
    }


    /**
     * 设置视频区域老师、学生背景显示处理
     */
    private void updateBackgroundHint(boolean publishedState, RoomUser user) {
        // The local user's own state never changes these hints.
        if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
            return;
        }
        // Role 0 gets the teacher hint with position code 0; the student branch below uses code 2.
        if (user.role == 0) {
            if (publishedState) {
                teacherVideoHolder.backgroundLayout.setVisibility(View.VISIBLE);
                teacherVideoHolder.homeText.setText(R.string.tea_background);
            } else {
                teacherVideoHolder.backgroundLayout.setVisibility(View.GONE);
            }
            // A media fragment takes precedence over a file fragment. The room-level tip is the
            // fallback only when neither exists, an action is pending, flag 50 is on and tips are
            // enabled.
            if (mediaShareFragment != null) {
                mediaShareFragment.setBackgroundHint(publishedState, 0);
            } else if (fileShareFragment != null) {
                fileShareFragment.setBackgroundHint(publishedState, 0);
            } else {
                if (hasPendingAction && FeatureFlags.isVideoOverFullScreenShown()) {
                    if (RoomState.tipEnabled) {
                        RoomViewHelper.updateBackgroundTip(this, binding, publishedState, 0);
                    }
                }
            }
        }

        // A student hint applies only when the student holder has a non-empty label equal to this
        // user's peerId.
        if (studentVideoHolder.itemView != null && studentVideoHolder.label != null && !studentVideoHolder.label.isEmpty()) {
            if (studentVideoHolder.label.equals(user.peerId)) {
                if (publishedState) {
                    studentVideoHolder.backgroundLayout.setVisibility(View.VISIBLE);
                    studentVideoHolder.homeText.setText(R.string.stu_background);
                } else {
                    studentVideoHolder.backgroundLayout.setVisibility(View.GONE);
                }

                if (mediaShareFragment != null) {
                    mediaShareFragment.setBackgroundHint(publishedState, 2);
                } else if (fileShareFragment != null) {
                    fileShareFragment.setBackgroundHint(publishedState, 2);
                } else {
                    if (hasPendingAction && FeatureFlags.isVideoOverFullScreenShown()) {
                        if (RoomState.tipEnabled) {
                            RoomViewHelper.updateBackgroundTip(this, binding, publishedState, 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新底部菜单栏
     *
     * @param viewWidth  菜单栏宽
     * @param viewHeight 菜单栏高
     */
    private void layoutBottomView(int viewWidth, int viewHeight) {
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (roomLayoutMode == 2) {
            // In mode 2 the bottom margin depends on measured sizes, so the result is only correct
            // after a layout pass; for example, a web layout of 1000, a whiteboard bottom of 900
            // and scaleValue 10 give 80.
            bottomParams.setMargins(scaleValue, 0, 0, binding.webLayout.getMeasuredHeight() - binding.whiteboardContainer.getBottom() - scaleValue * 2);
        } else if (roomLayoutMode == 0) {
            bottomParams.setMargins(scaleValue, 0, 0, scaleValue);
        } else if (roomLayoutMode == 1 && !DialogUtils.isLargeScreen(this)) {
            // currentPage holds the video column width from computeVideoSize, so the bar starts to
            // the right of that column.
            bottomParams.setMargins(scaleValue + currentPage, 0, 0, 0);
        }
        binding.bottomLayout.setLayoutParams(bottomParams);
    }


    /**
     * 全部可点击
     */
    private void enableControls() {
        binding.zoomInButton.setEnabled(true);
        binding.penButton.setEnabled(true);
        binding.eraserButton.setEnabled(true);
        binding.textButton.setEnabled(true);
        binding.undoButton.setEnabled(true);
        binding.chatSendButton.setEnabled(true);
    }

    /**
     * 老师和学生互换位置
     */
    private void swapVideoPositions2() {
        // The teacher holder showing any retract or close control decides which holder is placed
        // on the left.
        if (teacherVideoHolder.retractLayout.getVisibility() == android.view.View.VISIBLE
                || teacherVideoHolder.rightRetractLayout.getVisibility() == android.view.View.VISIBLE
                || teacherVideoHolder.closeIcon.getVisibility() == android.view.View.VISIBLE) {
            studentLayoutParams = (RelativeLayout.LayoutParams) studentVideoHolder.itemView.getLayoutParams();
            // Rules are cleared first so the new parent alignment does not combine with the
            // previous one.
            clearAlignmentRules(studentLayoutParams);
            studentLayoutParams.leftMargin = 0;
            studentLayoutParams.topMargin = 0;
            studentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            studentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            studentVideoHolder.itemView.setLayoutParams(studentLayoutParams);
            //收回老师的区域
            teacherVideoHolder.retractLayout.setVisibility(View.INVISIBLE);
            teacherVideoHolder.closeIcon.setVisibility(View.VISIBLE);
            teacherVideoHolder.rightRetractLayout.setVisibility(View.GONE);
            //收回按钮的宽跟随而动
            LinearLayout.LayoutParams retractParams = (LinearLayout.LayoutParams) teacherVideoHolder.retractLayout.getLayoutParams();
            retractParams.width = ScreenUtils.dpToPx(20);
            retractParams.rightMargin = scaleValue;
            // Handle height follows the video width; for example, a lastWidth of 720 gives 120 px.
            retractParams.height = lastWidth / 6;
            teacherVideoHolder.retractLayout.setLayoutParams(retractParams);

            LinearLayout.LayoutParams retractRightRight = (LinearLayout.LayoutParams) teacherVideoHolder.rightRetractLayout.getLayoutParams();
            retractRightRight.leftMargin = scaleValue;
            retractRightRight.width = ScreenUtils.dpToPx(20);
            retractRightRight.height = lastWidth / 6;
            teacherVideoHolder.rightRetractLayout.setLayoutParams(retractRightRight);

            teacherLayoutParams = (RelativeLayout.LayoutParams) teacherVideoHolder.itemView.getLayoutParams();
            clearAlignmentRules(teacherLayoutParams);
            teacherLayoutParams.rightMargin = 0;
            teacherLayoutParams.topMargin = 0;
            teacherLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            teacherLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            teacherVideoHolder.itemView.setLayoutParams(teacherLayoutParams);
        } else {
            //收回学生的区域
            teacherLayoutParams = (RelativeLayout.LayoutParams) teacherVideoHolder.itemView.getLayoutParams();
            clearAlignmentRules(teacherLayoutParams);
            teacherLayoutParams.leftMargin = 0;
            teacherLayoutParams.topMargin = 0;
            teacherLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            teacherLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            teacherVideoHolder.itemView.setLayoutParams(teacherLayoutParams);

            studentVideoHolder.retractLayout.setVisibility(View.INVISIBLE);
            studentVideoHolder.closeIcon.setVisibility(View.VISIBLE);
            studentVideoHolder.rightRetractLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams retractParams1 = (LinearLayout.LayoutParams) studentVideoHolder.retractLayout.getLayoutParams();
            retractParams1.width = ScreenUtils.dpToPx(20);
            retractParams1.rightMargin = scaleValue;
            // The student's left handle is sized from halfWidth, while every other handle uses
            // lastWidth.
            retractParams1.height = halfWidth / 6;
            studentVideoHolder.retractLayout.setLayoutParams(retractParams1);
            LinearLayout.LayoutParams retractRightRight1 = (LinearLayout.LayoutParams) studentVideoHolder.rightRetractLayout.getLayoutParams();
            retractRightRight1.width = ScreenUtils.dpToPx(20);
            retractRightRight1.leftMargin = scaleValue;
            retractRightRight1.height = lastWidth / 6;
            studentVideoHolder.rightRetractLayout.setLayoutParams(retractRightRight1);

            studentLayoutParams = (RelativeLayout.LayoutParams) studentVideoHolder.itemView.getLayoutParams();
            clearAlignmentRules(studentLayoutParams);
            studentLayoutParams.rightMargin = 0;
            studentLayoutParams.topMargin = 0;
            studentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            studentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            studentVideoHolder.itemView.setLayoutParams(studentLayoutParams);
        }
    }


    /**
     * 计算视频宽高
     */
    private void computeVideoSize() {
        // On this model the navigation bar height is also subtracted before halving.
        if ("MI PAD 4".equals(Build.MODEL)) {
            int nabBarHeight = DeviceUtils.getNavigationBarHeight(OneToOneActivity.this);
            halfWidth = (screenHeight - topMargin - scaleValue * 2 - nabBarHeight) / 2;
        } else {
            // Half of the usable height; for example, (1200 - 100 - 2 * 10) / 2 = 540.
            halfWidth = (screenHeight - topMargin - scaleValue * 2) / 2;
        }

        int width = halfWidth;//1/2的宽
        // Multiplying before dividing keeps integer precision. An assistantRoleValue of 0 throws
        // ArithmeticException.
        lastWidth= teacherRoleValue *width/assistantRoleValue;
        // A zoomed holder's icons keep the size they have at this video width.
        maxItemWidth = lastWidth;
        alternateHeight = teacherRoleValue *width/assistantRoleValue;
        // currentPage is reused by layoutBottomView as the left offset in mode 1.
        currentPage = lastWidth;
        lastTopMargin = screenWidth / 10;
        // Side bar width is the video width plus scaleValue on both sides.
        sideBarWidth = lastWidth + scaleValue * 2;
    }

    private void saveFlag(boolean disablechat) {
        // Only role 2 users are affected; for any other role the call does nothing.
        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            if (disablechat) {
                StringListStore.flagThird = true;
                // Counter and saved step move together: 3 means muted and 4 means unmuted. The
                // preference, the user property and the input hint are all updated, so they stay
                // consistent.
                StringListStore.counter = 3;
                saveStep(3);
                ChatPrefs.putBooleanPref(this, "disablechatkey", true);
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", Boolean.TRUE);
                if (roomPopupManager != null){
                    roomPopupManager.clearInput();
                    roomPopupManager.hideSoftKeyboard();
                }
                binding.chatInputView.setText(getString(R.string.you_are_forbidden));
            } else {
                ChatPrefs.putBooleanPref(this, "disablechatkey", false);
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", Boolean.FALSE);
                binding.chatInputView.setText(getString(R.string.say_something));
                StringListStore.flagThird = false;
                StringListStore.counter = 4;
                saveStep(4);
            }
        }
    }

    /**
     * 共享回调事件
     *
     * @param stringEvent
     */
    @Override
    public void onStringIntEvent(String stringEvent, int int_value) {
        // 0 closes the shared document and 1 opens it; any other value is ignored.
        if (int_value == 0) {// 关闭文档
            removeFileFragment();
            updateMainVideo();
            TKRoomManager.getInstance().unPlayFile(stringEvent);
            binding.docLayout.setVisibility(View.GONE);
            // Role 4 never gets the whiteboard tools back.
            if (TKRoomManager.getInstance().getMySelf().role != 4) {
                binding.toolsLayout.setVisibility(View.VISIBLE);
            }
            binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
            binding.bottomBar.setVisibility(View.VISIBLE);
            WhiteBoradConfig.getsInstance().hideWalkView(false);
        } else if (int_value == 1) {// 打开文档
            fileShareFragment = FilePresenter.getInstance();
            fileShareFragment.attachLayout(fullLayoutParams);
            fileShareFragment.setListener(this);
            fragmentManager = getSupportFragmentManager();
            shareTransaction = fragmentManager.beginTransaction();
            binding.bottomBar.setVisibility(View.GONE);
            releaseResources();
            bottomToolbar.reset();
            if (pptFragment != null) {
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
                WhiteBoradConfig.getsInstance().hideWalkView(true);//文档共享时隐藏白板工具
            }
            // The file is loaded before the fragment is attached, and the fragment is only added
            // when it is not already added.
            fileShareFragment.openFile(stringEvent);
            if (!fileShareFragment.isAdded()) {
                binding.docLayout.setVisibility(View.VISIBLE);
                shareTransaction.add(R.id.fl_share_screen, fileShareFragment);
                shareTransaction.commit();
                // The volume level changes only when the fragment is newly added.
                applyVolumeLevel(8);

            }
            // The full-screen video area is refreshed only after class has started, with tips
            // enabled and flag 50 on.
            if (RoomState.tipEnabled && RoomState.isClassBegin){
                if (FeatureFlags.isVideoOverFullScreenShown()){
                    RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, true);
                }
            }
        }
    }


    public void requestPermission(int code) {
        // The code is kept in pendingRequestCode for later handling of the result.
        pendingRequestCode = code;
        // The camera is paused only once; the flag latches to true, so repeated calls do not pause
        // it again.
        if (!cameraPausedForResult) {
            TKRoomManager.getInstance().pauseLocalCamera();
            cameraPausedForResult = !cameraPausedForResult;
        }
        cameraPausedByUser = true;
        inBackground = true;
        int permission = CameraHelper.getState(this);
        // State 2 sends the user to settings. State 0 requests the camera permission (code 102).
        // Any other state requests storage (code 101). The codes tell the permission results
        // apart.
        if (permission == 2) {
            CameraHelper.openSettings(this);
        } else if (permission == 0) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 102);
                // Returns only while the camera request is outstanding; the other branches fall
                // through with no further work.
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
            }
        }
    }

    @Override
    public void onDone() {
        // Always takes the camera-state path with code 102.
        requestPermission(102);
    }

	private double scale = 0.5;

	private boolean muteOff = false;

	private boolean isScreenAllClosed = false;

	private boolean isCaptureActive = false;// 聊天

	private FilePresenter fileFragment;
	private MediaPresenter mediaFragment;
	/**
	 * 教师端和学生的视频布局
	 */
	private RelativeLayout.LayoutParams teacherParams;
	private RelativeLayout.LayoutParams studentParams;
	/**
	 * 控制对齐方式
	 */
	public int[] alignMode = {
			RelativeLayout.ALIGN_PARENT_LEFT,
			RelativeLayout.ALIGN_PARENT_TOP,
			RelativeLayout.ALIGN_PARENT_RIGHT,
			RelativeLayout.ALIGN_PARENT_BOTTOM};

	private AutoHideController controlHide;

	private ShareMediaController panelPresenter;
	private View parentView;
	private Map<String, Object> fileInfoMap;
	public RelativeLayout.LayoutParams gifLayoutParams;
	private String callbackName;
	private GifDrawable animationDrawable;
	private long lastTime;

	private RoomUser lastTeacher;

	private TextTipPopup trophyTipPopup = null;

	public boolean finishRoom = false;
	private String publicASingleTime = "";
	private int publicUserCounts = 0;
	private float startDragX = 0.0F;
	private float SceenY = 0.0F;
	private int dragLeft;
	private int dragTop;

	public boolean canPlay = true;
	private float dragRatio;

	@Override
	public void onMediaEvent(String type, int num) {
		// A positive count refreshes every user. The exception is a role 2 viewer with
		// hideOtherStudentVideo on, who refreshes only for itself or role 0 users. Zero or less
		// refreshes just this peer.
		if (num > 0) {
			if (FeatureFlags.hideOtherStudentVideo() && TKRoomManager.getInstance().getMySelf().role != 4) {
				if (TKRoomManager.getInstance().getMySelf().role == 2) {
					RoomUser user = TKRoomManager.getInstance().getUser(type);
					if (type.equals(TKRoomManager.getInstance().getMySelf().peerId) || user.role == 0) {
						refreshAllUsers();
					}
				} else
					refreshAllUsers();
			} else {
				refreshAllUsers();
			}
		}else {
			refreshUser(TKRoomManager.getInstance().getUser(type));
		}


		updateUserState(TKRoomManager.getInstance().getUser(type));
		// When roomLayoutMode is 2 and a stream starts in whichever holder is currently shorter, that
		// holder is refreshed with 0.
		if (roomLayoutMode == 2) {
			if (num == 1 && teacherVideoHolder.rootLayout.getMeasuredHeight() > studentVideoHolder.rootLayout.getMeasuredHeight() && !TextUtils.isEmpty(studentVideoHolder.label) && type.equals(studentVideoHolder.label)) {
				restoreVideoHolder(studentVideoHolder, 0);
			} else if (num == 1 && teacherVideoHolder.rootLayout.getMeasuredHeight() < studentVideoHolder.rootLayout.getMeasuredHeight() && !TextUtils.isEmpty(teacherVideoHolder.label) && type.equals(teacherVideoHolder.label)) {
				restoreVideoHolder(teacherVideoHolder, 0);
			}
		}
		chatPopupManager.refreshList();
		if (firstPopup != null)
			firstPopup.dismiss();
	}

	@Override
	public void onVideoStats(String peerId, TkVideoStatsReport stats) {
		TKRoomManager.getInstance().getMySelf().peerId.equals(peerId);
	}

	@Override
	public void onStatusEvent(String filePath, int status) {
		// Status 0 ends screen sharing and returns to the whiteboard. Any other status shows the
		// shared file.
		if (status == 0) {
			removeScreenFragment();
			TKRoomManager.getInstance().unPlayScreen(filePath);//停止共享
			binding.shareScreenLayout.setVisibility(View.GONE);
			binding.whiteboardLayout.setVisibility(View.VISIBLE);

		} else {

			binding.whiteboardLayout.setVisibility(View.GONE);

			this.screenShareFragment = ScreenPresenter.getInstance();
			this.screenShareFragment.setListener(this);
			fragmentManager = getSupportFragmentManager();
			shareTransaction = fragmentManager.beginTransaction();
			binding.shareScreenLayout.setVisibility(View.GONE);
			// Resources are released and PPT video is closed before the shared file is shown.
			releaseResources();
			drawController.reset();
			if (pptFragment != null) {
				WhiteBoradConfig.getsInstance().closeNewPptVideo();
			}
			this.screenShareFragment.openScreen(filePath);
			// The presenter is added only once. If it is already added, the share layout stays
			// GONE from the earlier line, while showFile still gets the new path.
			if (!this.screenShareFragment.isAdded()) {
				binding.shareScreenLayout.setVisibility(View.VISIBLE);
				shareTransaction.add(R.id.fl_share_screen, this.screenShareFragment);
				shareTransaction.commit();
				setToolbarVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDeviceEvent(String type, int num) {
		if (num > 0) {

			// For a role 2 viewer with hideOtherStudentVideo on, audio from other users who are
			// not role 0 goes straight to playAudio instead of playUserAudio.
			if (FeatureFlags.hideOtherStudentVideo() && TKRoomManager.getInstance().getMySelf().role != 4) {
				if (TKRoomManager.getInstance().getMySelf().role == 2) {
					RoomUser user = TKRoomManager.getInstance().getUser(type);
					if (type.equals(TKRoomManager.getInstance().getMySelf().peerId) || user.role == 0)
						playUserAudio(type);
					else {
						TKRoomManager.getInstance().playAudio(type);
					}
				} else {
					playUserAudio(type);
				}
			} else {
				playUserAudio(type);
			}

		} else {
			stopUserAudio(type);
		}
		updateUserState(TKRoomManager.getInstance().getUser(type));
		chatPopupManager.refreshList();
	}

	@Override
	public void onTimedEvent(String filePath, long seconds, boolean start, Map<String, Object> fileInfo) {
		if (fileInfo.containsKey("video") && (boolean) fileInfo.get("video")) {
			// With no media fragment open, selecting the file by id opens it. Later events only
			// update it.
			if (mediaFragment == null) {
				if (pptFragment != null) {
					WhiteBoradConfig.getsInstance().closeNewPptVideo();
				}

				muteOff = false;
				// The cast requires fileid to be stored as a Long here.
				CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectMedia((long) fileInfo.get("fileid"));
			} else {
				// Role 0, and role 2 outside an encrypted domain, get the full progress update.
				// Everyone else gets only the play state and position.
				if (TKRoomManager.getInstance().getMySelf().role == 0 || (!RoomState.isGroupRoom && TKRoomManager.getInstance().getMySelf().role == 2)) {
					mediaFragment.setMediaInfo(fileInfo, seconds, start);
				} else {
					mediaFragment.updateMediaState(start, seconds);
				}
			}
		} else {
			if (binding.progressSeekBar != null) {
				// Percent played, e.g. 30 of 120 gives 25. Both values must use the same unit, and
				// duration must be nonzero.
				binding.progressSeekBar.setProgress((int) (((double) seconds / ((int) fileInfo.get("duration"))) * 100));
			}
			if (binding.playImage != null) {
				if (!start) {
					binding.playImage.setImageResource(R.drawable.tk_play);
					animationDrawable.start();
				} else {
					binding.playImage.setImageResource(R.drawable.tk_pause);
					animationDrawable.stop();
				}
			}

			if (binding.mediaTimeText != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("mm:ss ");
				// Date reads the value as milliseconds, so 90000 formats as "01:30 " with the
				// pattern's trailing space. Values of an hour or more wrap in mm:ss.
				Date date1 = new Date(seconds);
				Date date2 = new Date(((int) fileInfo.get("duration")));
				String time1 = formatter.format(date1);
				String time2 = formatter.format(date2);

				binding.mediaTimeText.setText("" + time1 + "/" + time2);
			}
			if (binding.mediaNameText != null)
				binding.mediaNameText.setText((String) fileInfo.get("filename"));
		}
	}

	@Override
	public void onMapEvent(String fileId, int modifyResult, Map<String, Object> fileInfo) {
		this.fileInfoMap = fileInfo;
		this.callbackName = fileId;

		CourseDialogFragment.getInstance().getOrCreateAdapter(this).setExtras(fileInfo);
		if(animationDrawable==null){
			// The gif drawable is cached on the first map event and reused by every later start
			// and stop.
			animationDrawable = (GifDrawable) binding.gifView.getDrawable();
		}
		if (modifyResult == 0) {
			updateMediaState(fileId, fileInfo);
		}
		else if (modifyResult == 1) {
			if (TKRoomManager.getInstance().getMySelf().role == 0&& fileInfo.containsKey("video") && (boolean)fileInfo.get("video")) {
				binding.videoTipView.setVisibility(View.GONE);
			}

			if (pptFragment != null) {
				WhiteBoradConfig.getsInstance().closeNewPptVideo();
			}
			drawController.reset();
			muteOff = false;
			CourseDialogFragment.getInstance().getOrCreateAdapter(this)
					.selectMedia(Long.parseLong((fileInfo.get("fileid")).toString()));
			if (fileInfo.containsKey("video") && (boolean) fileInfo.get("video")) {
				if (!DialogUtils.isLargeScreen(this)) {
					// On small screens the 100 dp bottom margin is skipped only when roomLayoutMode is
					// 2. On large screens it is also skipped when it is 1.
					if (roomLayoutMode != 2) {
						RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) binding.bottomLayout.getLayoutParams();
						fl.setMargins(fl.leftMargin, 0, 0, DensityUtils.dpToPx(this, 100.0F));
						binding.bottomLayout.setLayoutParams(fl);
					}
				} else {
					if (roomLayoutMode != 2 && roomLayoutMode != 1) {
						RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) binding.bottomLayout.getLayoutParams();
						fl.setMargins(fl.leftMargin, 0, 0, DensityUtils.dpToPx(this, 100.0F));
						binding.bottomLayout.setLayoutParams(fl);
					}
				}
			}

			// Public classes show media through the share fragment. Otherwise the audio bar with
			// gif, timer and file name is shown.
			if (RoomState.mediaInWhiteboard) {
				releaseResources();
				WhiteBoradConfig.getsInstance().hideWalkView(true);
				showShareFragment(fileId, fileInfo);
			} else {

				if (null == binding || binding.gifView != null) {
					binding.gifView.setImageDrawable(animationDrawable);
					binding.gifView.setVisibility(View.VISIBLE);
				}

				binding.audioLayout.setVisibility(View.VISIBLE);
				// A user other than role 0 in an encrypted domain gets the audio bar without close
				// and play controls.
				if (TKRoomManager.getInstance().getMySelf().role != 0 && RoomState.isGroupRoom) {
					binding.audioCloseView.setVisibility(View.INVISIBLE);
					binding.playImage.setVisibility(View.INVISIBLE);
					binding.audioLayout.setVisibility(View.VISIBLE);
				} else {
					binding.audioCloseView.setVisibility(View.VISIBLE);
					binding.playImage.setVisibility(View.VISIBLE);
					binding.audioLayout.setVisibility(View.VISIBLE);
				}

				animationDrawable.start();
				// The animation runs unless the file arrives already paused.
				if(fileInfo.containsKey("pause") && (boolean)fileInfo.get("pause")){
					animationDrawable.stop();
				}
				binding.voiceIcon.setImageResource(R.drawable.tk_icon_voice);
				// Resets the playback volume to half, matching the seek bar reset to 50.
				scale = 0.5;
				binding.mediaVoiceSeekBar.setProgress(50);
				int fileDuration = ((int) fileInfo.get("duration"));
				SimpleDateFormat formatter = new SimpleDateFormat("mm:ss ");
				Date date = new Date(fileDuration);
				String time = formatter.format(date);
				binding.mediaTimeText.setText("00:00/" + time);
				if (binding.mediaNameText != null)
					binding.mediaNameText.setText((String) fileInfo.get("filename"));
			}
		}
	}

	/**
	 * 用户进入房间的回调
	 *
	 * @param student
	 * @param isRemove
	 */
	@Override
	public void onUserStateChanged(RoomUser student, boolean isRemove) {
		//老师，助教，和备课组长，老师不显示
		if (AudioVolumeManager.getInstance().isHidden() && student.role != 4) {
			if ((student.role != 2 && student.role != 4 && student.role != 27)
					|| (TKRoomManager.getInstance().getMySelf().role != 2 && TKRoomManager.getInstance().getMySelf().role != 4)) {
				// hideAssistantNotice suppresses notices for role 1 only.
				if (FeatureFlags.isAssistantHidden()) {
					if (student.role != 1) {
						showSystemMessage(student.nickName + " (" + roleNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.join));
					}
				} else {
					showSystemMessage(student.nickName + " (" + roleNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.join));
				}
			}
		} else {
			if (student.role != 27 && student.role != 4) {
				if (FeatureFlags.isAssistantHidden()) {
					if (student.role != 1) {
						showSystemMessage(student.nickName + " (" + roleNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.join));
					}
				} else {
					showSystemMessage(student.nickName + " (" + roleNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.join));
				}
			}
		}
		chatAdapter.notifyDataSetChanged();
		chatPopupManager.refreshList();
		chatPopupManager.refreshPage(0);
		boolean selfChatDisabled = StringListStore.selfChatDisabled;
		//学生进入时同步禁言状态
		if (student.role == 2) {
			// Every arriving role 2 user gets the locally stored disablechatkey value, which
			// defaults to false.
			boolean disablechat = ChatPrefs.getBooleanPref(this, "disablechatkey", false);
			TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, student.peerId, "disablechat", disablechat);
		}
		//判断学生特有属性
		if (student.role == 2 && TKRoomManager.getInstance().getMySelf().role == 0) {
			// Only the local copy of the properties is marked, with the string "true", and never
			// on removal.
			if (selfChatDisabled && !isRemove) {
				student.properties.put("disablechat", "true");
			}
		}
	}

	/**
	 * 收到用户离开房间通知
	 *
	 * @param student
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public void onUserLeft(RoomUser student) {
		//主持、助教、巡课不显示
		if (AudioVolumeManager.getInstance().isHidden() && student.role != 4) {
			if ((student.role != 2 && student.role != 4 && student.role != 27)
					|| (TKRoomManager.getInstance().getMySelf().role != 2 && TKRoomManager.getInstance().getMySelf().role != 4)) {
				if (FeatureFlags.isAssistantHidden()) {
					if (student.role != 1) {
						showSystemMessage(student.nickName + " (" + roleNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.leave));
					}
				} else {
					showSystemMessage(student.nickName + " (" + roleNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.leave));
				}
			}
		} else {
			if (student.role != 27 && student.role != 4) {
				if (FeatureFlags.isAssistantHidden()) {
					if (student.role != 1) {
						showSystemMessage(student.nickName + " (" + roleNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.leave));
					}
				} else {
					showSystemMessage(student.nickName + " (" + roleNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.leave));
				}
			}
		}
		chatAdapter.notifyDataSetChanged();
		chatPopupManager.refreshList();
		chatPopupManager.refreshPage(0);
		//老师退出的情况下，关闭对应的老师的holder
		if (student.role == 0) {
			if (student.peerId.equals(teacherVideoHolder.label)) {
				showPlaceholder(student.role, teacherVideoHolder);
			}
		} else if (student.role == 2) {
			if (student.peerId.equals(studentVideoHolder.label)) {
				showPlaceholder(student.role, studentVideoHolder);
			}
		}
		//老师或学生退出时隐藏全屏视频
		if (isScreenAllClosed && RoomControler.isFullScreenVideo() && RoomState.isGroupRoom) {
			// Full-screen video is hidden through the media fragment first, then the file
			// fragment. RoomViewHelper is used only when neither exists.
			if (student.role == 0 || student.role == 2) {
				if (mediaFragment != null) {
					mediaFragment.hide();
				} else {
					if (fileFragment != null) {
						fileFragment.hide();
					} else {
						RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, true);
					}

				}

			}
		}
	}

	@Override
	public void onUserPropertyChanged(RoomUser user,Map<String, Object> tmMap,String publishpeerid) {
		//前后台切换
		if (tmMap.containsKey("isInBackGround") && isReconnecting && TKRoomManager.getInstance().getMySelf().role != 2) {
			// Notices about going to or returning from background reach only viewers who are not
			// role 2, and only after a restart. Each notice is prefixed with the user's device
			// type.
			String message = DialogUtils.toBoolean(tmMap.get("isInBackGround")) ? getString(R.string.back_msg) : getString(R.string.re_back_msg);
			String dev = String.valueOf(user.properties.get("devicetype"));
			if (AudioVolumeManager.getInstance().isHidden()) {
				if ((user.role != 2 && user.role != 4 && user.role != 27)
						|| (TKRoomManager.getInstance().getMySelf().role != 2 && TKRoomManager.getInstance().getMySelf().role != 4)) {
					showSystemMessage(dev + message);
				}
			} else {
				if (user.role != 27 && user.role != 4) {
					showSystemMessage(dev + message);
				}
			}
		}
		if (user.role == 0) {
			// Keeps the latest role 0 user seen in a property change.
			lastTeacher = user;
		}
		//发布状态改变
		if (tmMap.containsKey("publishstate")) {
			// Publish state 0 stops the user's audio, and state 4 refreshes everyone.
			if (user.getPublishState() == 0) {
				stopUserAudio(user.peerId);
			} else  if (user.getPublishState() == 4) {
				refreshAllUsers();
			}
		}
		//移动视频窗口
		if (tmMap.containsKey("publishstate") && (user.getPublishState() == 0 || user.getPublishState() == 1 || user.getPublishState() == 4) && 2 == roomLayoutMode) {
			hasPageFlip = true;
			// The teacher holder is checked first, so when both holders show video only the
			// teacher holder moves.
			if (teacherVideoHolder.cameraView.getVisibility() == View.VISIBLE || teacherVideoHolder.screenView.getVisibility() == View.VISIBLE
					|| ( teacherVideoHolder.mediaView.getVisibility() == View.VISIBLE && user.role == 0) ) {
				// Uses the student width when the teacher holder is more than 50 px wider,
				// otherwise the teacher width. For example, 400 and 300 give 300, while 330 and
				// 300 give 330.
				int width  = teacherLayoutParams.width - studentLayoutParams.width > 50 ? studentLayoutParams.width : teacherLayoutParams.width;
				slideVideoHolderOut(teacherVideoHolder,width ,300);
			} else if (studentVideoHolder.cameraView.getVisibility() == View.VISIBLE || studentVideoHolder.screenView.getVisibility() == View.VISIBLE
					|| ( studentVideoHolder.mediaView.getVisibility() == View.VISIBLE && user.role == 2) ) {
				slideVideoHolderOut(studentVideoHolder,teacherLayoutParams.width - studentLayoutParams.width > 50 ? studentLayoutParams.width : teacherLayoutParams.width,300);
			}
		}

		if (RoomState.isGroupRoom && RoomControler.isFullScreenVideo() && FeatureFlags.isVideoSyncEnabled()) {
			if (tmMap.containsKey("hasvideo")) {
				boolean video = (boolean) tmMap.get("hasvideo");
				String pid = "";
				// A role 2 viewer follows the teacher holder's peer, and other viewers follow the
				// student holder's peer. An empty pid means the change is ignored.
				if (TKRoomManager.getInstance().getMySelf().role == 2) {
					if (user.peerId.equals(teacherVideoHolder.label)) {
						pid = user.peerId;
					}
				} else {
					if (user.peerId.equals(studentVideoHolder.label)) {
						pid = user.peerId;
					}
				}
				if (!pid.isEmpty()) {
					if(mediaFragment!=null){
						mediaFragment.setVideoVisible(pid,video);
					}else if(fileFragment!=null){
						fileFragment.setVideoVisible(pid,video);
					}else {
						RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, user, video);
					}
				}
			}
		}
		if (tmMap.containsKey("disablechat")) {
			boolean disablechat = DialogUtils.toBoolean(tmMap.get("disablechat"));
			if (TKRoomManager.getInstance().getMySelf().peerId.equals(user.peerId) && user.role == 2) {
				saveFlag(disablechat);
			}
		}
		// Whenever the changed user has a raisehand property, the hand button shows my own
		// raisehand value, not that user's.
		if (user.properties.containsKey("raisehand")) {
			if (DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("raisehand"))) {
				binding.raiseHandIcon.setImageResource(R.drawable.tk_commom_btn_hand_no_click);
				binding.raiseHandText.setText(R.string.raiseing);
				binding.raiseHandText.setTextColor(getResources().getColor(R.color.color_80ffffff));
				binding.raiseHandLayout.setBackgroundResource(R.drawable.tk_commom_btn_hand_noclick);
			} else {
				binding.raiseHandIcon.setImageResource(R.drawable.tk_rase_hand_normal);
				binding.raiseHandText.setText(R.string.raise);
				binding.raiseHandText.setTextColor(getResources().getColor(R.color.color_BA4803_));
				binding.raiseHandLayout.setBackgroundResource(R.drawable.tk_shape_top_bar_btn_bg);
			}
		} else {
			if (tmMap.containsKey("raisehand")) {
				boolean raisehand = DialogUtils.toBoolean(tmMap.get("raisehand"));
			}
			binding.raiseHandIcon.setImageResource(R.drawable.tk_rase_hand);
			binding.raiseHandText.setText(R.string.raise);
			binding.raiseHandLayout.setBackgroundResource(R.drawable.tk_shape_top_bar_btn_bg);
			binding.raiseHandText.setTextColor(getResources().getColor(R.color.color_BA4803_));
		}
		if (tmMap.containsKey("giftnumber")) {
			if (!user.peerId.equals(publishpeerid)) {
				long number = 0;
				// giftnumber may arrive as Integer or Long, so both are widened to long before
				// comparing.
				if (user.properties.get("giftnumber") instanceof Integer) {
					int giftNum = (int) user.properties.get("giftnumber");
					number = giftNum;
				} else {
					number=	(long) user.properties.get("giftnumber");
				}
				// A giftnumber above lastTime plays the gift animation, a lower one shows the
				// trophy-removal tip and sound, and an equal one does nothing.
				if (lastTime < number) {
					GiftAnimator.playGiftAnimation(studentVideoHolder.giftIcon, tmMap, this, binding.rootLayout.getWidth(), binding.rootLayout.getHeight(),
							binding.giftLayout);
				} else if (lastTime != number) {
					ImageView backview = studentVideoHolder.giftIcon;
					if (null == trophyTipPopup) {
						trophyTipPopup = new TextTipPopup(this);
					}
					Drawable drawable = getResources().getDrawable(R.drawable.tk_del_trophy);
					trophyTipPopup.setBackgroundImage(drawable);
					trophyTipPopup.showBelow(backview);

					if (null == soundPool) {
						soundPool = new SoundPool(10, 0, 0);
					}
					// The sample plays only from the load callback with status 0, because a sound
					// cannot play before it has loaded. Each load replaces the previous listener.
					final int soundID = soundPool.load(this, R.raw.del_trophy_media, 1);
					soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
							if (status == 0) {
								soundPool.play(soundID, 1, 1, 1, 0, 1);
							}
						}
					});
				}
			}
		}
		//允许标注
		if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && tmMap.containsKey("candraw")) {
			boolean candraw = DialogUtils.toBoolean(tmMap.get("candraw"));
			if (candraw) {
				drawController.setDrawEnabled(true);
			} else {
				drawController.setDrawEnabled(false);
			}
		}
		//上传文件
		if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && tmMap.containsKey("canupload")) {
			boolean uploadflag = DialogUtils.toBoolean(tmMap.get("canupload"));
			if (uploadflag) {
				// The upload button appears only for role 2 while roomLayoutMode is not 3. Revoking
				// the right hides it for any role and closes the photo popup.
				if (TKRoomManager.getInstance().getMySelf().role == 2 && roomLayoutMode != 3) {
					binding.uploadButton.setVisibility(View.VISIBLE);
				}
			} else {
				binding.uploadButton.setVisibility(View.GONE);
				PhotoControlPopup.getInstance().dismiss();
			}
		}

		if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && tmMap.containsKey("volume")) {
			Object  num =  tmMap.get("volume");
			// Number covers Integer, Long or Double values. Flag 0 changes the call volume without
			// showing the system volume UI.
			int volume =	((Number) num).intValue();

			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
		}
		updateUserState(user);
		chatPopupManager.refreshList();
		// 翻页权限标志
		if (tmMap.containsKey("canTurnPage") && user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
			// Stored in a static field, so the value is shared by every reader in the process.
			RoomFlags.roomFlag = DialogUtils.toBoolean(tmMap.get("canTurnPage"));
		}
		// This counts every property event, so room files load only if the very first event is
		// about myself as role 2 outside an encrypted domain. After that first event this check
		// never passes again.
		publicUserCounts++;
		if (1 == publicUserCounts && !RoomState.isGroupRoom && user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && user.role == 2) {
			loadRoomFiles();
		}
	}

	/**
	 * Shows the tools float view, removes the member, course and more views, then reveals the top
	 * bar.
	 */
	public void bindListeners2() {
		clearChatBadge();
		FloatViewManager.getInstance(this).addView(binding.toolsView, this);
		FloatViewManager.getInstance(this).removeView(binding.memberView, this);
		FloatViewManager.getInstance(this).removeView(binding.courseView, this);
		FloatViewManager.getInstance(this).removeView(binding.moreView, this);
		binding.topBarLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSelfEvent(int type) {
		// Refreshes only for event type 10001 while a capture is active.
		if (10001 == type && isCaptureActive) {
			CameraHelper.openSettings(this);
		}
	}

	/**
	 * 设置表情分享界面的可见性
	 */
	@Override
	public void onVolumeApplied(int isShown) {
		if (faceShareFragment != null) {
			((FaceShareFragment) faceShareFragment).setVisibility(isShown);
		}
	}

	public void confirmAssembleAll() {
		DialogUtils.showExitStyleDialog(this, R.string.remind,
				getString(R.string.assemble_all_students), new DialogUtils.DialogCallback() {
					@Override
					public void onOk(Dialog dialog) {
						// Message 1 assembles and message 0 dismisses, both for the current
						// session.
						sendBigClassroomMessage(1, RoomConfig.getInstance().sessionId, false);
						dialog.dismiss();
					}
				});
	}

	public void confirmDismissAll() {
		DialogUtils.showExitStyleDialog(this, R.string.remind,
				getString(R.string.dismiss_all_students), new DialogUtils.DialogCallback() {
					@Override
					public void onOk(Dialog dialog) {
						sendBigClassroomMessage(0, RoomConfig.getInstance().sessionId, false);
						dialog.dismiss();
					}
				});
	}

	/**
	 * Ends the class after a confirmation: the class clock stops and ClassBegin is deleted for
	 * everyone, as when the class time runs out.
	 */
	private void handleClassButton() {
		DialogUtils.showExitStyleDialog(this, R.string.remind,
				getString(R.string.make_sure_class_dissmiss), new DialogUtils.DialogCallback() {
					@Override
					public void onOk(Dialog dialog) {
						if (PageState.classTimer != null) {
							PageState.classTimer.cancel();
							PageState.classTimer = null;
						}
						try {
							TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all",
									new JSONObject().put("recordchat", true).toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
	}

	public void confirmLogout() {
		DialogUtils.showExitStyleDialog(this, R.string.remind,
				getString(R.string.logouts), new DialogUtils.DialogCallback() {
					@Override
					public void onOk(Dialog dialog) {
						// Releases the toolbar and leaves the room. The room is destroyed and the
						// activity finished only if class has not begun; otherwise the activity
						// stays open.
						getToolbarHelper(OneToOneActivity.this).release(OneToOneActivity.this);
						setAllowedFlag(OneToOneActivity.this, true);
						finishRoom = false;
						TKRoomManager.getInstance().leaveRoom();
						dialog.dismiss();
						if (!RoomState.isClassBegin) {
							TKRoomManager.getInstance().destroy();
							finish();
						}
					}
				});
	}

    /**
     * The message is sent only when OK is pressed, and the dialog is dismissed after sending.
     */
    public void showAssembleDialog() {
        DialogUtils.showExitStyleDialog(this, R.string.remind, getString(R.string.assemble_students), new DialogUtils.DialogCallback() {
            @Override
            public void onOk(Dialog dialog) {
                OneToOneActivity.this.sendBigClassroomMessage(1, RoomConfig.getInstance().sessionId, true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the control popup for one user and places it beside the student video. Which entries
     * show depends on one's own role, the student's role and properties, and room switches. Each
     * entry writes a user property through TKRoomManager and closes the popup, except page flip
     * and a locked video toggle.
     */
    public void showStudentControlPopup(final RoomUser student) {
        // The touch interceptor clears this flag when a tap lands on the primary video while the
        // popup is open. The next call is then skipped and the flag is restored.
        if (this.isAudioEnabled) {
            if (this.firstPopup == null || !this.firstPopup.isShowing()) {
                // Before class starts, only a user whose own role is not 0 passes here. The next
                // check then limits that user to their own entry, and isFlag41Enabled must also be
                // true.
                if (RoomState.isClassBegin || TKRoomManager.getInstance().getMySelf().role != 0) {
                    // The student counts as oneself when its peerId ends with one's own peerId.
                    // The reward check below uses an exact equals instead.
                    if (TKRoomManager.getInstance().getMySelf().role == 0 || student.peerId.endsWith(TKRoomManager.getInstance().getMySelf().peerId)) {
                        // For one's own entry, the room must allow closing audio or video;
                        // otherwise no popup is built.
                        if (!student.peerId.endsWith(TKRoomManager.getInstance().getMySelf().peerId) || RoomControler.isAlowdCloseAudio() || RoomControler.isAlowdCloseVideo()) {
                            if (!RoomState.isClassBegin && !FeatureFlags.isFlag41Enabled()) {
                                return;
                            }
                            View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tk_popup_student_control_one_to_one, null);
                            final ImageView imageView = (ImageView) inflate.findViewById(R.id.img_audio);
                            final TextView textView = (TextView) inflate.findViewById(R.id.txt_audio);
                            LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.lin_audio);
                            final LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(R.id.lin_candraw);
                            LinearLayout linearLayout3 = (LinearLayout) inflate.findViewById(R.id.lin_gift);
                            LinearLayout linearLayout4 = (LinearLayout) inflate.findViewById(R.id.lin_change);
                            LinearLayout linearLayout5 = (LinearLayout) inflate.findViewById(R.id.lin_up_sd);
                            final LinearLayout page_flip_lin = (LinearLayout) inflate.findViewById(R.id.lin_page_flip);
                            final ImageView page_flip_img = (ImageView) inflate.findViewById(R.id.img_page_flip);
                            final TextView page_flip_txt = (TextView) inflate.findViewById(R.id.txt_page_flip);
                            final ImageView imageView2 = (ImageView) inflate.findViewById(R.id.img_candraw);
                            final TextView textView2 = (TextView) inflate.findViewById(R.id.txt_candraw);
                            ImageView imageView3 = (ImageView) inflate.findViewById(R.id.right_arr);
                            ImageView imageView4 = (ImageView) inflate.findViewById(R.id.left_arr);
                            final LinearLayout del_lin_gift = (LinearLayout) inflate.findViewById(R.id.del_lin_gift);
                            final ImageView delete_img_gift = (ImageView) inflate.findViewById(R.id.del_img_gift);
                            final TextView del_txt_gift = (TextView) inflate.findViewById(R.id.del_txt_gift);
                            final LinearLayout control_video_lin = (LinearLayout) inflate.findViewById(R.id.lin_video_control);
                            final ImageView controlling_img = (ImageView) inflate.findViewById(R.id.img_camera);
                            final TextView controlling_txt = (TextView) inflate.findViewById(R.id.txt_camera);
                            // The up_sd entry writes publishstate 0 for the student and appears
                            // only when one's own role is 0.
                            if (TKRoomManager.getInstance().getMySelf().role == 0) {
                                linearLayout5.setVisibility(View.VISIBLE);
                            } else {
                                linearLayout5.setVisibility(View.GONE);
                            }
                            if (student.disableaudio) {
                                linearLayout.setVisibility(View.GONE);
                            } else {
                                linearLayout.setVisibility(View.VISIBLE);
                                // States 0, 2 and 4 count as audio off, both here and in the audio
                                // click handler. Keep the two lists equal, or the label and the
                                // state written on click will disagree.
                                if (student.getPublishState() == 0 || student.getPublishState() == 2 || student.getPublishState() == 4) {
                                    imageView.setImageResource(R.drawable.tk_button_close_audio);
                                    textView.setText(R.string.open_audio);
                                } else {
                                    imageView.setImageResource(R.drawable.tk_button_open_audio);
                                    textView.setText(R.string.close_audio);
                                }
                            }
                            // For own role 2 this overrides the audio visibility set above. The
                            // audio entry follows isAlowdCloseAudio even when disableaudio is set,
                            // and the video entry follows isAlowdCloseVideo.
                            if (TKRoomManager.getInstance().getMySelf().role == 2) {
                                linearLayout2.setVisibility(View.GONE);
                                if (RoomControler.isAlowdCloseAudio()) {
                                    linearLayout.setVisibility(View.VISIBLE);
                                } else {
                                    linearLayout.setVisibility(View.GONE);
                                }
                                if (RoomControler.isAlowdCloseVideo()) {
                                    control_video_lin.setVisibility(View.VISIBLE);
                                } else {
                                    control_video_lin.setVisibility(View.GONE);
                                }
                            } else {
                                linearLayout2.setVisibility(View.VISIBLE);
                            }
                            // tk_version must hold numeric text, or parseInt throws
                            // NumberFormatException. The reduce entry needs student role 2, own
                            // role 0, a version above 1 and a started class.
                            if (student.role == 2 && TKRoomManager.getInstance().getMySelf().role == 0 && student.properties.containsKey("tk_version") && Integer.parseInt(student.properties.get("tk_version").toString()) > 1 && RoomState.isClassBegin) {
                                del_lin_gift.setVisibility(View.VISIBLE);
                            } else {
                                del_lin_gift.setVisibility(View.GONE);
                            }
                            // The reward entry is hidden for role 1 users and for one's own entry.
                            if (student.role == 1) {
                                linearLayout3.setVisibility(View.GONE);
                            } else if (student.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                                linearLayout3.setVisibility(View.GONE);
                            } else {
                                linearLayout3.setVisibility(View.VISIBLE);
                            }
                            // States 0, 1 and 4 count as video off. Keep this list equal to the
                            // one in the video click handler.
                            if (student.getPublishState() == 0 || student.getPublishState() == 1 || student.getPublishState() == 4) {
                                controlling_img.setImageResource(R.drawable.tk_button_close_video);
                                controlling_txt.setText(R.string.video_on);
                            } else {
                                controlling_img.setImageResource(R.drawable.tk_button_open_video);
                                controlling_txt.setText(R.string.video_off);
                            }
                            if (TKRoomManager.getInstance().getMySelf().role == 2) {
                                page_flip_lin.setVisibility(View.GONE);
                            } else if (RoomControler.isHiddenPageFlipButton()) {
                                page_flip_lin.setVisibility(View.GONE);
                            } else {
                                page_flip_lin.setVisibility(View.VISIBLE);
                            }
                            // A missing canTurnPage key is treated the same as false.
                            if (student.properties.containsKey("canTurnPage")) {
                                if (DialogUtils.toBoolean(student.properties.get("canTurnPage"))) {
                                    page_flip_img.setImageResource(R.drawable.tk_no_turn_pages);
                                    page_flip_txt.setText(R.string.forbid_page_flip);
                                } else {
                                    page_flip_img.setImageResource(R.drawable.tk_turn_page);
                                    page_flip_txt.setText(R.string.allow_page_flip);
                                }
                            } else {
                                page_flip_img.setImageResource(R.drawable.tk_turn_page);
                                page_flip_txt.setText(R.string.allow_page_flip);
                            }
                            // A missing candraw key is treated the same as false.
                            if (student.properties.containsKey("candraw")) {
                                if (DialogUtils.toBoolean(student.properties.get("candraw"))) {
                                    imageView2.setImageResource(R.drawable.tk_button_open_draw);
                                    textView2.setText(R.string.no_candraw);
                                } else {
                                    imageView2.setImageResource(R.drawable.tk_button_close_draw);
                                    textView2.setText(R.string.candraw);
                                }
                            } else {
                                imageView2.setImageResource(R.drawable.tk_button_close_draw);
                                textView2.setText(R.string.candraw);
                            }
                            // giftnumber must be an Integer or a Long. Any other type, or a null
                            // stored under the key, throws from the cast or unboxing. A missing
                            // key or a count of 0 or less greys out and disables the reduce entry.
                            if (student.properties.containsKey("giftnumber")) {
                                long giftNumber;
                                if (student.properties.get("giftnumber") instanceof Integer) {
                                    giftNumber = ((Integer) student.properties.get("giftnumber")).intValue();
                                } else {
                                    giftNumber = (Long) student.properties.get("giftnumber");
                                }
                                this.lastTickTime = giftNumber;
                                if (giftNumber <= 0) {
                                    delete_img_gift.setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy_no));
                                    del_lin_gift.setEnabled(false);
                                    del_txt_gift.setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
                                } else {
                                    delete_img_gift.setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy));
                                    del_lin_gift.setEnabled(true);
                                    del_txt_gift.setTextColor(getResources().getColor(R.color.white));
                                }
                            } else {
                                delete_img_gift.setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy_no));
                                del_lin_gift.setEnabled(false);
                                del_txt_gift.setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
                            }
                            // The change entry appears only when watchStudentState is 2.
                            if (watchStudentState == 2) {
                                linearLayout4.setVisibility(View.VISIBLE);
                            } else {
                                linearLayout4.setVisibility(View.GONE);
                            }
                            // Measuring with spec 0 (UNSPECIFIED, size 0) gives the content its
                            // natural size before it is shown. The placement code below reads
                            // getMeasuredWidth and getMeasuredHeight from this result.
                            inflate.measure(0, 0);
                            // -2 is WRAP_CONTENT for both width and height.
                            this.firstPopup = new PopupWindow(inflate, -2, -2);
                            // A tap on the primary video while the popup is open makes the next open request be skipped.
                            this.firstPopup.setTouchInterceptor(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View rawView, MotionEvent event) {
                                    if (DialogUtils.isTouchInsideView(event, OneToOneActivity.getPrimaryVideo(OneToOneActivity.this).itemView)) {
                                        OneToOneActivity.this.isAudioEnabled = false;
                                    } else {
                                        OneToOneActivity.this.isAudioEnabled = true;
                                    }
                                    return false;
                                }
                            });
                            page_flip_lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // When versionTip returns false, the user only gets a toast
                                    // and the property is left unchanged. This entry also leaves
                                    // the popup open.
                                    if (VersionJudgeUtil.versionTip(student, "3")) {
                                        if (student.properties.containsKey("canTurnPage")) {
                                            if (DialogUtils.toBoolean(student.properties.get("canTurnPage"))) {
                                                page_flip_img.setImageResource(R.drawable.tk_turn_page);
                                                page_flip_txt.setText(R.string.allow_page_flip);
                                                OneToOneActivity.this.publishCurrentPage();
                                                // The current page is sent first, and canTurnPage is
                                                // cleared 1500 ms later. The Handler is bound to the
                                                // clicking thread's looper, and nothing cancels the
                                                // posted write, so it still runs if the popup has
                                                // been dismissed meanwhile.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        TKRoomManager.getInstance().changeUserProperty(student.peerId, "__allExceptAuditor", "canTurnPage", Boolean.valueOf(false));
                                                    }
                                                }, 1500);
                                            } else {
                                                page_flip_img.setImageResource(R.drawable.tk_no_turn_pages);
                                                page_flip_txt.setText(R.string.forbid_page_flip);
                                                TKRoomManager.getInstance().changeUserProperty(student.peerId, "__allExceptAuditor", "canTurnPage", Boolean.valueOf(true));
                                            }
                                        } else {
                                            page_flip_img.setImageResource(R.drawable.tk_no_turn_pages);
                                            page_flip_txt.setText(R.string.forbid_page_flip);
                                            TKRoomManager.getInstance().changeUserProperty(student.peerId, "__allExceptAuditor", "canTurnPage", Boolean.valueOf(true));
                                        }
                                    } else {
                                        ToastUtil.show(OneToOneActivity.this, getString(R.string.old_version_speaker_tip), 1);
                                    }
                                }
                            });
                            // This block runs after the canTurnPage block and replaces its icon.
                            // While the student can draw, the page-flip entry is greyed and
                            // disabled whatever canTurnPage says. Only the text set above
                            // survives.
                            if (student.properties.containsKey("candraw")) {
                                if (DialogUtils.toBoolean(student.properties.get("candraw"))) {
                                    page_flip_img.setImageDrawable(getResources().getDrawable(R.drawable.tk_no_turn_pages_unclick));
                                    page_flip_lin.setEnabled(false);
                                    page_flip_txt.setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
                                } else {
                                    page_flip_img.setImageDrawable(getResources().getDrawable(R.drawable.tk_no_turn_pages));
                                    page_flip_lin.setEnabled(true);
                                    page_flip_txt.setTextColor(getResources().getColor(R.color.white));
                                }
                            } else {
                                page_flip_img.setImageDrawable(getResources().getDrawable(R.drawable.tk_turn_page));
                                page_flip_lin.setEnabled(true);
                                page_flip_txt.setTextColor(getResources().getColor(R.color.white));
                            }
                            linearLayout5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TKRoomManager.getInstance().changeUserProperty(student.peerId, "__all", "publishstate", Integer.valueOf(0));
                                }
                            });
                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserActionTracker.reportUserAction("android_tool_027");
                                    if (student.getPublishState() == 0 || student.getPublishState() == 2 || student.getPublishState() == 4) {
                                        imageView.setImageResource(R.drawable.tk_button_open_audio);
                                        textView.setText(R.string.close_audio);
                                        // Turning audio on maps 0 or 4 to 1 and 2 to 3. The video
                                        // handler below uses the same scheme, so a user at 1 who
                                        // is then given video reaches 3.
                                        Integer publishState = Integer.valueOf(student.getPublishState() == 0 || student.getPublishState() == 4 ? 1 : 3);
                                        TKRoomManager.getInstance().changeUserProperty(student.peerId, "__all", "publishstate", publishState);
                                        ControlReporter.getInstance().reportVideoListIconClick("click_video_mic_authorizatio", "打开麦克风");
                                    } else {
                                        imageView.setImageResource(R.drawable.tk_button_close_audio);
                                        textView.setText(R.string.open_audio);
                                        // Turning audio off maps 3 to 2 and 1 to 4, never back to
                                        // 0. Both the audio and video checks treat 4 as an off
                                        // state, just like 0.
                                        Integer publishState = Integer.valueOf(student.getPublishState() == 3 ? 2 : 4);
                                        TKRoomManager.getInstance().changeUserProperty(student.peerId, "__all", "publishstate", publishState);
                                        ControlReporter.getInstance().reportVideoListIconClick("click_video_mic_authorizatio", "关闭麦克风");
                                    }
                                    OneToOneActivity.this.firstPopup.dismiss();
                                }
                            });
                            linearLayout2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserActionTracker.reportUserAction("android_tool_025");
                                    if (student.properties.containsKey("candraw")) {
                                        if (DialogUtils.toBoolean(student.properties.get("candraw"))) {
                                            imageView2.setImageResource(R.drawable.tk_button_close_draw);
                                            textView2.setText(R.string.no_candraw);
                                            TKRoomManager.getInstance().changeUserProperty(student.peerId, "__all", "candraw", Boolean.valueOf(false));
                                            ControlReporter.getInstance().reportVideoListIconClick("pencil_authorization", "取消画笔授权");
                                        } else {
                                            // When versionTip returns false this only shows a
                                            // toast. Drawing is still granted and the page is
                                            // still sent.
                                            if (!VersionJudgeUtil.versionTip(student, "3")) {
                                                ToastUtil.show(OneToOneActivity.this, getString(R.string.old_version_up_and_page_tip), 1);
                                            }
                                            imageView2.setImageResource(R.drawable.tk_button_open_draw);
                                            textView2.setText(R.string.candraw);
                                            TKRoomManager.getInstance().changeUserProperty(student.peerId, "__all", "candraw", Boolean.valueOf(true));
                                            ControlReporter.getInstance().reportVideoListIconClick("pencil_authorization", "画笔授权");
                                            OneToOneActivity.this.publishCurrentPage();
                                        }
                                    } else {
                                        if (!VersionJudgeUtil.versionTip(student, "3")) {
                                            ToastUtil.show(OneToOneActivity.this, getString(R.string.old_version_up_and_page_tip), 1);
                                        }
                                        imageView2.setImageResource(R.drawable.tk_button_open_draw);
                                        textView2.setText(R.string.candraw);
                                        TKRoomManager.getInstance().changeUserProperty(student.peerId, "__all", "candraw", Boolean.valueOf(true));
                                        ControlReporter.getInstance().reportVideoListIconClick("pencil_authorization", "画笔授权");
                                        OneToOneActivity.this.publishCurrentPage();
                                    }
                                    OneToOneActivity.this.firstPopup.dismiss();
                                }
                            });
                            linearLayout3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserActionTracker.reportUserAction("android_tool_029");
                                    ControlReporter.getInstance().reportVideoListIconClick("click_video_add_awardcup", "奖励奖杯");
                                    HashMap<String, RoomUser> map = new HashMap<>();
                                    map.put(student.peerId, student);
                                    // Routing by on-stage count: exactly one user goes to
                                    // showRewardToUser with that entry, more than one goes to
                                    // showRewardToGroup at 60% of the board size, and zero adds
                                    // the cup directly.
                                    int size = RoomConfig.getInstance().getOnStageUsers().size();
                                    if (size == 1) {
                                        OneToOneActivity.getToolbarHelper(OneToOneActivity.this).rewardUser(RoomConfig.getInstance().getOnStageUsers().get(0), map);
                                    } else if (size > 1) {
                                        if (OneToOneActivity.this.isSpecialDevice) {
                                            // The division happens before the multiply, so a width
                                            // of 1285 gives 128 * 6 = 768 rather than 771.
                                            // isSpecialDevice is only passed through.
                                            OneToOneActivity.getToolbarHelper(OneToOneActivity.this).showRewardToGroup((OneToOneActivity.this.binding.webLayout.getWidth() / 10) * 6, (OneToOneActivity.this.binding.whiteboardContainer.getHeight() / 10) * 6, OneToOneActivity.this.binding.whiteboardContainer, map, true, OneToOneActivity.this.centerOffset);
                                        } else {
                                            OneToOneActivity.getToolbarHelper(OneToOneActivity.this).showRewardToGroup((OneToOneActivity.this.binding.webLayout.getWidth() / 10) * 6, (OneToOneActivity.this.binding.whiteboardContainer.getHeight() / 10) * 6, OneToOneActivity.this.binding.whiteboardContainer, map, false, OneToOneActivity.this.centerOffset);
                                        }
                                    } else {
                                        PageState.getInstance().addTrophy(map, null, OneToOneActivity.this);
                                    }
                                    OneToOneActivity.this.firstPopup.dismiss();
                                }
                            });
                            del_lin_gift.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserActionTracker.reportUserAction("android_tool_030");
                                    ControlReporter.getInstance().reportVideoListIconClick("click_video_reduce_awardcup", "减少奖杯");
                                    HashMap<String, RoomUser> map = new HashMap<>();
                                    map.put(student.peerId, student);
                                    PageState.getInstance().reduceTrophy(map, null, OneToOneActivity.this);
                                    OneToOneActivity.this.firstPopup.dismiss();
                                }
                            });
                            control_video_lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // While videoLocked is set the click does nothing, and unlike
                                    // the other entries it leaves the popup open.
                                    if (RoomState.videoLocked) {
                                        return;
                                    }
                                    UserActionTracker.reportUserAction("android_tool_028");
                                    if (student.getPublishState() == 0 || student.getPublishState() == 1 || student.getPublishState() == 4) {
                                        controlling_img.setImageResource(R.drawable.tk_button_open_video);
                                        controlling_txt.setText(R.string.video_off);
                                        // Turning video on maps 0 or 4 to 2 and 1 to 3.
                                        Integer publishState = Integer.valueOf(student.getPublishState() == 0 || student.getPublishState() == 4 ? 2 : 3);
                                        TKRoomManager.getInstance().changeUserProperty(student.peerId, "__all", "publishstate", publishState);
                                        ControlReporter.getInstance().reportVideoListIconClick("click_video_camera_authorizatio", "打开摄像头");
                                    } else {
                                        controlling_img.setImageResource(R.drawable.tk_button_close_video);
                                        controlling_txt.setText(R.string.video_on);
                                        // Turning video off maps 2 to 4 and 3 to 1. So from 3,
                                        // turning off video and then audio gives 1 and then 4.
                                        Integer publishState = Integer.valueOf(student.getPublishState() == 2 ? 4 : 1);
                                        TKRoomManager.getInstance().changeUserProperty(student.peerId, "__all", "publishstate", publishState);
                                        ControlReporter.getInstance().reportVideoListIconClick("click_video_camera_authorizatio", "关闭摄像头");
                                    }
                                    OneToOneActivity.this.firstPopup.dismiss();
                                }
                            });
                            linearLayout4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The layout is reset and the pending action run before the
                                    // popup is dismissed. The swap touch is attached last, with
                                    // topMargin + 20 and a flag that is true when the main view's
                                    // retractLayout is VISIBLE (0).
                                    swapVideoPositions();
                                    OneToOneActivity.runPendingAction(OneToOneActivity.this);
                                    OneToOneActivity.this.firstPopup.dismiss();
                                    VideoDragHelper.attachSwapTouch(getMainUserView(OneToOneActivity.this).retractLayout.getVisibility() == 0, getMainUserView(OneToOneActivity.this), getPrimaryVideo(OneToOneActivity.this), OneToOneActivity.this.topMargin + 20, OneToOneActivity.this, getSpeakerUser(OneToOneActivity.this));
                                }
                            });
                            this.firstPopup.setFocusable(false);
                            this.firstPopup.setOutsideTouchable(true);
                            // On older Android releases a PopupWindow dismisses on outside touches
                            // only when it has a background, hence the empty BitmapDrawable.
                            // Because the popup is not focusable, outside touches also reach the
                            // views behind it.
                            this.firstPopup.setBackgroundDrawable(new BitmapDrawable());
                            if (RoomConfig.getInstance().getPageMode() == 0) {
                                if (watchStudentState == 3) {
                                    imageView3.setVisibility(View.GONE);
                                    // Centres the popup on the student video. showAsDropDown
                                    // offsets from the anchor's bottom-left corner. For a 400x300
                                    // view and a 200x100 popup, x = 200 - 100 = 100 and y = -150 -
                                    // 50 = -200, so the popup spans x 100 to 300 and y 100 to 200
                                    // inside the view.
                                    this.firstPopup.showAsDropDown(studentVideoHolder.itemView, (studentVideoHolder.itemView.getWidth() / 2) - (this.firstPopup.getContentView().getMeasuredWidth() / 2), (-(studentVideoHolder.itemView.getHeight() / 2)) - (this.firstPopup.getContentView().getMeasuredHeight() / 2));
                                } else if (watchStudentState == 0) {
                                    int[] intArray2 = new int[2];
                                    studentVideoHolder.itemView.getLocationOnScreen(intArray2);
                                    imageView4.setVisibility(View.VISIBLE);
                                    imageView3.setVisibility(View.GONE);
                                    // With gravity 0, x and y are absolute screen coordinates. The
                                    // popup's right edge meets the video's left edge: a video at x
                                    // 500 with a 200-wide popup gives x 300.
                                    this.firstPopup.showAtLocation(studentVideoHolder.itemView, 0, intArray2[0] - this.firstPopup.getContentView().getMeasuredWidth(), intArray2[1]);
                                } else {
                                    imageView3.setVisibility(View.VISIBLE);
                                    imageView4.setVisibility(View.GONE);
                                    int[] intArray2 = new int[2];
                                    studentVideoHolder.itemView.getLocationOnScreen(intArray2);
                                    // Puts the popup's left edge on the video's right edge: a
                                    // video at x 500 that is 400 wide gives x 900.
                                    this.firstPopup.showAtLocation(studentVideoHolder.itemView, 0, intArray2[0] + studentVideoHolder.itemView.getMeasuredWidth(), intArray2[1]);
                                }
                            }
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView3.getLayoutParams();
                            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) imageView4.getLayoutParams();
                            // Sets the arrow's top margin. A popup 240 high gives 80 with a third
                            // or 30 with an eighth. The eighth applies only when watchStudentState
                            // is 2 and the student video is not taller than the teacher video. The
                            // margins are set after the popup has already been shown.
                            if (watchStudentState == 2) {
                                if (studentVideoHolder.itemView.getMeasuredHeight() > teacherVideoHolder.itemView.getMeasuredHeight()) {
                                    layoutParams.setMargins(0, this.firstPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
                                    layoutParams1.setMargins(0, this.firstPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
                                } else {
                                    layoutParams.setMargins(0, this.firstPopup.getContentView().getMeasuredHeight() / 8, 0, 0);
                                    layoutParams1.setMargins(0, this.firstPopup.getContentView().getMeasuredHeight() / 8, 0, 0);
                                }
                            } else {
                                layoutParams.setMargins(0, this.firstPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
                                layoutParams1.setMargins(0, this.firstPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
                            }
                        }
                    }
                }
            }
        } else {
            this.isAudioEnabled = true;
        }
    }
    private CustomTimerTask upTask;
    private MemberListPopup memberListPopup;
    private PopupWindow avControlPopup;
    private PlaybackSeekPopup playbackPopup;
    private int pendingRequestCode;
    private int watchStudentState;
    private boolean isClear;
    private View currentMemberAvatar;
    public int[] toolbarPosition = {9, 10, 11, 12};
    private boolean isFirstShow = true;

    /**
     * Timer tick that advances the class clock by one unit per run.
     */
    public class CustomTimerTask extends TimerTask {
        @Override
        public void run() {
            // 累加时间，上课中时刷新计时
            PageState.elapsed = (PageState.ticks += 1L) - PageState.startTicks;
            // The counters advance before class begins too; only the display update waits for it.
            if (RoomState.isClassBegin) {
                updateTimeDisplay();
            }
        }
    }

    /**
     * 显示音视频控制弹窗（仅老师）
     */
    public void showAvControlPopup(RoomUser roomUser) {
        // The touch interceptor clears this flag when a tap lands on the main user view while the
        // popup is open. The next call is then swallowed and the flag restored, so the tap that
        // closed the popup does not reopen it at once.
        if (!autoPlayEnabled) {
            autoPlayEnabled = true;
            return;
        }
        if (TKRoomManager.getInstance().getMySelf().role != 0) {
            return;
        }
        PopupWindow window = avControlPopup;
        if (window != null && window.isShowing() || !FeatureFlags.isPreClassControlEnabled() && !RoomState.isClassBegin) {
            return;
        }
        selectedUser = roomUser;
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tk_popup_av_control, null);
        LinearLayout videoControl = (LinearLayout) view.findViewById(R.id.lin_video_control);
        LinearLayout audioControl = (LinearLayout) view.findViewById(R.id.lin_audio_control);
        LinearLayout changeLayout = (LinearLayout) view.findViewById(R.id.lin_change);
        ImageView cameraImage = (ImageView) view.findViewById(R.id.img_camera);
        ImageView audioImage = (ImageView) view.findViewById(R.id.img_audio);
        TextView cameraText = (TextView) view.findViewById(R.id.txt_camera);
        TextView audioText = (TextView) view.findViewById(R.id.txt_audio);
        RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.rlyt_content);
        ImageView rightArrow = (ImageView) view.findViewById(R.id.right_arr);
        ImageView leftArrow = (ImageView) view.findViewById(R.id.left_arr);
        // The change-layout entry appears only in mode 2.
        if (roomLayoutMode == 2 && TKRoomManager.getInstance().getMySelf().role == 0) {
            changeLayout.setVisibility(View.VISIBLE);
        } else {
            changeLayout.setVisibility(View.GONE);
        }
        // Measuring with 0, 0 (unspecified) gives the content's natural size before showing. The
        // offsets and arrow margins below depend on it.
        view.measure(0, 0);
        (avControlPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        OneToOneActivity activity = OneToOneActivity.this;
                        // Returning false leaves the touch to the popup's normal handling, so
                        // outside taps still dismiss it.
                        activity.autoPlayEnabled = !DialogUtils.isTouchInsideView(event,
                                OneToOneActivity.getMainUserView(activity).rootLayout);
                        return false;
                    }
                });
        // The icon and label show the action a tap will take. With audio on (any state but 0, 2 or
        // 4), the button offers to close audio.
        if (roomUser.getPublishState() != 0 && roomUser.getPublishState() != 2 && roomUser.getPublishState() != 4) {
            audioImage.setImageResource(R.drawable.tk_button_open_audio);
            audioText.setText(R.string.close_audio);
        } else {
            audioImage.setImageResource(R.drawable.tk_button_close_audio);
            audioText.setText(R.string.open_audio);
        }
        // Same rule for video, which counts as on for any state but 0, 1 or 4.
        if (roomUser.getPublishState() != 0 && roomUser.getPublishState() != 1 && roomUser.getPublishState() != 4) {
            cameraImage.setImageResource(R.drawable.tk_button_open_video);
            cameraText.setText(R.string.video_off);
        } else {
            cameraImage.setImageResource(R.drawable.tk_button_close_video);
            cameraText.setText(R.string.video_on);
        }
        videoControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // In audio-only rooms the video toggle does nothing and leaves the popup open.
                if (RoomState.isAudioOnly) {
                    return;
                }
                int publishState = roomUser.getPublishState();
                int openState = 2;
                int closedState = 4;
                // Video counts as on for any state other than 0, 1 or 4. Turning it off maps 2 to
                // 4 and any other on-state to 1, so 3 becomes 1.
                if (publishState != 0 && roomUser.getPublishState() != 1 && roomUser.getPublishState() != 4) {
                    cameraImage.setImageResource(R.drawable.tk_button_close_video);
                    cameraText.setText(R.string.video_on);
                    TKRoomManager instance = TKRoomManager.getInstance();
                    RoomUser user = roomUser;
                    instance.changeUserProperty(user.peerId, "__all", "publishstate",
                            Integer.valueOf(user.getPublishState() != 2 ? 1 : closedState));
                } else {
                    // Turning video on maps 0 and 4 to 2 and any other state to 3, so 1 becomes 3.
                    cameraImage.setImageResource(R.drawable.tk_button_open_video);
                    cameraText.setText(R.string.video_off);
                    TKRoomManager instance = TKRoomManager.getInstance();
                    RoomUser user = roomUser;
                    instance.changeUserProperty(user.peerId, "__all", "publishstate",
                            Integer.valueOf(user.getPublishState() != 0 && roomUser.getPublishState() != 4 ? 3 : openState));
                }
                OneToOneActivity.this.avControlPopup.dismiss();
            }
        });
        audioControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                int publishState = roomUser.getPublishState();
                int openState = 3;
                int closedState = 4;
                // Audio counts as on for any state other than 0, 2 or 4. Turning it off maps 3 to
                // 2 and any other on-state to 4, so 1 becomes 4.
                if (publishState != 0 && roomUser.getPublishState() != 2 && roomUser.getPublishState() != 4) {
                    audioImage.setImageResource(R.drawable.tk_button_close_audio);
                    audioText.setText(R.string.open_audio);
                    TKRoomManager instance = TKRoomManager.getInstance();
                    RoomUser user = roomUser;
                    instance.changeUserProperty(user.peerId, "__all", "publishstate",
                            Integer.valueOf(user.getPublishState() == 3 ? 2 : closedState));
                } else {
                    // Turning audio on maps 0 and 4 to 1 and any other state to 3, so 2 becomes 3.
                    audioImage.setImageResource(R.drawable.tk_button_open_audio);
                    audioText.setText(R.string.close_audio);
                    TKRoomManager instance = TKRoomManager.getInstance();
                    RoomUser user = roomUser;
                    instance.changeUserProperty(user.peerId, "__all", "publishstate",
                            Integer.valueOf(user.getPublishState() == 0 || roomUser.getPublishState() == 4 ? 1 : openState));
                }
                OneToOneActivity.this.avControlPopup.dismiss();
            }
        });
        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout reset and pending action run before the popup closes. The swap touch
                // is then attached using the mask visibility read after the reset.
                swapVideoPositions();
                OneToOneActivity.runPendingAction(OneToOneActivity.this);
                OneToOneActivity.this.avControlPopup.dismiss();
                boolean maskVisible = OneToOneActivity.getMainUserView(OneToOneActivity.this).maskLayout.getVisibility() == View.VISIBLE;
                VideoItemHolder mainHolder = OneToOneActivity.getMainUserView(OneToOneActivity.this);
                VideoItemHolder primaryHolder = OneToOneActivity.getPrimaryVideo(OneToOneActivity.this);
                OneToOneActivity activity = OneToOneActivity.this;
                // The drag offset is the top margin plus 20 px.
                VideoDragHelper.attachSwapTouch(maskVisible, mainHolder, primaryHolder, activity.topMargin + 20, activity,
                        OneToOneActivity.getSpeakerUser(activity));
            }
        });
        // The popup is non-focusable, so key events stay with the activity. Outside taps dismiss
        // it, and the background drawable lets that dismissal work.
        avControlPopup.setFocusable(false);
        avControlPopup.setOutsideTouchable(true);
        avControlPopup.setBackgroundDrawable(new BitmapDrawable());
        int layoutMode = roomLayoutMode;
        if (layoutMode == 3) {
            rightArrow.setVisibility(View.GONE);
            PopupWindow popup = avControlPopup;
            LinearLayout anchor = teacherVideoHolder.rootLayout;
            // Mode 3 centers the popup horizontally over the teacher view. A 400 px wide anchor
            // and a 200 px popup give an x offset of 100.
            popup.showAsDropDown(anchor, anchor.getWidth() / 2 - avControlPopup.getContentView().getMeasuredWidth() / 2,
                    -teacherVideoHolder.rootLayout.getHeight() / 2 - avControlPopup.getContentView().getMeasuredWidth() / 2);
        } else if (layoutMode == 0) {
            rightArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.VISIBLE);
            int[] location = new int[2];
            teacherVideoHolder.rootLayout.getLocationOnScreen(location);
            PopupWindow popup = avControlPopup;
            // Mode 0 places the popup just left of the teacher view, top-aligned, at absolute
            // screen coordinates.
            popup.showAtLocation(teacherVideoHolder.rootLayout, 0,
                    location[0] - popup.getContentView().getMeasuredWidth(), location[1]);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.GONE);
            int[] location = new int[2];
            teacherVideoHolder.rootLayout.getLocationOnScreen(location);
            PopupWindow popup = avControlPopup;
            LinearLayout anchor = teacherVideoHolder.rootLayout;
            // Other modes place it just right of the teacher view.
            popup.showAtLocation(anchor, 0, location[0] + anchor.getMeasuredWidth(), location[1]);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightArrow.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) leftArrow.getLayoutParams();
        // The arrow's top margin is a third of the popup height, or an eighth in mode 2 when the
        // teacher view is not taller than the student view. A 240 px popup gives 80 or 30.
        if (roomLayoutMode == 2) {
            if (teacherVideoHolder.rootLayout.getMeasuredHeight() > studentVideoHolder.rootLayout.getMeasuredHeight()) {
                layoutParams.setMargins(0, avControlPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
                layoutParams1.setMargins(0, avControlPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
            } else {
                layoutParams.setMargins(0, avControlPopup.getContentView().getMeasuredHeight() / 8, 0, 0);
                layoutParams1.setMargins(0, avControlPopup.getContentView().getMeasuredHeight() / 8, 0, 0);
            }
        } else {
            layoutParams.setMargins(0, avControlPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
            layoutParams1.setMargins(0, avControlPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /**课件异常时  整个页面触摸时刷新*/
        if (!TextUtils.isEmpty(RoomConfig.getInstance().getUrl())) {
            if (!RoomConfig.getInstance().isLoaded()) {
                // Reload only while a courseware URL is set but not yet loaded, in mode 2, for
                // touches outside the web view. This runs for every such touch event, not only
                // taps.
                if (!DialogUtils.isTouchInsideView(ev, binding.webView) && currentLayoutMode == 2) {
                    // Loading about:blank first forces a fresh load even though the URL is
                    // unchanged.
                    binding.webView.loadUrl("about:blank");
                    binding.webView.loadUrl(RoomConfig.getInstance().getUrl());
                }
            }
        }

        // The event is always passed on, whether or not a reload happened.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onExpand() {
        // Screenshots use request value 102, which is kept as pendingCode only when permission is
        // already granted.
        requestWriteStoragePermission(102);
    }

    public void closeMediaVideo() {
        binding.mediaLayout.setVisibility(View.GONE);
        binding.mediaVideoView.stopPlayback();
        binding.mediaVideoView.setVisibility(View.GONE);
        if (cameraSwitching) {
            RoomUser user = TKRoomManager.getInstance().getUser(teacherVideoHolder.label);
            if (user != null) {
                int publishState = user.publishState;
                // Only users with publishState 2 or 3 get their renderer back. Users no longer
                // found in the room are skipped.
                if (publishState >= 2 && publishState <= 3) {
                    teacherVideoHolder.videoRenderer.setVisibility(View.VISIBLE);
                    // This layers the video surface above ordinary surface views in the window.
                    teacherVideoHolder.videoRenderer.setZOrderMediaOverlay(true);
                }
            }
            RoomUser user1 = TKRoomManager.getInstance().getUser(studentVideoHolder.label);
            if (user1 != null) {
                int publishState = user1.publishState;
                if (publishState >= 2 && publishState <= 3) {
                    studentVideoHolder.videoRenderer.setVisibility(View.VISIBLE);
                    studentVideoHolder.videoRenderer.setZOrderMediaOverlay(true);
                }
            }
        }
        // Cleared on every call, even when neither user is found.
        cameraSwitching = false;
        WhiteBoradConfig.getsInstance().hideWalkView(false);
    }

    @Override
    public void onCaptured(String path, int width, int height) {
        // Posted so the view and animation work runs on the UI thread.
        binding.screenshotLayout.post(new Runnable() {
            @Override
            public void run() {
                OneToOneActivity.this.binding.screenshotLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) OneToOneActivity.this.binding.screenshotPreviewIcon.getLayoutParams();
                // The preview is half the captured size, e.g. 1920x1080 becomes 960x540.
                layoutParams.width = width / 2;
                layoutParams.height = height / 2;
                OneToOneActivity.this.binding.screenshotPreviewIcon.setLayoutParams(layoutParams);
                Glide.with(OneToOneActivity.this).applyDefaultRequestOptions(new RequestOptions().transform(new BitmapTransformation() {
                    @Override
                    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        Bitmap result = pool.get(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                        result.setHasAlpha(true);
                        Canvas canvas = new Canvas(result);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        Shader.TileMode mode;
                        paint.setShader(new BitmapShader(bitmap, mode = Shader.TileMode.CLAMP, mode));
                        // Corners are rounded to 5 dp. CLAMP repeats edge pixels if the shader
                        // reaches past the bitmap.
                        canvas.drawRoundRect(new RectF(0.0F, 0.0F, bitmapWidth, bitmapHeight),
                                DensityUtils.dpToPx(OneToOneActivity.this, 5.0F), DensityUtils.dpToPx(OneToOneActivity.this, 5.0F),
                                paint);
                        return result;
                    }

                    @Override
                    public void updateDiskCacheKey(@NonNull MessageDigest digest) {}
                })).load(new File(path)).into(OneToOneActivity.this.binding.screenshotPreviewIcon);
                AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
                animation.setDuration(1000L);
                animation.setFillAfter(false);
                OneToOneActivity.this.binding.screenshotPreviewIcon.startAnimation(animation);
                OneToOneActivity activity = OneToOneActivity.this;
                // This slides the preview toward the lower left. With screenWidth 1080 and a 300
                // px preview, translationX is -(540 - 150 + 40) = -430.
                ObjectAnimator animator = ObjectAnimator.ofFloat(activity.binding.screenshotLayout, "translationX",
                        new float[]{-(activity.screenWidth / 2 - layoutParams.width / 2 + 40)});
                animator.setDuration(500L);
                OneToOneActivity activity1 = OneToOneActivity.this;
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(activity1.binding.screenshotLayout, "translationY",
                        new float[]{activity1.screenHeight / 2 - layoutParams.height / 2 - 40});
                animator2.setDuration(500L);
                PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("scaleX", 1.0F, 0.5F);
                PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleY", 1.0F, 0.5F);
                ObjectAnimator animator4 = ObjectAnimator.ofPropertyValuesHolder(OneToOneActivity.this.binding.screenshotLayout, holder,
                        holder1);
                animator2.setDuration(500L);
                animator4.setDuration(500L);
                ObjectAnimator animator7 = ObjectAnimator.ofFloat(OneToOneActivity.this.binding.screenshotLayout, "alpha",
                        new float[]{0.0F});
                ObjectAnimator animator8 = ObjectAnimator.ofFloat(OneToOneActivity.this.binding.screenshotLayout, "alpha",
                        new float[]{1.0F});
                animator7.setDuration(1000L);
                animator8.setDuration(2000L);
                OneToOneActivity.setAnimatorSet(OneToOneActivity.this, new AnimatorSet());
                OneToOneActivity.getAnimatorSet(OneToOneActivity.this).addListener(new AnimatorListenerAdapter() {
                    // Every animated property is reset so the next screenshot starts from the
                    // untransformed layout.
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        OneToOneActivity.this.binding.screenshotLayout.setVisibility(View.GONE);
                        OneToOneActivity.this.binding.screenshotLayout.setAlpha(1.0F);
                        OneToOneActivity.this.binding.screenshotLayout.setScaleX(1.0F);
                        OneToOneActivity.this.binding.screenshotLayout.setScaleY(1.0F);
                        OneToOneActivity.this.binding.screenshotLayout.setTranslationX(0.0F);
                        OneToOneActivity.this.binding.screenshotLayout.setTranslationY(0.0F);
                    }
                });
                OneToOneActivity.getAnimatorSet(OneToOneActivity.this).playTogether(animator, animator2, animator4);
                // Both calls add to the same set. Translation and scale run together, then alpha
                // returns to 1 over 2 s after the slide, then fades to 0 over 1 s, all after the 1
                // s start delay.
                OneToOneActivity.getAnimatorSet(OneToOneActivity.this).playSequentially(animator, animator8, animator7);
                OneToOneActivity.getAnimatorSet(OneToOneActivity.this).setStartDelay(1000L);
                OneToOneActivity.getAnimatorSet(OneToOneActivity.this).start();
            }
        });
    }

    public void publishCurrentPage() {
        ShareDoc currentFileDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
        // With no current document, no page message is sent.
        if (currentFileDoc != null) {
            JSONObject object = Packager.pageSendData(currentFileDoc);
            TKRoomManager.getInstance()
                    .pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all", object.toString(), true, null, null);
        }
    }

    @Override
    public void hideDownload(final boolean download) {
        // Run on the UI thread because this may be called from other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OneToOneActivity activity = OneToOneActivity.this;
                if (activity.binding.downloadProgressView != null) {
                    // Once loading was skipped, the progress view stays hidden and the content stays
                    // visible even while downloading.
                    if (download && !activity.loadingSkipped) {
                        OneToOneActivity.this.binding.downloadProgressView.setVisibility(View.VISIBLE);
                        setContentVisibility(OneToOneActivity.this, View.GONE);
                    } else {
                        OneToOneActivity.this.binding.downloadProgressView.setVisibility(View.GONE);
                        setContentVisibility(OneToOneActivity.this, View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onState(int ret) {
        requestWriteStoragePermission(ret);
    }

    @Override
    public void onStatusChanged(int currentStatus) {
        currentLayoutMode = currentStatus;
        // -1 is stored as the current mode but never forwarded to the web view.
        if (currentStatus != -1) {
            binding.helpWebView.setState(currentStatus);
        }
    }

    public void showShareFragment(String videoID, Map<String, Object> ext) {
        // The full-screen video is cleared only with a pending action, class begun and the flag
        // on.
        if (hasPendingAction && RoomState.isClassBegin && FeatureFlags.isVideoOverFullScreenShown()) {
            RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, false);
        }
        applyVolumeLevel(View.GONE);
        binding.rlContainer.setVisibility(View.VISIBLE);
        (mediaShareFragment = MediaPresenter.getInstance()).setMedia(videoID, ext);
        mediaShareFragment.attachLayout(fullLayoutParams);
        mediaShareFragment.setLayout(binding.largetView.getLayoutParams(), RoomState.isPlayback);
        mediaShareFragment.setListener(this);
        // The fragment gets cameraSwitching as it is now; later changes are not passed to it.
        mediaShareFragment.setMuted(cameraSwitching);
        (shareTransaction = (fragmentManager = getSupportFragmentManager()).beginTransaction()).add(R.id.fl_share_screen, mediaShareFragment);
        // The mediaShareFragment and transaction fields are replaced on every call.
        shareTransaction.commit();
    }

    @Override
    public void switchLayoutMode(int currentLayout) {
        // Re-selecting the current mode does nothing, so no teardown happens.
        if (roomLayoutMode == currentLayout) {
            return;
        }
        // Sharing stops and the holders reset while the old mode is still stored.
        stopSharingIfTeacher();
        resetVideoHolders();
        roomLayoutMode = currentLayout;
        VideoDragHelper.layoutType = currentLayout;
        // Views are re-added teacher first, then student, so the student view comes later in the
        // container's child order.
        binding.videoContainer.removeAllViews();
        binding.videoContainer.addView(teacherVideoHolder.rootLayout);
        binding.videoContainer.addView(studentVideoHolder.rootLayout);
        // Mode 2 skips the default layout restore.
        if (roomLayoutMode != 2) {
            restoreLayout();
        }
        refreshPanelState();
    }

    @Override
    public void onChatEvent(String currentId, int volume) {
        RoomUser roomUser = TKRoomManager.getInstance().getUser(currentId);
        if (roomUser != null && roomUser.role == 0) {
            // The volume bar shows only for states 1 or 3. Nothing here hides it again.
            if (roomUser.getPublishState() == 1 || roomUser.getPublishState() == 3) {
                teacherVideoHolder.volumeBar.setVisibility(View.VISIBLE);
                teacherVideoHolder.volumeBar.setProgress(volume);
            }
        } else if (roomUser != null && roomUser.role == 2) {
            if (roomUser.getPublishState() == 1 || roomUser.getPublishState() == 3) {
                studentVideoHolder.volumeBar.setVisibility(View.VISIBLE);
                studentVideoHolder.volumeBar.setProgress(volume);
            } else {
                // Other states leave the student's volume bar as it is.
                roomUser.getPublishState();
            }
        }
    }

    @Override
    public void onRoomReset() {
        binding.connectingLayout.setVisibility(View.VISIBLE);
        binding.connectionStatusText.setText(getString(R.string.connected));
        PhotoControlPopup.getInstance().dismiss();
        // -1 is passed as the room id on reset.
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectMedia(-1L);
        removeMediaFragment();
        removeScreenFragment();
        removeFileFragment();
        updateMainVideo();
        binding.rlContainer.setVisibility(View.GONE);
        // Preview mode keeps the loading icon and badges as they are.
        if (!RoomState.isPreview) {
            ImageView loadingIcon = binding.loadingImage;
            if (loadingIcon != null) {
                loadingIcon.clearAnimation();
                if (mediaGif != null) {
                    mediaGif.stop();
                }
            }
            binding.leftBadge.setVisibility(View.INVISIBLE);
            binding.rightBadge.setVisibility(View.INVISIBLE);
        }
        if (timeListener != null) {
            // Posted so notifyReady runs after work already queued on the connecting layout.
            binding.connectingLayout.post(new Runnable() {
                @Override
                public void run() {
                    OneToOneActivity.this.timeListener.reset();
                }
            });
        }
        // The connected flag is set after all views are reset, and the toolbar refresh reads it.
        MediaStateManager.getInstance().setConnected(true);
        PageFlipController helper = this.toolbarHelper;
        if (helper != null) {
            helper.refresh();
        }
    }

    @Override
    public void requestWriteStoragePermission(int ret) {
        int hasPermission = ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // The request code is always 101 whatever ret is. ret is not kept, so nothing is saved
            // on this call when permission is missing.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101
            );
            return;
        }
        // Saving runs only once permission is already granted.
        pendingCode = ret;
        inBackground = true;
        app.classroom.util.CameraHelper.openCamera(this);
    }

    public int dbClc = 4;

    public double voice = 0.0;
    private float offsetX;
    private FilePresenter docFragment;

    @Override
    public void onRoomMessage(int type, String msg) {
        if (type == 10004) {
            // Codes 10004 and 10005 post their dialogs to the UI thread; 10002 and the dialog
            // codes act directly on the calling thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showNetDialog(OneToOneActivity.this,getString(R.string.udp_alert));
                }
            });
        } else if(10002 == type){
            // Order matters: views are hidden and the selected file is cleared to -1 before room
            // resources are released and the activity finishes.
            binding.joiningLayout.setVisibility(View.GONE);
            removeMediaFragment();
            removeScreenFragment();
            removeFileFragment();
            binding.docContainer.setVisibility(View.GONE);
            CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectMedia(-1L);
            releaseRoom();
            finish();
        } else if(type == 10005){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showNetDialog(OneToOneActivity.this,getString(R.string.fire_wall_alert));
                    // The own user's udpstate is set to 2 for "__all" only after the dialog is
                    // shown.
                    TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId,"__all","udpstate",2);

                }
            });
        } else if(type == 63){
            DialogUtils.showExitStyleDialog(this, R.string.remind, getString(R.string.error_63), new DialogUtils.DialogCallback() {
                @Override
                public void onOk(Dialog dialog) {
                    // The 63, 64 and 2507 handlers are identical: reset the toolbar, restore the
                    // allowed flag, clear finishingToTransition, leave the room, then dismiss.
                    getToolbarHelper(OneToOneActivity.this).release(OneToOneActivity.this);
                    setAllowedFlag(OneToOneActivity.this, true);
                    finishingToTransition = false;
                    TKRoomManager.getInstance().leaveRoom();
                    dialog.dismiss();
                }
            });
        } else if(type == 64){
            DialogUtils.showExitStyleDialog(this, R.string.remind, getString(R.string.error_64), new DialogUtils.DialogCallback() {
                @Override
                public void onOk(Dialog dialog) {
                    getToolbarHelper(OneToOneActivity.this).release(OneToOneActivity.this);
                    setAllowedFlag(OneToOneActivity.this, true);
                    finishingToTransition = false;
                    TKRoomManager.getInstance().leaveRoom();
                    dialog.dismiss();
                }
            });
        } else if(type == 2507){
            DialogUtils.showExitStyleDialog(this, R.string.remind, getString(R.string.error_2507), new DialogUtils.DialogCallback() {
                @Override
                public void onOk(Dialog dialog) {
                    getToolbarHelper(OneToOneActivity.this).release(OneToOneActivity.this);
                    setAllowedFlag(OneToOneActivity.this, true);
                    finishingToTransition = false;
                    TKRoomManager.getInstance().leaveRoom();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Hides the document container, clears the selected file and removes the media fragment;
     * afterwards mediaShareFragment is null until it is fetched again.
     */
    public void removeMediaFragment() {
        applyVolumeLevel(0);
        if(binding.docContainer != null){
            binding.docContainer.setVisibility(View.GONE);
        }
        mediaShareFragment = MediaPresenter.getInstance();
        fragmentManager = getSupportFragmentManager();
        shareTransaction = fragmentManager.beginTransaction();
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectMedia(-1L);
        shareTransaction.remove(mediaShareFragment);
        shareTransaction.commit();
        mediaShareFragment = null;
    }


    /**
     * Request 1 is handled by request code alone; request 2 is handled by the stored
     * pendingRequestCode, not by requestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
               if(cameraPausedForResult){
                   TKRoomManager.getInstance().resumeLocalCamera();
                   // This only runs when the flag is true, so the toggle always leaves it false.
                   cameraPausedForResult   = !cameraPausedForResult;
                }
                cameraPausedByUser = false;

                if(resultCode == RESULT_OK){
                    app.classroom.util.CameraHelper.handleCameraResult(null, this, requestCode,data);
                    // The add-course dialog closes only for pending request 102, and only when
                    // class has not begun or the own role is not 2.
                    if (pendingRequestCode == 102 && (!RoomState.isClassBegin || TKRoomManager.getInstance().getMySelf().role != 2)) {
                        if(AddCourseDialog.getInstance().getDialog() != null && AddCourseDialog.getInstance().getDialog().isShowing()){
                            AddCourseDialog.getInstance().getDialog().dismiss();
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if(pendingRequestCode==101){
                        RoomUser mySelf = TKRoomManager.getInstance().getMySelf();
                        boolean disablechat = false;
                        if (mySelf.properties.containsKey("disablechat")) {
                            try {
                                disablechat = DialogUtils.toBoolean(mySelf.properties.get("disablechat"));
                            } catch (ClassCastException e) {
                                // 类型不符时按未禁言处理
                            }
                        }
                        // A chat-disabled user returns here, so the input popup is left as is and
                        // the result is dropped.
                        if (disablechat) {
                            return ;
                        }
                        if (roomPopupManager != null) {
                            roomPopupManager.clearInput();
                            roomPopupManager.close();
                        }
                        app.classroom.util.CameraHelper.handleResult(this, data, pendingRequestCode);
                    }else {
                        app.classroom.util.CameraHelper.handleResult(this, data, pendingRequestCode);
                        if (pendingRequestCode == 102 && (!RoomState.isClassBegin || TKRoomManager.getInstance().getMySelf().role != 2)) {
                            if (AddCourseDialog.getInstance().getDialog() != null && AddCourseDialog.getInstance().getDialog().isShowing()) {
                                AddCourseDialog.getInstance().getDialog().dismiss();
                            }
                            // The course list reopens only if the page flip button is both shown
                            // and allowed, 300 ms after the add-course dialog is dismissed.
                            if(!RoomControler.isHiddenPageFlipButton() && RoomControler.isAllowedFlipButton()){
                                this.binding.flipButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CourseDialogFragment.getInstance().show(getSupportFragmentManager(), CourseDialogFragment.class.getName());
                                    }
                                }, 300);
                            }
                        }
                    }
                }
                break;
            case 100:
                if (resultCode == RESULT_OK) {
                    binding.flipButton.setChecked(true);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_file_person_media_list) {
            DensityUtils.hideKeyboard(OneToOneActivity.this);

            if(isChecked){
                UserActionTracker.reportUserAction("android_menu_002");
                // Disabled so repeated taps cannot open a second dialog; this method never
                // re-enables it.
                binding.mediaListCheck.setEnabled(false);
                if(binding.toolCaseCheck.isChecked()){
                    binding.toolCaseCheck.setChecked(false);
                }
                // The screen view is attached to the course dialog only when the current
                // document's file id is 0.
                if(WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid() ==0){
                    CourseDialogFragment.getInstance().setBackgroundBitmap(binding.screenView);
                }
                CourseDialogFragment.getInstance().show(getSupportFragmentManager(), CourseDialogFragment.class.getName());
            }else {
                if(CourseDialogFragment.getInstance().getDialog()!= null && CourseDialogFragment.getInstance().getDialog().isShowing()){
                    CourseDialogFragment.getInstance().dismiss();
                }
            }
        } else if (id == R.id.cb_member_list) {
            UserActionTracker.reportUserAction("android_menu_001");
            DensityUtils.hideKeyboard(OneToOneActivity.this);

            if (isChecked){
                binding.memberListCheck.setEnabled(false);
                // The popup is 442/1024 of the screen width, e.g. 2048 px wide gives 884 px, and
                // takes the full web layout height.
                chatPopupManager.showPopup(binding.webLayout, binding.memberAnchor, ScreenUtils.getScreenWidth() * 442 / 1024, binding.webLayout.getHeight());
                if(binding.toolCaseCheck.isChecked()){
                    binding.toolCaseCheck.setChecked(false);
                }
            }else{
                chatPopupManager.dismissPopup();
            }
        } else if (id == R.id.cb_tool_case) {
            //打开工具箱
            if(isChecked){
                UserActionTracker.reportUserAction("android_menu_003");
                binding.toolCaseCheck.setEnabled(false);

                ToolsPopup.getInstance().showAt(buttonView, binding.toolAnchor,roomLayoutMode);
                // Unchecking in onDismiss re-enters this method with isChecked false, which calls
                // dismiss once more; the checkbox is re-enabled 100 ms after dismissal.
                ToolsPopup.getInstance().getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        binding.toolCaseCheck.setChecked(false);
                        binding.toolCaseCheck.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                binding.toolCaseCheck.setEnabled(true);
                            }
                        },100);
                    }
                });
            }else{
                ToolsPopup.getInstance().dismiss();
            }

            DensityUtils.hideKeyboard(OneToOneActivity.this);
        } else if (id == R.id.cb_setting) {
            if (isChecked) {
                UserActionTracker.reportUserAction("android_menu_008");
                SettingPopup.getInstance().show(OneToOneActivity.this, binding.webLayout, buttonView, binding.toolAnchor, isSpecialDevice);
            } else {
                SettingPopup.getInstance().dismiss();
            }
        } else if (id == R.id.cb_choose_photo) {
            if(isChecked){
                PhotoControlPopup.getInstance().show(this,binding.choosePhotoCheck,this);
            }else{
                PhotoControlPopup.getInstance().dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llyt_back || id == R.id.img_play_back_out) {
            //返回
            confirmLogout();
        } else if (id == R.id.txt_class_begin) {
            if (RoomState.isClassBegin) {
                // The timed handler is used only when the class-time limit is on and seconds still
                // remain; at zero or below the untimed handler runs.
                if (FeatureFlags.isFlag182Enabled() && RoomTimeUtils.getRemainingTime(PageState.roomEndTime) > 0) {
                    showClassEndDialog();
                } else {
                    handleClassButton();
                }
            } else {
                if (FeatureFlags.isClassEndedFiveMinutesLate()) {
                    PageState.getInstance().requestClassBegin();
                } else {
                    PageState.getInstance().requestClassBegin();
                }

            }
        } else if (id == R.id.tv_input) {
            TKRoomManager.getInstance().getMySelf().properties.containsKey("disablechat");
            if (TKRoomManager.getInstance().getMySelf().role == 2) {
                if (StringListStore.allChatDisabled) {
                    ToastUtil.show(this, binding.chatEditText.getText().toString(), Toast.LENGTH_SHORT);
                } else {
                    if (isSpecialDevice) {
                        // The input popup is 90% of the whiteboard size with integer division,
                        // e.g. 1000 x 601 gives 900 x 540.
                        roomPopupManager.showInputPopup((binding.whiteboardContainer.getWidth() * 9) / 10, (binding.whiteboardContainer.getHeight() * 9) / 10, binding.whiteboardContainer, binding.chatAnchor, centerOffset, true, this);
                    } else {
                        roomPopupManager.showInputPopup((binding.whiteboardContainer.getWidth() * 9) / 10, (binding.whiteboardContainer.getHeight() * 9) / 10, binding.whiteboardContainer, binding.chatAnchor, centerOffset, false, this);
                    }
                }
            } else {
                if (isSpecialDevice) {
                    roomPopupManager.showInputPopup((binding.whiteboardContainer.getWidth() * 9) / 10, (binding.whiteboardContainer.getHeight() * 9) / 10, binding.whiteboardContainer, binding.chatAnchor, centerOffset, true, this);
                } else {
                    roomPopupManager.showInputPopup((binding.whiteboardContainer.getWidth() * 9) / 10, (binding.whiteboardContainer.getHeight() * 9) / 10, binding.whiteboardContainer, binding.chatAnchor, centerOffset, false, this);
                }
            }
        } else if (id == R.id.cb_choose_shut_chat) {
            // The selected state is flipped first, so the new value is what gets sent.
            binding.shutChatIcon.setSelected(!binding.shutChatIcon.isSelected());
            CellOrderManager.getInstance().setChatShut(binding.shutChatIcon.isSelected(), this);
        } else if (id == R.id.iv_video_change) {
            swapVideoPositions();
        } else if (id == R.id.page_iv_course_screenshots) {
            // Any running animation is ended before the capture so the captured view is in its
            // final state.
            if (animatorSet != null) {
                animatorSet.end();
            }
            if ((WhiteBoradConfig.getsInstance().getWebView() != null) && (WhiteBoradConfig.getsInstance().getWebView().getVisibility() == View.VISIBLE)) {
                // File names have one-second resolution, so two captures within the same second
                // get the same path.
                RoomMessageListener.saveWebViewAsync(this, WhiteBoradConfig.getsInstance().getWebView(), binding.screenView, FileUtils.getScreenshotDir(this) + "tk-" + System.currentTimeMillis() / 1000 + ".png",this);

            } else {
                RoomMessageListener.saveViewAsync(this, binding.screenView, FileUtils.getScreenshotDir(this) + "tk-" + System.currentTimeMillis() / 1000 + ".png", this);


            }
        } else if (id == R.id.llyt_time) {
            // 时间栏点击不做处理
        } else if (id == R.id.iv_message) {
            clearChatBadge();
            showChatPanel();
        } else if (id == R.id.flip_camera) {//切换前后摄像头
            if (TKRoomManager.getInstance().getMySelf().hasVideo) {
                // Each tap alternates the camera position, starting with
                // selectCameraPosition(false); with no video only a toast is shown.
                if (allowWhiteboardSync) {
                    allowWhiteboardSync = false;
                    TKRoomManager.getInstance().selectCameraPosition(false);
                }else{
                    allowWhiteboardSync = true;
                    TKRoomManager.getInstance().selectCameraPosition(true);
                }
            } else {
                ToastUtil.show(this,getString(R.string.tips_camera),Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.txt_go_big_class) {
            showAssembleDialog();
        } else if (id == R.id.txt_list) {
            confirmAssembleAll();
        } else if (id == R.id.txt_disband) {
            confirmDismissAll();
        } else if (id == R.id.img_close_playwarm) {
            restoreVideoViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.tk_activity_one_to_one, null, false);
        setContentView(rootView);
        // The binding must exist before the styler and the view setup below, since they all read
        // it.
        binding = new WebClassroomHolder(rootView);

        ToolbarStyler.getInstance().applyTheme(binding);
        addFloatView("");
        initViews();
        ensureRoomView();
        setupPlaceholderViews();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first; the rest of the cleanup follows it.
        super.onDestroy();

        if (preClassTimer != null) {
            preClassTimer.cancel();
        }
        if (endClassCheckTask != null) {
            endClassCheckTask.cancel();
        }
        if (systemMessageTimer != null) {
            systemMessageTimer.cancel();
        }
        if (FeatureFlags.isFloatingEnabled()){
            binding.floatBackground.endFloat();
        }
        stopService(new Intent(this, MonitorService.class));
        if (binding.localRenderer != null) {
            binding.localRenderer.release();
            // Renderers are set to null after release so a second pass does not release them
            // again.
            binding.localRenderer = null;
        }
        TimeStatusPopup.getInstance().releaseInstance();
        if (teacherVideoHolder != null) {
            if (teacherVideoHolder.videoRenderer != null) {
                teacherVideoHolder.videoRenderer.release();
                teacherVideoHolder.videoRenderer = null;
            }
        }
        if (studentVideoHolder != null) {
            if (studentVideoHolder.videoRenderer != null) {
                studentVideoHolder.videoRenderer.release();
                studentVideoHolder.videoRenderer = null;
            }
        }

        if (binding.menuLayout != null) {
            binding.menuLayout.removeAllViews();
        }
        if (timeListener != null){
            timeListener.dismissIfFinishing();
        }
        if(messageView != null){
            messageView.dismiss();
        }
        // Shared room state is reset last, after every view and timer that might read it is
        // stopped.
        RoomState.getInstance().reset();
    }

    @Override
    public void onDownloadProgress(final int progress, final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback may arrive after teardown, so the binding is checked on the UI
                // thread.
                if(binding != null){
                    // State 1 is download progress; the overlay appears only if it is hidden and
                    // loading was not skipped, and the other controls are hidden with it.
                    if (state == 1) {
                        if (binding.downloadProgressView.getVisibility() == View.GONE && !loadingSkipped) {
                            binding.downloadProgressView.setVisibility(View.VISIBLE);
                            setControlsVisibility(OneToOneActivity.this, View.GONE);
                        }

                        binding.downloadProgressView.setProgress(getString(R.string.docDownload), progress);
                    }
                    if (state == 2) {
                        // In state 2, progress 0 to 99 may show the overlay; only 100 hides it and
                        // restores the controls, so state 1 never hides it.
                        if (progress >= 0 && progress <= 99) {
                            if (binding.downloadProgressView.getVisibility() == View.GONE && !loadingSkipped) {
                                binding.downloadProgressView.setVisibility(View.VISIBLE);
                                setControlsVisibility(OneToOneActivity.this, View.GONE);
                            }
                        }

                        binding.downloadProgressView.setProgress(getString(R.string.doc_unzipping), progress);

                        if (progress == 100) {
                            binding.downloadProgressView.setVisibility(View.GONE);
                            setControlsVisibility(OneToOneActivity.this, View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here and never reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmLogout();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Voice-call and music streams are moved together so both follow the same key press.
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }

        // The ratio and progress are computed for every key, not only the volume keys.
        double volumeRatio = StudentPublishManager.computeRatio(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        int progress = (int) (100 * volumeRatio);
        if ("mp3".equals(callMode)) {
            binding.audioSeekBar.setProgress(progress);
        } else if ("mp4".equals(callMode)) {
            mediaShareFragment.progressBar.setProgress(progress);
        }else {
            // In any mode other than "mp3" or "mp4", the ratio is pushed to each publishing user
            // only on one specific device model.
            if("Lenovo TB-J706F".equals(Build.MODEL)){
                for (int i = 0;i<NetworkStatusPopup.getPublishingUsers().size();i++){
                    TKRoomManager.getInstance().setRemoteAudioVolume(volumeRatio,((RoomUser) NetworkStatusPopup.getPublishingUsers().get(i)).peerId,1);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        autoJoinEnabled = true;
        // The width check waits 1 s for layout; both widths are clamped down to the parent layout
        // width, never raised.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(screenWidth > binding.tkParentLayout.getWidth()){
                    screenWidth = binding.tkParentLayout.getWidth();
                    lastWindowWidth = binding.tkParentLayout.getWidth();
                }
            }
        }, 1000);

        RoomUser mySelf = TKRoomManager.getInstance().getMySelf();
        if(mySelf != null && RoomState.isJoinedRoom){
            // Only roles 2 and 0 report foreground state, and the property is broadcast only if
            // the activity had gone to the background.
            if (TKRoomManager.getInstance().getMySelf().role == 2 || TKRoomManager.getInstance().getMySelf().role == 0) {
                TKRoomManager.getInstance().setInBackGround(false);
                if (inBackground) {
                    TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__all", "isInBackGround", false);
                }
            }
        }

        if (inBackground) {
            // backgroundTimestamp is compared in seconds: away more than 5 s stops the service at
            // once, otherwise after 2000 ms.
            long nowSeconds = System.currentTimeMillis() / 1000L;
            binding.joiningLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopService(new Intent(OneToOneActivity.this, MonitorService.class));
                }
            }, (nowSeconds - backgroundTimestamp) > 5 ? 0 : 2000);
        }
        // inBackground must be read above before it is cleared here.
        inBackground = false;
        cameraPausedByUser = false;
        if(!RoomState.isJoinedRoom){
            binding.joiningLayout.setVisibility(View.VISIBLE);
            binding.loadingText.setText(R.string.joining_classroom_home);
        }else{
            binding.joiningLayout.setVisibility(View.GONE);
        }

        // The overlay flip state is restored on each resume while the flip button stays checked.
        if(binding.flipButton.isChecked()){
            OverlayHelper.showCountdownOverlay(this, true);
        }

        // With an empty help URL the button's visibility and listener are left untouched;
        // otherwise the listener is set again on every resume.
        if (!TextUtils.isEmpty(RoomConfig.getInstance().getHelpUrl())) {
            binding.helpLayout.setVisibility(RoomConfig.getInstance().isShowHelp() ? View.VISIBLE : View.GONE);
            binding.helpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserActionTracker.reportUserAction("android_tool_001");
                    Intent intent = new Intent(OneToOneActivity.this, HelpWebViewActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onRoomDocChange(boolean isAdd, boolean isPublic, ShareDoc shareDoc) {

        // Only non-public documents update the adapter entry; the list is refreshed for every
        // change.
        if(! isPublic) {
            CourseDialogFragment.getInstance().getOrCreateAdapter(this).updateDoc(shareDoc);
        }
        CourseDialogFragment.getInstance().refreshDocList(this,WhiteBoradConfig.getsInstance().getDocList(),0);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Other audio is turned off on every start while the feature is off; nothing here turns it
        // back on.
        if (!FeatureFlags.isOtherAudioEnabled()) {
            TKRoomManager.getInstance().enableOtherAudio(false);
        }
    }

    private int layoutType;
    private int lastIndex;

    @Override
    public void onStop() {
        // Only a real backgrounding is reported; when the activity is finishing, the room is not
        // flagged and no monitor service is started.
        if (!this.isFinishing()) {
            TKRoomManager.getInstance().setInBackGround(true);
            // inBackground keeps the monitor service to one start per background stay.
            if (!inBackground) {
                // Stored in whole seconds, not milliseconds.
                backgroundTimestamp = System.currentTimeMillis() / 1000;
                Intent intent = new Intent(OneToOneActivity.this, MonitorService.class);
                intent.putExtra("ClassName", OneToOneActivity.class.getName());
                // From Android 8.0 (API 26), a service started while the app is in the background
                // must be started as a foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                inBackground = true;
            }

            // Only roles 0 and 2 broadcast their background state to every peer through "__all".
            if (TKRoomManager.getInstance().getMySelf() != null &&
                    (TKRoomManager.getInstance().getMySelf().role == 2
                            || TKRoomManager.getInstance().getMySelf().role == 0)) {
                TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__all", "isInBackGround", true);
            }
        }
        if (binding.eyeProtectionCheck.isChecked()) {
            OverlayHelper.showCountdownOverlay(OneToOneActivity.this,false);
        }

        // The next time update after returning schedules the class clock again.
        isFirstLayout = true;

        super.onStop();
    }


    @Override
    public void onWhiteBoradAction(final String action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call posts a new Runnable, so this lock is taken on that Runnable instance.
                synchronized (this) {

                    JSONObject result = null;
                    try {
                        result = new JSONObject(action);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // A payload that is not valid JSON stops here, so neither the layout nor the
                    // floating controller sees it.
                    if (result == null) return;

                    if (result.has("scale")) {
                        // customRatio is replaced only when scale is 2; any other scale keeps
                        // the last ratio, and the initial 0 falls into the 4:3 branch.
                        scaleMode = result.optInt("scale");
                        if (scaleMode == 2) {
                            customRatio = result.optDouble("irregular");
                            irregularCount = 0;
                        }
                    }


                    // 16:9 whiteboard ratio, otherwise 4:3
                    if (Math.abs(customRatio - 16D / 9D) < 0.1) {
                        aspectWidth = 16;
                        aspectHeight = 9;
                        if (fourThreeCount == 0)
                            fourThreeCount += 1;
                    } else {
                        aspectWidth = 4;
                        aspectHeight = 3;
                        if (sixteenNineCount == 0)
                            sixteenNineCount += 1;
                    }

                    // Each counter goes 0 → 1 → 2. The layout is refreshed only on the step to 2,
                    // and the other counters are zeroed, so repeated actions in the same mode
                    // refresh once and a switch to another mode refreshes again.
                    if (fourThreeCount == 1) {
                        fourThreeCount += 1;
                        relayoutVideosOnUi();
                        sixteenNineCount = 0;
                    }

                    if (sixteenNineCount == 1) {
                        sixteenNineCount += 1;
                        relayoutVideosOnUi();
                        fourThreeCount = 0;
                    }

                    {
                        // The second pass is keyed on scale mode rather than ratio; it uses the
                        // same 0 → 1 → 2 counters, so a mode already at 2 causes no refresh.
                        if(scaleMode == 0){
                            if (fourThreeCount == 0) {
                                fourThreeCount += 1;
                            }
                        }else if(scaleMode == 1){

                            if (sixteenNineCount == 0) {
                                sixteenNineCount += 1;
                            }
                        }else if(scaleMode == 2){
                            if (irregularCount == 0) {
                                irregularCount += 1;
                            }
                        }
                    }


                    if (fourThreeCount == 1) {
                        fourThreeCount += 1;
                        relayoutVideosOnUi();
                        sixteenNineCount = 0;
                        irregularCount = 0;
                    }

                    if (sixteenNineCount == 1) {
                        sixteenNineCount += 1;
                        relayoutVideosOnUi();
                        fourThreeCount = 0;
                        irregularCount = 0;
                    }

                    // irregularCount is zeroed whenever a scale-2 action arrives, so every such
                    // action refreshes the layout once.
                    if (irregularCount == 1) {
                        irregularCount += 1;
                        relayoutVideosOnUi();
                        fourThreeCount = 0;
                        sixteenNineCount = 0;
                    }


                    if(pageFlipController != null) {
                        pageFlipController.handleAction(action);
                    }
                }
            }
        });
    }

    @Override
    public void onWhiteBoradZoom(final boolean zoomIn, final boolean animate) {
        // This visibility change runs on the calling thread, before the Runnable below is posted.
        if (zoomIn) {
            binding.bottomChatLayout.setVisibility(View.GONE);
        } else if (FeatureFlags.isBottomChatEnabled()) {
            binding.bottomChatLayout.setVisibility(View.VISIBLE);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // In a live room, a role-0 user with zoom sync enabled only toggles
                // CellOrderManager; the toolbar and whiteboard views are left unchanged.
                if (RoomState.live
                        && TKRoomManager.getInstance().getMySelf().role == 0
                        && FeatureFlags.isCellZoomEnabled()) {
                    CellOrderManager.getInstance().setEnabled(zoomIn);
                } else if (zoomIn) {
                    if (animate) {
                        binding.toolsIncludeLayout.setVisibility(View.GONE);
                        binding.whiteboardOriginLayout.setVisibility(View.GONE);
                    }
                    applyFullScreenLayout(zoomIn);
                } else {
                    if (animate) {
                        // && binds tighter than ||, so role 0 gets the tools whether or not the
                        // room is live or candraw is set.
                        if (TKRoomManager.getInstance().getMySelf().role != 4
                                && RoomState.live
                                && TKRoomManager.getInstance().getMySelf().properties.containsKey("candraw")
                                && DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))
                                || TKRoomManager.getInstance().getMySelf().role == 0) {
                            binding.toolsIncludeLayout.setVisibility(View.VISIBLE);
                        }//ecitor 只有有玩的权限才能显示出来
                        binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
                    }
                    restoreLayout(zoomIn);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, both gain and loss.
        applyRoomLayout();
    }

    @Override
    public void onDocEvent(String data) {
        if (mediaShareFragment != null)
            mediaShareFragment.handleDocEvent(data);
    }

    @Override
    public void onMessage(final int model, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // model is an index into RoomState.chatMessages; out-of-range indexes are ignored.
                if (RoomState.chatMessages.size() > model) {
                    ((app.model.RoomInfo) RoomState.chatMessages.get(model)).setVisible(true);
                    ((app.model.RoomInfo) RoomState.chatMessages.get(model)).setDesc(text);
                    ListView listView = binding.chatList;
                    // ListView children exist only for visible rows, so the list position is
                    // shifted by the first visible position.
                    int start = model - listView.getFirstVisiblePosition();
                    View view = listView.getChildAt(start);
                    // the row may be scrolled out of sight
                    if (view == null) {
                        return;
                    }
                    HttpTextView txtCh = view.findViewById(R.id.txt_ch_msg);
                    ImageView imgTranslate = view.findViewById(R.id.img_translation);
                    TextView txtEng = view.findViewById(R.id.txt_eng_msg);
                    View lineView = view.findViewById(R.id.view);
                    app.model.RoomInfo roomInfo = (app.model.RoomInfo) RoomState.chatMessages.get(model);

                    String sender;
                    if (TKRoomManager.getInstance().getMySelf().peerId.equals(roomInfo.getOwner().getPeerId()))
                        sender = getString(R.string.me);
                    else
                        sender = roomInfo.getOwner().getNickName();

                    getAudioHelper(OneToOneActivity.this).bindMessageBody(roomInfo, model, txtCh, txtEng, imgTranslate,
                            lineView, sender);
                }
            }
        });
    }

    @Override
    public void onPageEvent(int status, String error) {
        super.onPageEvent(status, error);
        // Self-publishing is triggered only by status 1506 and only while the room is not live.
        if (1506 == status) {
            if (!RoomState.live) {
                publishSelfIfNeeded();
            }
        }
    }

    @Override
    public void onUserJoined(RoomUser user) {
        // The unread count is set to the online-user count. When the message icon is hidden, that
        // list is cleared instead.
        if (!user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)
                && binding.messageIcon.getVisibility() == View.VISIBLE) {
            showUnreadCount(RoomState.onlineUsers.size());
        } else if (binding.messageIcon.getVisibility() == View.GONE) {
            RoomState.onlineUsers.clear();
        }
        chatAdapter.notifyDataSetChanged();
    }

    public void sendBigClassroomMessage(int msgType, String serial, boolean appoint) {
        // The port is fixed at 443 and joined onto the configured host.
        String url = Config.REQUEST_HEADERS + RoomInfo.host + ":443/ClientAPI/sendBigClassroomMsg";
        RequestParams params = new RequestParams();
        try {
            params.put("msgType", msgType);
            // An appointed send targets this room's serial plus linkedSerial, and the serial
            // argument is ignored; otherwise only that serial is sent.
            if (appoint) {
                List list = new ArrayList<>();
                list.add(RoomConfig.getInstance().getRoomId());
                list.add(RoomConfig.getInstance().linkedSerial);
                params.put("isAppoint", 1);
                params.put("appointSerial", list);
            } else {
                params.put("serial", serial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {
                ToastUtil.show(OneToOneActivity.this, "failure", Toast.LENGTH_SHORT);
            }

            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    response.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClose() {
        RelativeLayout tipsLayout = binding.roomTipsLayout;
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.GONE);
        }
        ChatListener.getInstance().clearHistory();
        RoomState.getInstance().reset();
        PlaybackSeekPopup seekPopup = timeListener;
        if (seekPopup != null) {
            seekPopup.reset();
        }
        BaseAdapter adapter = chatAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Each presenter is handled only when its field is set, and the field is nulled
        // afterwards, so a second room-closed event skips this work.
        if (mediaShareFragment != null) {
            fragmentManager = getSupportFragmentManager();
            shareTransaction = fragmentManager.beginTransaction();
            shareTransaction.remove(mediaShareFragment);
            shareTransaction.commit();
            mediaShareFragment = null;
        }
        if (screenShareFragment != null) {
            // The field is swapped for the shared instance before isAdded is checked.
            screenShareFragment = ScreenPresenter.getInstance();
            fragmentManager = getSupportFragmentManager();
            shareTransaction = fragmentManager.beginTransaction();
            if (screenShareFragment.isAdded()) {
                shareTransaction.remove(screenShareFragment);
                shareTransaction.commit();
            }
            screenShareFragment = null;
        }
        if (fileShareFragment != null) {
            fileShareFragment = FilePresenter.getInstance();
            fragmentManager = getSupportFragmentManager();
            shareTransaction = fragmentManager.beginTransaction();
            if (fileShareFragment.isAdded()) {
                shareTransaction.remove(fileShareFragment);
                shareTransaction.commit();
            }
            fileShareFragment = null;
        }
        binding.floatLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint() {
        ScreenScale.scaleView(rootView, "OneToOneActivity  ----    onCreate");
        initToolbars(rootView);
    }

    @Override
    public void onHide() {
        binding.mediaListCheck.setChecked(false);
        // The box is unchecked at once but re-enabled only 100 ms later.
        binding.mediaListCheck.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.mediaListCheck.setEnabled(true);
            }
        }, 100);
    }

    @Override
    public void onClassEnd() {
        if (timeListener != null)
            timeListener.reset();
    }

    @Override
    public void onDismiss() {
        binding.memberListCheck.setChecked(false);
        binding.memberListCheck.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.memberListCheck.setEnabled(true);
            }
        }, 100);
    }


    @Override
    public void onDurationEvent(long progress) {
        if (timeListener != null) {
            // The server-time base is added only when server time is known and the popup progress
            // is -1; in every other case the raw progress is passed through.
            if (RoomConfig.getInstance().getServerTime() == null || RoomConfig.getInstance().getServerTime().isEmpty() || timeListener.getProgress() != -1) {
                timeListener.updateProgress(progress);
            } else {
                // Server time is in seconds and "000" makes it milliseconds. With a fraction,
                // "12.5" becomes "12.5000", and the split gives "12" + "000" = 12000.
                String time = RoomConfig.getInstance().getServerTime() + "000";
                if (time.contains(".")) {
                    time = time.split("[.]")[0] + "000";
                }
                // parseLong throws if the server time holds anything other than digits and a
                // single fraction.
                long videoProgress = Long.parseLong(time) + progress;
                timeListener.updateProgress(videoProgress);
            }
        }
    }

    @Override
    public void onShow() {
        CourseDialogFragment.getInstance().show(getSupportFragmentManager(), CourseDialogFragment.class.getName());
    }


    @Override
    public void onSignalEvent(String text, Object ext, boolean inList, long ts, String fromPeerId) {
        switch (text) {
            case "FullScreen":
                handleFullScreenMessage(ext);
                break;
            case "ClassBegin":
                // The toast goes only to role 0 when the sender is known; role 4 and role 1
                // senders get different messages, and any other sender gets none.
                if (!TextUtils.isEmpty(fromPeerId) && TKRoomManager.getInstance().getMySelf().role == 0) {
                    if (TKRoomManager.getInstance().getUser(fromPeerId).role == 4) {
                        ToastUtil.show(this, getString(R.string.tk_lasspatrol_del_classbegin), Toast.LENGTH_SHORT);
                    } else if (TKRoomManager.getInstance().getUser(fromPeerId).role == 1) {
                        ToastUtil.show(this, getString(R.string.tk_assistant_del_classbegin), Toast.LENGTH_SHORT);
                    }
                }
                RoomState.isClassBegin = false;
                resetRoomState();
                break;
            case "OnlyAudioRoom":
                CourseDialogFragment.getInstance().getOrCreateAdapter(this).reloadDocs();
                // This signal clears the audio-only flag and the teacher override on the control
                // bar.
                audioOnlyRoom = false;
                actionPopup.onTeacherOverrideChanged(false);
                break;
            case "EveryoneBanChat":
                enableAllChat(ts);
                break;
            case "AssemblyDisband":
                // Only role 2 reacts to a disband.
                if (TKRoomManager.getInstance().getMySelf().role == 2) {
                    // Nothing happens if no serial is stored or the stored serial is this room's
                    // own serial.
                    if (StringUtils.isEmpty(getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).getString("serial", ""))
                            || getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).getString("serial", "")
                            .equals(RoomConfig.getInstance().getRoomId())) {
                        return;
                    }
                    disbandReason = 2;
                    // Disabling auto-join and setting reason 2 before leaving decide how the exit
                    // is handled.
                    autoJoinEnabled = false;
                    SharedPreferences sharedPreferences = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("userName", TKRoomManager.getInstance().getMySelf().nickName);
                    // The stored serial is kept as parentSerial with the nickname; commit writes
                    // it synchronously, before the delayed exit runs.
                    editor.putString("parentSerial", sharedPreferences.getString("serial", ""));
                    editor.commit();
                    PageState.getInstance().setState(0);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The exit runs 1000 ms after the signal, not immediately.
                            exitRoom(OneToOneActivity.this);
                        }
                    }, 1000);
                }
                break;
        }
    }

    public void updateMediaState(String text, Map<String, Object> result1) {
        // Any pending camera switch is considered finished once a media update arrives.
        cameraSwitching = false;
        // Unlike the zoom handler, role 0 here also needs the room to be live, because the final
        // && groups with the role-0 test.
        if (TKRoomManager.getInstance().getMySelf().role != 4
                && RoomState.live
                && TKRoomManager.getInstance().getMySelf().properties.containsKey("candraw")
                && DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))
                || TKRoomManager.getInstance().getMySelf().role == 0
                && RoomState.live) {
            binding.toolsIncludeLayout.setVisibility(View.VISIBLE);
        }//ecitor 只有有玩的权限才能显示出来
        binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectMedia(-1L);
        binding.messageLayout.setVisibility(View.VISIBLE);
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            if (result1.containsKey("video")) {
                if ((boolean) result1.get("video")) {
                    binding.toolCaseCheck.setVisibility(View.VISIBLE);
                }
            }
        }
        // The media is stopped before the layout is rebuilt below.
        TKRoomManager.getInstance().unPlayMedia(text);
        if (result1.containsKey("video")) {
            // A pending layout is restored once, and the pending-video flag is cleared with it.
            if (hasPendingAction) {
                restoreLayout(false);
                RoomState.videoPending = false;
            }

            // "video" must hold a Boolean; any other type fails the cast.
            if ((boolean) result1.get("video")) {
                removeMediaFragment();
                updateMainVideo();
                if (!DialogUtils.isLargeScreen(this)) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.controlLayout.getLayoutParams();
                    // Only the top and bottom margins change, both to 0, while the right margin
                    // takes scaleValue.
                    params.setMargins(params.leftMargin,
                            0,
                            scaleValue,
                            DensityUtils.dpToPx(this, 0.0F));
                    binding.controlLayout.setLayoutParams(params);

                }
                if (binding != null) {
                    if (binding.diskImage != null) {
                        binding.diskImage.clearAnimation();
                        if (mediaGif != null) {
                            mediaGif.stop();
                        }
                        binding.diskImage.setVisibility(View.GONE);
                    }
                }

            } else {
                // For audio media the seek bar and disk layout become INVISIBLE, not GONE, so they
                // still take up space.
                binding.audioSeekLayout.setVisibility(View.INVISIBLE);
                binding.diskImage.clearAnimation();
                binding.playDiskLayout.setVisibility(View.INVISIBLE);
            }
        }
        WhiteBoradConfig.getsInstance().hideWalkView(false);
    }
    private DragViewHelper dragPopupHelper;
    private CourseDialogFragment documentPopup;

    @Override
    public void onPublishEvent(String streamType, String action, long eventTime, Object payload, boolean isPlayback, String userId) {
        String jsonString = null;
        if (payload != null) {
            if (payload instanceof String) {
                jsonString = (String) payload;
            } else if (payload instanceof Map) {
                jsonString = new JSONObject((Map<?, ?>) payload).toString();
            }
        }
        switch (action) {
            case "EveryoneBanChat":
                disableAllChat(eventTime, isPlayback);
                break;
            case "ClassBegin":
            {
                RoomState.isClassBegin = true;
                stopAllPlayback(isPlayback);
                restoreVideoViews();
                break;
            }
            case "UpdateTime":
                startClassTimer();
                // Playback time moves only when the manager is active and playback is enabled.
                if (PlaybackManager.getInstance().isActive()) {
                    if (PlaybackManager.enabled) {
                        PlaybackManager.getInstance().updateTime(eventTime);
                    }
                }
                break;
            case "FileRename":
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    long fileId = obj.optLong("fileid");
                    String newName = obj.optString("filename");
                    ArrayList<ShareDoc> sharedocs = WhiteBoradConfig.getsInstance().getDocList();
                    // Only the first document with a matching file id is renamed. The current file
                    // and media documents are checked separately, because they are held by the
                    // manager.
                    for (ShareDoc sharedoc2 : sharedocs) {
                        if (sharedoc2.getFileid() == fileId) {
                            sharedoc2.setFilename(newName);
                            break;
                        }
                    }
                    if (WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid() == fileId) {
                        WhiteBoradManager.getInstance().getCurrentFileDoc().setFilename(newName);
                    }
                    if (WhiteBoradManager.getInstance().getCurrentMediaDoc().getFileid() == fileId) {
                        WhiteBoradManager.getInstance().getCurrentMediaDoc().setFilename(newName);
                    }
                    CourseDialogFragment.getInstance().refreshDocList(this, WhiteBoradConfig.getsInstance().getDocList(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "StreamFailure":
                handlePublishFailure(jsonString);
                break;
            case "switchLayout": {
                // The toolbar is refreshed before the new layout is applied.
                toolbarHelper.refresh();
                applyLayoutChange(jsonString);
                break;
            }
            case "ShowPage":
                if (!TextUtils.isEmpty(userId)) {
                    // Toasts appear only for a role-0 user, and only when someone else changed the
                    // page. The toolbar refresh below always runs.
                    if (TKRoomManager.getInstance().getMySelf().role == 0) {
                        if (!userId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                            // lastPageOwnerId still holds the previous owner here; it is updated
                            // only after the toasts. Same owner means a page turn, a different
                            // owner means a courseware switch.
                            if (lastPageOwnerId.equals(toolbarHelper.ownerId)) {
                                if (TKRoomManager.getInstance().getUser(userId) != null) {
                                    if (TKRoomManager.getInstance().getUser(userId).role == 1) {
                                        ToastUtil.show(this, getString(R.string.tk_assistant_showpage), Toast.LENGTH_SHORT);
                                    }
                                }
                            } else {
                                if (TKRoomManager.getInstance().getUser(userId) != null) {
                                    if (TKRoomManager.getInstance().getUser(userId).role == 1) {
                                        ToastUtil.show(this, getString(R.string.tk_assistant_cut_courseware), Toast.LENGTH_SHORT);
                                    }
                                }
                            }


                            if (TKRoomManager.getInstance().getUser(userId) != null) {
                                if (TKRoomManager.getInstance().getUser(userId).role == 2) {
                                    ToastUtil.show(this, getString(R.string.tk_student_showpage, TKRoomManager.getInstance().getUser(userId).nickName), Toast.LENGTH_SHORT);
                                }
                            }
                            lastPageOwnerId = toolbarHelper.ownerId;
                        }
                    }
                }
                toolbarHelper.refresh();
                break;
            case "MiniBlackBoard_upload":
            case "MiniBlackBoard_upload_Student":
                StringBuilder url = new StringBuilder();
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String swf_name = jsonObject.getString("swfpath");
                    if (swf_name.contains(".")) {
                        // Inserts "-1" before the extension, so "doc/page.png" becomes
                        // "doc/page-1.png", prefixed with the request headers and the document
                        // server address. A path without a dot leaves the URL empty, and that
                        // empty string is still passed on.
                        swf_name = swf_name.split("\\.")[0] + "-1" + "." + swf_name.split("\\.")[1];
                        url.append(Config.REQUEST_HEADERS).append(SharePadMgr.getInstance().getDocServerAddr()).append(swf_name);
                    }
                    ClassroomState.getInstance().sendDocumentUrl(url.toString(), streamType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "FullScreen":
                handleFullScreenMessage(eventTime, jsonString, isPlayback);
                break;
            case "OnlyAudioRoom":
                switchToPlayback(isPlayback);
                break;
            case "AssemblyDisband":
                // A role of -1 is the playback viewer set up in onRoomReady; a disband notice does
                // nothing there.
                if (TKRoomManager.getInstance().getMySelf().role == -1) {
                    return;
                }
                // A room whose parent serial is its own serial is the parent room itself, so a
                // disband notice there is ignored.
                if (RoomConfig.getInstance().parentSerial != null && RoomConfig.getInstance().parentSerial.equals(RoomConfig.getInstance().getRoomId())) {
                    return;
                }
                if (TKRoomManager.getInstance().getMySelf().role == 2) {
                    disbandReason = 1;
                    // Cleared before the empty-parent check, so even when there is no parent room
                    // the next onRoomConnected opens TransparentActivity instead of tearing the
                    // room down.
                    autoJoinEnabled = false;
                    if (StringUtils.isEmpty(RoomConfig.getInstance().parentSerial)) {
                        return;
                    }
                    parentSerial = RoomConfig.getInstance().parentSerial;
                    currentPeerId = RoomConfig.getInstance().getRoomId();

                    // 保存自己的nickname、parentSerial和房间号
                    SharedPreferences mPerferences = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mPerferences.edit();
                    mEditor.putString("userName", TKRoomManager.getInstance().getMySelf().nickName);
                    mEditor.putString("parentSerial", parentSerial);
                    mEditor.putString("serial", currentPeerId);
                    // commit() writes synchronously, so the nickname and serials are on disk
                    // before the delayed disband handler runs a second later.
                    mEditor.commit();

                    PageState.getInstance().setState(1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitRoom(OneToOneActivity.this);
                        }
                    }, 1000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

        requestPermission(102);
    }

    @Override
    public void onRoomReady() {
        RoomState.getInstance().reset();
        TKRoomManager.getInstance().setInBackGround(false);
        binding.loadingLayout.setVisibility(View.GONE);
        if (TKRoomManager.getInstance().getMySelf().role == -1) {
            // 隐藏标题栏
            binding.titleBarLayout2.setVisibility(View.INVISIBLE);
            // backBarInflated makes the stub inflate only once, because a ViewStub cannot be
            // inflated twice. The click listener and room name below are set on every call.
            if (binding.playBackStub != null && !backBarInflated) {
                View auxView = binding.playBackStub.inflate();
                backBarInflated = true;

                binding.auxLayout = auxView.findViewById(R.id.re_play_back);
                binding.auxLayoutTwo = auxView.findViewById(R.id.re_back_bar);
                if (backBarLayoutParams != null) {
                    binding.auxLayoutTwo.setLayoutParams(backBarLayoutParams);
                }
                binding.auxImage = auxView.findViewById(R.id.img_play_back_out);
                binding.auxText = auxView.findViewById(R.id.tv_back_name);
            }
            binding.auxImage.setOnClickListener(this);
            binding.auxText.setText(RoomConfig.getInstance().getRoomName());

            if (autoHideController == null) {
                autoHideController = new AutoHideController(this, new AutoHideController.HideListener() {
                    @Override
                    public void onHidden() {
                        if (playbackPopup != null) {
                            playbackPopup.onHidden();
                        }
                    }
                });
            }
            if (playbackPopup == null) {
                playbackPopup = new PlaybackSeekPopup(this, binding.auxLayout);
                // A progress of -1.0 is the starting value before any playback time arrives.
                playbackPopup.setProgress(-1.0);
            }
            // Attaching is posted so it runs after the bar has been laid out.
            binding.auxText.post(new Runnable() {
                @Override
                public void run() {
                    playbackPopup.attach(getPlaybackHideController(OneToOneActivity.this));
                }
            });
            ClassroomState.getInstance().addListener(playbackPopup);

            // Every touch is consumed. On ACTION_UP outside the message button, a hidden room
            // controller is shown first, and the seek popup is posted to show after it.
            binding.auxLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (!DialogUtils.isTouchInsideView(event, binding.messageCheck)) {
                            if (!getPlaybackHideController(OneToOneActivity.this).visible) {
                                getPlaybackHideController(OneToOneActivity.this).show(playbackPopup.seekBarContainer);
                                binding.auxLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        playbackPopup.show();
                                    }
                                });
                            }
                        }
                    }
                    return true;
                }
            });

        }

        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            SharedPreferences mPerferences = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
            int step = mPerferences.getInt("step", 0);
            // After more than two steps, a saved chat ban is re-applied to the server, but only if
            // one was ever stored. Otherwise the local "disable" flag and selfChatDisabled are cleared.
            if (step > 2) {

                if (ChatPrefs.hasKey(this, "disablechatkey")) {
                    boolean disablechat = ChatPrefs.getBooleanPref(this, "disablechatkey", false);
                    TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__allExceptAuditor", "disablechat", disablechat);
                }


            } else {
                TKRoomManager.getInstance().getMySelf().properties.put("disable", false);
                StringListStore.selfChatDisabled = false;
            }
        }

        computeVideoSize();
        HandUpController.getInstance().bindViews(binding.handUpIcon, binding.handUpText, binding.handUpLayout, this);
        TranslateHelper.getInstance().addListener(this);
        PhotoControlPopup.getInstance().setListener(this);

        enableControls();

        showChatPanel();

        int type = RoomConfig.getInstance().getRoomType();
        // Room types 0 to 3 each map to their own chat layout; any other value falls back to the
        // one-to-one layout.
        if (type == 0) {//一对一
            ChatListener.getInstance().setLayout(0, "oneToOne");
        } else if (type == 1) {
            ChatListener.getInstance().setLayout(1, "oneToOneLeft");
        } else if (type == 2) {
            ChatListener.getInstance().setLayout(2, "oneToOneDoubleDivision");
        } else if (type == 3) {
            ChatListener.getInstance().setLayout(3, "oneToOneDoubleVideo");
        } else {
            ChatListener.getInstance().setLayout(0, "oneToOne");
        }
        updateRoleControls(true);
        if (FeatureFlags.isPunishEnabled()) {
            if (TKRoomManager.getInstance().getMySelf().role == -1) {
                floatView.setText(getString(R.string.replay) + RoomConfig.getInstance().getRoomId() + getString(R.string.punished));
            } else {
                floatView.setText(TKRoomManager.getInstance().getMySelf().nickName + RoomConfig.getInstance().getRoomId() + getString(R.string.punished));
            }

            binding.floatBackground.startFloat();
        }
        showGuideIfNeeded(binding.timeContentLayout.getWidth());
        initPlaceholder();
        // Set at the end of room setup and cleared again at the end of onRoomConnected.
        isReconnecting = true;
        startPreClassCountdown();
    }

    private void initPlaceholder() {

    }

    @Override
    public void onLayoutChanged() {

        // addView appends the view as the last child, so it is drawn on top. The narrower of the
        // two video views is moved to the end, over the wider one.
        if (roomLayoutMode == 2) {
            int teacherW = teacherVideoHolder.itemView.getMeasuredWidth();
            int studentW = studentVideoHolder.itemView.getMeasuredWidth();
            if (teacherW > studentW) {
                binding.menuLayout.removeView(studentVideoHolder.itemView);
                binding.menuLayout.addView(studentVideoHolder.itemView);
            } else {
                binding.menuLayout.removeView(teacherVideoHolder.itemView);
                binding.menuLayout.addView(teacherVideoHolder.itemView);
            }
        }
    }

    @Override
    public void onRoomConnected() {
        removeMediaFragment();
        removeScreenFragment();
        removeFileFragment();

        CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectMedia(-1L);

        if (mediaGif != null) {
            mediaGif.stop();
        }

        if (binding.diskImage != null) {
            binding.diskImage.clearAnimation();
        }

        // autoJoinEnabled is only false after a student received AssemblyDisband. In that case the
        // room is left for the transition screen instead of being torn down, and the flag is
        // restored for the next connection.
        if (autoJoinEnabled) {
            // Once a transition has started, later calls skip the teardown so the activities
            // opened for it are not finished.
            if (!finishingToTransition) {
                // The room is destroyed and the class state reset before our own streams are
                // stopped and resources released; the classroom activities are finished last.
                TKRoomManager.getInstance().destroy();
                PageState.getInstance().setLayoutState(0);
                PageState.getInstance().setState(0);
                TKRoomManager.getInstance().unPlayVideo(TKRoomManager.getInstance().getMySelf().peerId);
                TKRoomManager.getInstance().unPlayAudio(TKRoomManager.getInstance().getMySelf().peerId);
                releaseRoom();

                FinishActivityManager.getInstance().finishActivitiesByClass(OneToManyActivity.class);
                FinishActivityManager.getInstance().finishActivitiesByClass(OneToOneActivity.class);
                FinishActivityManager.getInstance().finishActivitiesByClass(TransparentActivity.class);
            }
        } else {
            finishingToTransition = true;
            autoJoinEnabled = true;
            final Intent intent = new Intent(this, TransparentActivity.class);
            intent.putExtra("transition", "explode");
            intent.putExtra("statuetype", disbandReason);
            startActivity(intent);
        }
        isReconnecting = false;
    }

    @Override
    public void onFlipPermissionChanged(boolean enabled) {


    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onResetRequested() {

    }

    @Override
    public void onSendGiftRequested() {

    }


}
