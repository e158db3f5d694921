package com.zalnotra.ui.activity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.animation.AnimatorSet;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.classroomsdk.fragment.FaceShareFragment;
import com.classroomsdk.fragment.WBFragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.ProLoadingDoc;
import com.classroomsdk.viewUi.DownloadProgressView;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.FunctionControlGuide;
import com.zalnotra.ui.view.guide.GuideTeacher;
import com.zalnotra.ui.view.guide.StudentHandUpGuide;
import com.zalnotra.ui.view.guide.StudentVideoGuide;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.popup.ChatListener;
import app.classroom.popup.SpeedModePopup;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.ui.presenter.FilePresenter;
import app.classroom.view.VideoItem;
import app.classroom.popup2.AutoHideController;
import app.classroom.popup2.CountdownPopup;
import app.classroom.ui.IsolationPopup;
import app.classroom.ui.ShareMediaController;
import app.videopager.VideoPagerManager;
import app.classroom.PageState;
import app.classroom.RoomConfig;
import app.data.RoomFlags;
import app.classroom.RoomState;
import app.model.Position;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.ClassOverPopup;
import app.classroom.popup2.DragViewHelper;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.ShareWindowHelper;
import app.classroom.popup2.TextTipPopup;
import app.classroom.chat.ChatManager;
import app.util.DialogUtils;
import app.util.ScreenUtils;
import app.util.TranslateHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONObject;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.SeekBar;
import com.classroomsdk.Config;
import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.manage.WhiteBoradConfig;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ColorUtils;
import app.classroom.popup2.OverlayHelper;
import app.classroom.popup2.VideoLayoutHelper;
import app.classroom.FeatureFlags;
import app.classroom.RoomSettings;
import app.classroom.view.PadClassroomHolder;
import app.util.DensityUtils;
import app.util.RoomMessageListener;
import app.util.VideoViewFactory;
import org.tkwebrtc.RendererCommon;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import app.classroom.ui.presenter.ScreenPresenter;
import app.classroom.ui.PageFlipController;
import app.floatanim.TextSprite;
import app.data.ChatPrefs;
import app.data.RaiseHandSorter;
import app.data.LayoutHelper;
import app.data.StringListStore;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.common.ActivityRegistry;
import app.classroom.toolbar.ToolbarStyler;
import app.util.DeviceUtils;
import com.classroomsdk.manage.WBSession;
import org.json.JSONException;
import android.view.ViewTreeObserver;
import app.adapter.ChatListAdapter;
import app.live.question.QuestionnaireDialog;
import app.classroom.popup2.VideoSizeUtil;
import app.util.VideoDragHelper;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import app.classroom.manager.VideoLayoutSync;
import app.classroom.ui.popup.VideoListPopup;
import app.classroom.ui.presenter.MediaPresenter;
import app.classroom.popup.ToolsPopup;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.commons.lang3.StringUtils;
import org.tkwebrtc.SurfaceViewRenderer;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import com.classroomsdk.common.RoomControler;
import app.data.BlacklistManager;
import app.data.StudentPublishManager;
import app.util.ToastUtil;
import android.graphics.drawable.BitmapDrawable;
import com.classroomsdk.tools.VersionJudgeUtil;
import app.main.ControlReporter;
import app.classroom.cell.CellOrderManager;
import app.classroom.popup.RaiseHandTipPopup;
import app.data.UserActionTracker;
import java.util.concurrent.ConcurrentHashMap;
import android.content.Context;
import android.view.WindowManager;
import com.bumptech.glide.Glide;
import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.ui.view.ChatInputTextView;
import com.zalnotra.ui.view.ChlistView;
import app.classroom.popup.ClassroomState;
import app.classroom.manage.PopupDismissManager;
import app.classroom.state.GiftManager;
import java.util.Timer;
import org.tkwebrtc.EglBase;
import java.util.Set;
import android.content.Intent;
import com.zalnotra.ui.view.guide.VideoControlDoubleGuide;
import com.zalnotra.ui.view.guide.VideoControlGuide;
import app.classroom.ClassroomLauncher;
import app.classroom.ui.ImageOverlay;
import app.data.DateUtils;
import app.data.RoomTimeUtils;
import android.media.MediaPlayer;
import android.net.Uri;
import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import app.model.FileResult;
import app.sdk.util.LayoutSettings;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.loopj.android.http.RequestParams;
import app.classroom.popup2.RaiseHandPopup;
import app.classroom.view.BaseClassroomHolder;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.velmeren.room.TkVideoStatsReport;
import app.sort.PinyinComparator;
import app.classroom.ui.GuideChatPopup;
import app.util.AudioVolumeManager;
import app.util.FloatViewManager;
import app.sdk.util.GiftAnimator;
import app.classroom.popup2.PhotoControlPopup;
import app.classroom.popup.PopupManager;
import androidx.annotation.NonNull;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.KeyEvent;
import app.classroom.popup2.ThumbnailGrid;
import app.classroom.popup2.VideoLayoutHelper2;
import app.data.VideoProfileHelper;
import java.io.File;
import java.security.MessageDigest;
import app.ui.dialog.AddCourseDialog;
import app.classroom.util.CameraHelper;
import java.util.Collection;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.ViewStub;
import android.widget.Toast;
import androidx.annotation.NonNull;
import com.classroomsdk.manage.WhiteBoradManager;
import com.zalnotra.tools.MonitorService;
import app.classroom.popup.NetworkStatusPopup;
import app.classroom.popup.SettingPopup;
import app.classroom.popup.TimeStatusPopup;
import app.core.room.PermissionHandler;
import app.util.FileUtils;
import android.widget.ListView;
import com.classroomsdk.common.Packager;
import com.zalnotra.tools.HttpTextView;
import app.classroom.media.MediaStateManager;
import app.classroom.RoomInfo;
import com.classroomsdk.manage.SharePadMgr;
import app.classroom.HandUpController;
import app.classroom.manage.PlaybackManager;
import app.classroom.popup2.PlaybackSeekPopup;

/**
 * This is the classroom screen for one-to-many lessons. It drives the shared-media controls and
 * keeps each user's video tile in step with that user's properties and publish state.
 */
public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.SendListener, CourseDialogFragment.CourseDialogListener, AllActionPopup.AllActionListener, MemberListPopup.DismissCallback, ChatManager.ChatCallback, SpeedModePopup.SpeedModeListener, MessageListener, ActionListener, FragmentUserVisibleHint, RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener {

    /**
     * While the class-start check is enabled, each run sets the start button to state 0 until the
     * class begins. On the first run after that, the task cancels itself and sets state 1 once.
     * While the check is disabled, a run does nothing and the task keeps running.
     */
    public class PollTask extends TimerTask {
        @Override
        public void run() {
            if (FeatureFlags.isClassBeginLockedUntilStart()) {
                if (!RoomState.isClassBegin) {
                    OneToManyActivity.callSetStartButtonState(OneToManyActivity.this, 0);
                } else {
                    OneToManyActivity.getPollTask(OneToManyActivity.this).cancel();
                    OneToManyActivity.callSetStartButtonState(OneToManyActivity.this, 1);
                }
            }
        }
    }


    /**
     * This list is static, so it is shared by every instance of the activity and outlives any one
     * of them.
     */
    public static List<VideoItem> allSeats = new ArrayList<>();

    private boolean isBoardReady;

    private long lastPauseTime;

    private int lastSize;


    private RoomConfig roomData;

	private boolean isGuideShowing = false;

    private ClassOverPopup classOverPopup;

    private WBFragment whiteboardFragment;

    private StudentHandUpGuide handUpGuide;

    private FragmentManager fragmentManager;

    private boolean cameraPaused = false;

    private FragmentTransaction fragmentTransaction;

    private MediaPresenter mediaFragment;

    private FunctionControlGuide functionGuide;

    private Map<String, Object> extraParams;

    private IsolationPopup isolationPopup;

    private String currentUserId;

    private FunctionControlGuide functionControlGuide;

    private String activeUserId;


    private ScreenPresenter screenShareFragment;

    private GuideTeacher guideTeacher;

    private FilePresenter fileShareFragment;

    private PollTask pollTask;

    private float dragStartX;

    private float dragStartY;

    private double cellWidth;

    private float mScaleFactor;

    private double cellHeight;

    private float mScaleY;

    private double bottomRatio;

    public boolean isDragging = false;

    private app.classroom.ui.AllActionPopup controlPopup;

    private float pressX;

    private ShareWindowHelper shareWindowHelper;

    private float pressY;

    private int layoutStyle;

    public PadClassroomHolder binding;

	private int clickCount = 0;


    private CountDownTimer preClassTimer;

    private AutoHideController autoHideController;

	private boolean isRecording = false;

    private CountDownTimer countdownTimer2;


    private boolean isSwitchScreen;

    private View contentView;


    private FaceShareFragment faceShareFragment;

    private ShareMediaController shareMediaController;

    private String lastUserId;

    public RelativeLayout.LayoutParams videoLayoutParams;

    private CountdownPopup countdownPopup;

    private boolean fileLoaded = false;

    private View rootView;

    private boolean isHandUpGuideShown;

    private long lastPollTime;

    private long lastClickTime;

    private com.bumptech.glide.load.resource.gif.GifDrawable imageResource;

	public RelativeLayout.LayoutParams videoLayoutParams2;

    private AnimatorSet animatorSet;

    private int pageIndex;

    /**
     * These tiles are matched against users by peerId in updateUserState.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();

	public ArrayList<VideoItem> allVideoHolders = new ArrayList<VideoItem>();

    public ArrayList<VideoItem> attachedStreamItems = new ArrayList<>();

    private ArrayList<VideoItem> detachedVideoItems = new ArrayList<>();

    private String mediaType = "call";

    private boolean fileShowOpen = false;

    private boolean isSharing = false;

    private boolean isAudioOnly = false;

    private double defaultScale = 0.5;

    private boolean isVideoPlaying = false;

    private JSONObject otherVideoStyleJson = null;

    private Iterator<String> keyIterator = null;

    private Map<String, Position> pendingViewSettings = new HashMap<>();

    private Map<String, Float> volumeMap = new HashMap<String, Float>();

    private boolean cameraRequested = false;

 // the activity is ready after onResume
    private boolean hasPendingPause = false;

    private ArrayList<String> handUpUserIds = new ArrayList<String>();

    private boolean isActivityVisible = true;


    /**
     * A value of -1 means the count is inactive; see updateHandIndex.
     */
    public int countdownTicks = -1;

    private String videoMode = "only";

    private boolean autoMuted = false;

    private TextTipPopup textTipPopup = null;

    private SoundPool soundPool = null;

    private boolean firstTeacherJoin = true;

    private int assemblyState = 0;

    private int guideX = 0;

    private int guideY = 0;

    private StudentVideoGuide studentVideoGuide = null;

    private boolean isFirstLoad = true;

    private String lastMessage = "";

    public boolean isFullScreen = false;

    private String inputText = "";

    private int guideStep = 0;

    private boolean isActivityReady = false;

    private int currentPage = 0;

    public float offsetX = 0.0F;

    public float offsetY = 0.0F;

    /**
     * Besides layout mode, addUserView uses this field as a scratch index holder.
     */
    private int lastLayoutMode = -1;

    // 是否按了popup区域 防止弹出和消失快速切换
    public boolean isCameraEnabled = true;

    public boolean isMicEnabled = true;

    public int scaleMode = 1;

    public int sixteenNineCount = 0;

    public int currentPageIndex = 0;

    public int footerHeight = 0;

    private float heightScale;

    // 每个视频窗口对应的礼物数量
    private Map<String, Long> giftCounts = new HashMap<>();

    public boolean autoPlay = true;

    public boolean chatEnabled = false;

    public boolean audioOnlyRoom = false;

    private String pendingUserId = "";

    /**
     * Handler() binds to the Looper of the thread that builds the activity, so the tip is hidden
     * on that thread. The null check covers layouts that have no tip text.
     */
    public Handler clearTipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TextTipHide:
            {
                TextView tipsText = OneToManyActivity.this.binding.rouletteTipsText;
                if (tipsText != null) {
                    tipsText.setVisibility(View.GONE);
                }
            }
        }
    };

    private boolean isPageVisible = true;


    public static double getDefaultScale(OneToManyActivity activity) {
        return activity.defaultScale;
    }




    private void removeFileFragment() {
        this.applyVolumeLevel(0);
        this.fileShareFragment = FilePresenter.getInstance();
        this.fragmentManager = this.getSupportFragmentManager();
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        if (this.fileShareFragment.isAdded()) {
            this.fragmentTransaction.remove(this.fileShareFragment);
            this.fragmentTransaction.commitAllowingStateLoss();
        }
        // The field is null after this call whether or not the fragment was removed.
        this.fileShareFragment = null;
    }


    /**
     * The static setters return the value they store, so a caller can assign and use it in one
     * expression.
     */
    public static double setDefaultScale(OneToManyActivity activity, double scale) {
        activity.defaultScale = scale;
        return scale;
    }




    private void removeScreenFragment() {
        this.applyVolumeLevel(0);
        this.screenShareFragment = ScreenPresenter.getInstance();
        this.fragmentManager = this.getSupportFragmentManager();
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        if (this.screenShareFragment.isAdded()) {
            this.fragmentTransaction.remove(this.screenShareFragment);
            this.fragmentTransaction.commitAllowingStateLoss();
        }
        // The field is null after this call whether or not the fragment was removed.
        this.screenShareFragment = null;
    }


    public static String getCurrentUserId(OneToManyActivity activity) {
        return activity.currentUserId;
    }




    public static ArrayList getHandUpUserIds(OneToManyActivity activity) {
        return activity.handUpUserIds;
    }


    public static void callPlayVideoUrl(OneToManyActivity activity, String url) {
        activity.playBackgroundVideo(url);
    }


    // 将slot为0的视频窗口移到首位
    private void sortVideoHolders() {
        // Lists with 0 or 1 items are left alone. If several items have slot 0, each one found is
        // swapped to the front in turn, so the last one in list order ends up first. For example,
        // slots [3, 0a, 5, 0b] become [0b, 3, 5, 0a].
        if (videoItems.size() > 1)
            for (int i = 0; i < videoItems.size(); i++) {
                if (videoItems.get(i).role == 0 && i != 0) {
                    Collections.swap(videoItems, 0, i);
                }
            }
    }


    public static GuideTeacher getGuideTeacher(OneToManyActivity activity) {
        return activity.guideTeacher;
    }


    public static void callExitRoom(OneToManyActivity activity) {
        activity.exitRoom();
    }


    public static Map getVolumeMap(OneToManyActivity activity) {
        return activity.volumeMap;
    }


    public static void callShowStudentGuide(OneToManyActivity activity) {
        activity.showStudentGuide();
    }


    // 处理待添加、待移除的视频窗口
    private void releaseVideoHolder(VideoItem holder) {
        // Adding is handled before removing, so a holder flagged both ways is added and then
        // removed. Clearing each flag keeps a repeated call from adding or removing the same cell
        // twice.
        if (holder.pendingAdd) {
            CellOrderManager.getInstance().addCell(holder.peerId);
            holder.pendingAdd = false;
        }
        if (holder.pendingRemove) {
            CellOrderManager.getInstance().removeCell(holder.peerId);
            holder.pendingRemove = false;
        }
    }


    public static GuideTeacher setGuideTeacher(OneToManyActivity activity, GuideTeacher teacher) {
        activity.guideTeacher = teacher;
        return teacher;
    }


    public static StudentVideoGuide setStudentVideoGuide(OneToManyActivity activity, StudentVideoGuide guide) {
        activity.studentVideoGuide = guide;
        return guide;
    }


    private void updateRoomUsers() {
        HashMap<String, RoomUser> listAll = new HashMap<>();
        RoomState.getInstance().refreshUsers();

        // Only users with role 2 are collected. They are keyed by peerId, so a repeated peerId
        // keeps the last entry. If none are found, nothing is shown.
        for (RoomUser users : RoomState.userList) {
            if (users.role == 2) {
                listAll.put(users.peerId, users);
            }
        }

        if (listAll.size() != 0) {
            if (RoomConfig.getInstance().getOnStageUsers().size() > 0) {
                // The window is half the whiteboard's width and 80% of its height, using integer
                // division. For example, a width of 1005 gives 100 * 5 = 500.
                mShareHelper.showRewardToGroup(binding.whiteboardLayout.getWidth() / 10 * 5, binding.whiteboardLayout.getHeight() / 10 * 8, binding.whiteboardLayout,
                        listAll, false, 0);
            } else {
                PageState.getInstance().addTrophy(listAll, null, this);
            }
        }
    }


    public static ArrayList getVideoItems(OneToManyActivity activity) {
        return activity.videoItems;
    }


    public static CountdownPopup getCountdownPopup(OneToManyActivity activity) {
        return activity.countdownPopup;
    }


    // 保存当前步骤
    private void saveStep(int step) {
        SharedPreferences preferences = this.getSharedPreferences("RoomNuberAndNick", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("step", step);
        // commit() writes to storage synchronously, so the step is saved before this method
        // returns. The file is opened with mode 0, which is private.
        editor.commit();
    }


    public static double getCellWidth(OneToManyActivity activity) {
        return activity.cellWidth;
    }


    public static CountdownPopup setCountdownPopup(OneToManyActivity activity, CountdownPopup popup) {
        activity.countdownPopup = popup;
        return popup;
    }


    public static double getCellHeight(OneToManyActivity activity) {
        return activity.cellHeight;
    }


    public static View getContentView(OneToManyActivity activity) {
        return activity.contentView;
    }


    private void layoutPopupWindow(ImageView upIv, ImageView downIv, ImageView rightIv, ImageView leftIv, int idx, PopupWindow popupWindow) {
        int[] anchorLocation = new int[2];
        int[] popunLoation = new int[2];
        videoItems.get(idx).cellView.getLocationInWindow(anchorLocation);//视频窗口在window中的位置
        videoItems.get(idx).cellView.getLocationOnScreen(popunLoation);//视频窗口在屏幕上的位置
        int mPopunX = popunLoation[0];
        int mPopunY = popunLoation[1];

        // In mode 2 the first cell, and in mode 3 a lone cell, get a centred popup with no side
        // arrows.
        if ((displayMode2 == 2 && idx == 0) || (displayMode2 == 3 && videoItems.size() == 1)) {

            int marginWidth = videoItems.get(idx).cellView.getWidth();
            int marginHight = videoItems.get(idx).cellView.getHeight();
            // Centres the popup on the cell. For a 300x200 cell and a 100x80 popup, the offsets
            // are x = 150 - 50 = 100 and y = -100 - 40 = -140. That puts the popup's top 60 px
            // below the cell's top, so its centre sits at the cell's centre.
            popupWindow.showAsDropDown(videoItems.get(idx).cellView, marginWidth / 2 - popupWindow.getWidth() / 2, -marginHight / 2 - popupWindow.getHeight() / 2);
            return;
        }

        VideoItem videoHolder = videoItems.get(idx);
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightIv.getLayoutParams();
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftIv.getLayoutParams();

        int holderViewHeight = videoHolder.cellView.getHeight();
        rightIv.setVisibility(View.VISIBLE);
        leftIv.setVisibility(View.GONE);

        View mPopupView = popupWindow.getContentView();
        // Measuring with 0 (UNSPECIFIED) gives the popup view a size before it is shown, so every
        // getMeasured* call below returns real values instead of 0.
        mPopupView.measure(0, 0);

        int itemx = 0;
        int itemy = 0;

        // Computed positions are used only for pager cells that have a slot other than 0, are not
        // waiting to be added, and are in mode 0 or 1. Every other cell uses its real location in
        // the window.
        if (VideoPagerManager.getInstance().canUseVideo() && !videoHolder.pendingAdd && videoHolder.role != 0 && (displayMode2 == 0 || displayMode2 == 1)) {
            if (displayMode2 == 0) {

                if (DialogUtils.isLargeScreen(this)) {
                    itemx = binding.whiteboardContainer.getLeft() + videoHolder.index * videoHolder.cellView.getMeasuredWidth();
                } else {
                    // On smaller screens the cells form rows of three: index % 3 is the column and
                    // index / 3 the row. For example, index 4 is column 1, row 1.
                    itemx = binding.whiteboardContainer.getMeasuredWidth() + videoHolder.index % 3 * videoHolder.cellView.getMeasuredWidth();
                }

                if (DialogUtils.isLargeScreen(this)) {
                    itemy = binding.whiteboardContainer.getMeasuredHeight() + videoHolder.cellView.getMeasuredHeight() / 2;
                } else {
                    itemy = binding.whiteboardContainer.getMeasuredHeight() / 2 + mPopupView.getMeasuredHeight() / 2 + videoHolder.cellView.getMeasuredHeight() / 2 + videoHolder.index / 3 * videoHolder.cellView.getMeasuredHeight();
                }

            } else {
                if (DialogUtils.isLargeScreen(this)) {
                    itemx = binding.whiteboardContainer.getLeft() + videoHolder.index * videoHolder.cellView.getMeasuredWidth();
                } else {
                    itemx = videoHolder.index % 3 * videoHolder.cellView.getMeasuredWidth() + scaleValue;
                }


                if (DialogUtils.isLargeScreen(this)) {
                    itemy = binding.whiteboardContainer.getMeasuredHeight() + videoHolder.cellView.getMeasuredHeight() / 2;
                } else {
                    itemy = binding.whiteboardContainer.getMeasuredHeight() / 2 + mPopupView.getMeasuredHeight() / 2 + videoHolder.cellView.getMeasuredHeight() / 2 + videoHolder.index / 3 * videoHolder.cellView.getMeasuredHeight();
                }
            }

        } else {
            itemx = anchorLocation[0];
            itemy = anchorLocation[1];
        }
        int righttLeft = ((mPopupView.getMeasuredWidth()));

        upIv.setVisibility(View.GONE);//以上两个箭头默认不显示
        downIv.setVisibility(View.GONE);
        // A popup that is already showing is neither moved nor re-shown, but the arrow visibility
        // above still changes.
        if (!popupWindow.isShowing()) {
            // The popup opens to the right when the space right of the cell's centre is more than
            // half the screen. For example, with a 2000 px screen, itemx 300 and a 400 px cell,
            // 2000 - 300 - 200 = 1500 > 1000, so it opens right. Otherwise it opens left, shifted
            // by its own measured width.
            if (ScreenUtils.getScreenWidth() - itemx - videoItems.get(idx).cellView.getWidth() / 2 > ScreenUtils.getScreenWidth() / 2) {//右侧空间超过屏幕一半，向右弹出
                leftIv.setVisibility(View.GONE);
                rightIv.setVisibility(View.VISIBLE);
                if (holderViewHeight + mPopunY > mPopupView.getMeasuredHeight()) {
                    rightParams.topMargin = mPopupView.getMeasuredHeight() - videoHolder.cellView.getHeight() / 2;
                    // With only Gravity.LEFT the popup window is centred vertically, so
                    // subtracting (screenHeight - popupHeight) / 2 turns a top coordinate into an
                    // offset from that centre. In this first case the popup's bottom lines up with
                    // the cell's bottom, and the arrow margin of popupHeight - cellHeight / 2 puts
                    // the arrow at the cell's middle.
                    popupWindow.showAtLocation(videoItems.get(idx).cellView, Gravity.LEFT, videoItems.get(idx).cellView.getWidth() + itemx, -mPopupView.getMeasuredHeight() + videoHolder.cellView.getHeight() + itemy - ((ScreenUtils.getScreenHeight() - mPopupView.getMeasuredHeight()) / 2));
                } else if (ScreenUtils.getScreenHeight() - mPopunY > mPopupView.getMeasuredHeight()) {
                    // This case is used when there is room below the cell: the popup's top lines
                    // up with the cell's top, and an arrow margin of half the cell height points
                    // at the cell's middle.
                    rightParams.topMargin = videoHolder.cellView.getHeight() / 2;
                    popupWindow.showAtLocation(videoItems.get(idx).cellView, Gravity.LEFT, videoItems.get(idx).cellView.getWidth() + itemx, itemy - ((ScreenUtils.getScreenHeight() - mPopupView.getMeasuredHeight()) / 2));
                } else {
                    // In the last case neither edge fits, so the popup is centred on the cell by
                    // moving it up (popupHeight - cellHeight) / 2 more, and the arrow is centred
                    // to match.
                    rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    popupWindow.showAtLocation(videoItems.get(idx).cellView, Gravity.LEFT, videoItems.get(idx).cellView.getWidth() + itemx, itemy - ((ScreenUtils.getScreenHeight() - mPopupView.getMeasuredHeight()) / 2) - ((mPopupView.getMeasuredHeight() - videoHolder.cellView.getHeight())) / 2);
                }
            } else {//向左弹出
                leftIv.setVisibility(View.VISIBLE);
                rightIv.setVisibility(View.GONE);
                if (holderViewHeight + mPopunY > mPopupView.getMeasuredHeight()) {
                    leftParams.topMargin = mPopupView.getMeasuredHeight() - videoHolder.cellView.getHeight() / 2;
                    popupWindow.showAtLocation(videoItems.get(idx).cellView, Gravity.LEFT, itemx - righttLeft, -mPopupView.getMeasuredHeight() + videoHolder.cellView.getHeight() + itemy - ((ScreenUtils.getScreenHeight() - mPopupView.getMeasuredHeight()) / 2));
                } else if (ScreenUtils.getScreenHeight() - mPopunY > mPopupView.getMeasuredHeight()) {
                    leftParams.topMargin = videoHolder.cellView.getHeight() / 2;
                    popupWindow.showAtLocation(videoItems.get(idx).cellView, Gravity.LEFT, itemx - righttLeft, itemy - (ScreenUtils.getScreenHeight() - mPopupView.getMeasuredHeight()) / 2);
                } else {
                    leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    popupWindow.showAtLocation(videoItems.get(idx).cellView, Gravity.LEFT, itemx - righttLeft, itemy - ((ScreenUtils.getScreenHeight() - mPopupView.getMeasuredHeight()) / 2) - (mPopupView.getMeasuredHeight() - videoHolder.cellView.getHeight()) / 2);
                }
            }
        }
    }


    public static Map getPendingViewSettings(OneToManyActivity activity) {
        return activity.mPendingViewSettings;
    }


    private void initListeners() {
        TranslateHelper.getInstance().addListener(this);
        CourseDialogFragment.getInstance().setListener(this);


        binding.backLayout.setOnClickListener(this);
        binding.micButton.setOnClickListener(this);
        binding.flipCameraIcon.setOnClickListener(this);
        binding.shareCheck.setOnClickListener(this);
        binding.chatButton.setOnClickListener(this);
        binding.pageLeftIcon.setOnClickListener(this);
        binding.sideButton.setOnClickListener(this);
        binding.settingCheck.setOnClickListener(this);
        binding.settingCheck.setOnCheckedChangeListener(this);
        binding.memberListCheck.setOnCheckedChangeListener(this);
        binding.mediaListCheck.setOnCheckedChangeListener(this);
        binding.toolCaseCheck.setOnCheckedChangeListener(this);
        binding.chatInputText.setOnClickListener(this);
        binding.classBeginText.setOnClickListener(this);
        HandUpController.getInstance().bindViews(binding.handUpIcon, binding.handUpText, binding.handUpLayout, this);
        binding.raiseHandLayout.setOnClickListener(this);
        binding.rewardButton.setOnClickListener(this);
        binding.micSwitch.setOnCheckedChangeListener(this);
        binding.cameraSwitch.setOnCheckedChangeListener(this);
        binding.drawSwitch.setOnCheckedChangeListener(this);
        binding.flipSwitch.setOnCheckedChangeListener(this);
        binding.audioSwitch.setOnCheckedChangeListener(this);
        binding.videoSwitch.setOnCheckedChangeListener(this);
        binding.muteSwitch.setOnCheckedChangeListener(this);
        binding.speakSwitch.setOnCheckedChangeListener(this);


        binding.raiseHandLayout.setOnClickListener(this);


        binding.leftArrow.setOnClickListener(this);

        binding.pageRightIcon.setOnClickListener(this);
        binding.pageLeftIcon.setOnClickListener(this);

        binding.zoomButton.setOnClickListener(this);


        binding.downloadProgressView.setJumpOverClieck(new DownloadProgressView.JumpOverClieck() {
            @Override
            public void jumpover() {
                // The order is: mark the media as playing, post to the SDK, hide the progress
                // view, then set the doc state to 0.
                setPlayingMedia(OneToManyActivity.this, true);
                ProLoadingDoc.getInstance().postTksdk();
                binding.downloadProgressView.setVisibility(View.GONE);
                callSetVideoVisibility(OneToManyActivity.this, View.VISIBLE);
            }
        });

        bindShareControls();

        if (binding != null) {
            DragViewHelper.getInstance().enableDrag(binding.dragContainer);  // 启动拖动
        }

        binding.toolsLayout.setOnTouchListener(new View.OnTouchListener() {
            private float touchX;
            private float touchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN saves where the finger sits inside the toolbar. MOVE subtracts that from
                // the raw screen position, so the toolbar keeps the same grab point under the
                // finger. Returning true consumes DOWN, and without that the view would not
                // receive the MOVE events.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = (int) event.getX(); // View上的触摸位置
                        touchY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 屏幕坐标减去按下时在控件内的位置，使控件跟随手指移动
                        int screenX = (int) (event.getRawX() - touchX - scaleValue);
                        float screenY = event.getRawY() - touchY;
                        callPlaceDraggedView(OneToManyActivity.this, screenX, (int) (screenY - scaleValue - topMargin));
                        break;
                }
                return true;
            }
        });
    }


    private void updateVideoBackground(boolean isBackground, RoomUser roomUser) {

        // The local user's own tile is never masked.
        if (roomUser.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId))
            return;

        // The loop does not break, so every item with a matching peerId is updated.
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).peerId.equals(roomUser.peerId)) {
                if (isBackground) {//显示后台mask
                    videoItems.get(i).maskView.setVisibility(View.VISIBLE);
                } else {
                    videoItems.get(i).maskView.setVisibility(View.GONE);
                }

                if (videoItems.get(i).backgroundText != null) {
                    //显示对应后台字
                    if (roomUser.role == 0) {
                        videoItems.get(i).backgroundText.setText(R.string.tea_background);
                    } else {
                        videoItems.get(i).backgroundText.setText(R.string.stu_background);
                    }
                }
            }
        }

    }


    public static void callLayoutUserWindow(OneToManyActivity activity, String peerId, float x, float y, boolean visible) {
        activity.moveVideoToWhiteboard(peerId, y, x, visible);
    }

    public ArrayList<VideoItem> audioViews = new ArrayList<VideoItem>();

    private int displayMode2;

    private boolean backBarInflated;

    private IsolationPopup speedModePopup;


    private ShareMediaController drawToolbar;

    private com.bumptech.glide.load.resource.gif.GifDrawable mediaGif = null;

    private ShareWindowHelper mShareHelper;

	private boolean audioMuted = false;

    private Map<String, Object> attributes;

    private float lastX;

    private float lastY;


    /**
     * This wires the shared-media bar: stop, play or start, seek, mute, volume and the
     * floating-window switch.
     */
    private void bindShareControls() {
        binding.stopShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TKRoomManager.getInstance().stopShareMedia();
                binding.mediaControlLayout.setVisibility(View.INVISIBLE);
                binding.mediaInfoLayout.setVisibility(View.INVISIBLE);
            }
        });
        binding.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OneToManyActivity.getAttributes(OneToManyActivity.this) != null) {
                    if (RoomState.isPlayingMedia) {
                        // While media is playing, the stored "pause" attribute is passed on, with
                        // false when the key is absent.
                        TKRoomManager.getInstance().playMedia(OneToManyActivity.getAttributes(OneToManyActivity.this).get("pause") != null
                                ? (Boolean) OneToManyActivity.getAttributes(OneToManyActivity.this).get("pause") : false);
                    } else {
                        ShareDoc shareDoc = WhiteBoradConfig.getsInstance().getCurrentMediaDoc();
                        String swfpath = shareDoc.getSwfpath();
                        int index = swfpath.lastIndexOf('.');
                        // This inserts "-1" before the last '.', so "/doc/clip.mp4" becomes
                        // "/doc/clip-1.mp4". The path must contain a '.' for the substring calls
                        // to work.
                        swfpath = String.format("%s-%d%s", swfpath.substring(0, index), 1, swfpath.substring(index));
                        String url = Config.REQUEST_HEADERS + WhiteBoradConfig.getsInstance().getFileServierUrl() + ":" + WhiteBoradConfig.getsInstance().getFileServierPort() + swfpath;

                        HashMap<String, Object> mediaFileInfo = new HashMap<>();
                        mediaFileInfo.put("filename", shareDoc.getFilename());
                        mediaFileInfo.put("fileid", shareDoc.getFileid());
                        // Before class begins, the media is shared only to this user's own peerId;
                        // after that, it goes to "__all".
                        if (RoomState.isClassBegin) {
                            TKRoomManager.getInstance().startShareMedia(url, false, "__all", mediaFileInfo);
                        } else {
                            TKRoomManager.getInstance().startShareMedia(url, false, TKRoomManager.getInstance().getMySelf().peerId, mediaFileInfo);
                        }
                    }
                }
            }
        });

        binding.mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public int lastProgress = 0;
            public boolean change = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are recorded, so progress pushed by playback does not turn into
                // a seek on release.
                if (fromUser) {
                    lastProgress = progress;
                    change = fromUser;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (change) {
                    if (OneToManyActivity.getAttributes(OneToManyActivity.this) != null) {
                        // The seek target is the bar fraction times the "duration" attribute,
                        // which must be held as an Integer. Progress 250 of 1000 with duration
                        // 120000 seeks to 30000.
                        double number = (double) lastProgress / seekBar.getMax();
                        double progress = number * (Integer) OneToManyActivity.getAttributes(OneToManyActivity.this).get("duration");
                        TKRoomManager.getInstance().seekMedia((long) progress);
                    }
                }
            }
        });

        binding.mediaVoiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The muted flag is read here and flipped only at the end. Muted means restore the
                // stored volume; unmuted means drop to 0.
                if (OneToManyActivity.isMediaMuted(OneToManyActivity.this)) {
                    TKRoomManager.getInstance().setRemoteAudioVolume(OneToManyActivity.getMediaVolume(OneToManyActivity.this),
                            OneToManyActivity.getMediaPeerId(OneToManyActivity.this), 2);
                    binding.mediaVoiceImage.setImageResource(R.drawable.tk_icon_voice);
                    // Volume is kept between 0 and 1 while the bar is set in hundredths, so a
                    // stored 0.6 shows as 60. This call reenters the volume bar listener with
                    // fromUser false.
                    binding.mediaVoiceSeekBar.setProgress((int) (OneToManyActivity.getMediaVolume(OneToManyActivity.this) * 100));
                } else {
                    TKRoomManager.getInstance().setRemoteAudioVolume(0.0, OneToManyActivity.getMediaPeerId(OneToManyActivity.this), 2);
                    binding.mediaVoiceImage.setImageResource(R.drawable.tk_icon_no_voice);
                    binding.mediaVoiceSeekBar.setProgress(0);
                }
                OneToManyActivity.setMediaMuted(OneToManyActivity.this, !OneToManyActivity.isMediaMuted(OneToManyActivity.this));
            }
        });
        binding.mediaVoiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Volume is the fraction of the bar, so progress 30 on a bar with max 100 gives
                // 0.3.
                float volume = (float) progress / seekBar.getMax();
                if (volume > 0f) {
                    binding.mediaVoiceImage.setImageResource(R.drawable.tk_icon_voice);
                } else {
                    binding.mediaVoiceImage.setImageResource(R.drawable.tk_icon_no_voice);
                }
                TKRoomManager.getInstance().setRemoteAudioVolume(volume, OneToManyActivity.getMediaPeerId(OneToManyActivity.this), 2);
                // This listener also runs for programmatic setProgress calls, such as the mute
                // toggle setting 0. Only user drags update the stored volume, so unmuting can
                // restore the level from before the mute.
                if (fromUser) {
                    OneToManyActivity.setMediaVolume(OneToManyActivity.this, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.floatWindowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Settings.canDrawOverlays exists from API 23. Below that no runtime check is
                // made, and the overlay follows the switch directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 没有悬浮窗权限时先去申请
                    if (!Settings.canDrawOverlays(OneToManyActivity.this) && isChecked) {
                        // The switch is turned back off before the permission dialog, so it never
                        // stays checked without the permission.
                        binding.floatWindowSwitch.setChecked(false);
                        OverlayHelper.showPermissionDialog(OneToManyActivity.this);
                    } else {
                        OverlayHelper.showCountdownOverlay(OneToManyActivity.this, isChecked);
                    }
                } else {
                    OverlayHelper.showCountdownOverlay(OneToManyActivity.this, isChecked);
                }
            }
        });
    }


    private void adjustVideoMargin(boolean isLessRight) {
        // This applies only on screens that are not large and only when roomLayoutMode is 1. Otherwise
        // the layout params stay as they are.
        if (!DialogUtils.isLargeScreen(this) && roomLayoutMode == 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.videoLayout.getLayoutParams();
            VideoLayoutHelper.clearLayoutRules(params);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int h = (screenHeight - topMargin) / 2;
            if (isLessRight) {
                params.leftMargin = 0;
            } else {
                // Integer division runs before the multiply. With screenHeight 1080 and topMargin
                // 80, h is 500 and the margin is 500 / 3 * 4 = 664, not 666.
                params.leftMargin = h / 3 * 4;
            }
            binding.videoLayout.setLayoutParams(params);
        }
    }


    public static ShareWindowHelper getShareWindowHelper(OneToManyActivity activity) {
        return activity.mShareHelper;
    }


    private void enableControlButtons() {
        binding.menuButton.setEnabled(true);
        binding.controlCheck.setEnabled(true);
        binding.memberListCheck.setEnabled(true);
        binding.mediaListCheck.setEnabled(true);
        binding.mediaListCheck.setEnabled(true);
        binding.toolCaseCheck.setEnabled(true);
        binding.settingCheck.setEnabled(true);
    }


    public static void setVideoLayoutEnabled(OneToManyActivity activity, boolean enabled) {
        activity.clearVideoStates(enabled);
    }


    private void updateUserState(RoomUser user) {
        if (user == null) {
            return;
        }
        if (user.properties.containsKey("raisehand")) {
            // 自己在举手且未上台时，显示举手中状态
            if (DialogUtils.toBoolean(user.properties.get("raisehand"))
                    && TKRoomManager.getInstance().getMySelf().peerId.equals(user.peerId)
                    && TKRoomManager.getInstance().getMySelf().publishState != 1
                    && TKRoomManager.getInstance().getMySelf().publishState != 3) {
                binding.raiseHandLayout.setBackgroundResource(R.drawable.tk_hand_click);
                binding.handUpIcon.setImageResource(R.drawable.tk_rase_hand);
                binding.raiseHandText.setTextColor(getResources().getColor(R.color.color_BA4803_));
                binding.raiseHandText.setText(R.string.raiseing);
            }
        }
        // Users are matched to tiles by peerId. With no match, only the click listeners are
        // refreshed.
        for (int i = 0; i < videoItems.size(); i++) {
            if (user.peerId.equals(videoItems.get(i).peerId)) {
                videoItems.get(i).isOnStage = user.getPublishState() > 0;
                videoItems.get(i).isAudioStream = user.getPublishState() == 1;
                videoItems.get(i).isAudioPending = user.getPublishState() == 4;
                if (user.properties.containsKey("candraw")) {
                    if (DialogUtils.toBoolean(user.properties.get("candraw"))) {
                        videoItems.get(i).drawIcon.setImageResource(R.drawable.tk_button_open_draw);

                        if (RoomState.isClassBegin) {

                            videoItems.get(i).drawIcon.setVisibility(View.VISIBLE);
                            videoItems.get(i).drawIconBackground.setVisibility(View.VISIBLE);

                            // 自己 是否有权显示"工具"按钮
                            if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                                if (drawToolbar != null) {
                                    drawToolbar.setDrawEnabled(true);
                                    drawToolbar.setAnchorLeft(binding.toolsLayout.getLeft());
                                }
                            }
                        } else {
                            videoItems.get(i).drawIcon.setVisibility(View.GONE);
                            videoItems.get(i).drawIconBackground.setVisibility(View.GONE);
                            // 自己 是否有权显示"工具"按钮
                            if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                                if (drawToolbar != null) {
                                    drawToolbar.setDrawEnabled(false);
                                }
                            }
                        }
                    } else {
                        videoItems.get(i).drawIcon.setImageResource(R.drawable.tk_button_close_draw);
                        videoItems.get(i).drawIcon.setVisibility(View.GONE);
                        videoItems.get(i).drawIconBackground.setVisibility(View.GONE);
                        // 自己 是否有权显示"工具"按钮
                        if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                            if (drawToolbar != null) {
                                drawToolbar.setDrawEnabled(false);
                            }
                        }
                    }
                } else {
                    videoItems.get(i).drawIcon.setVisibility(View.GONE);
                    videoItems.get(i).drawIconBackground.setVisibility(View.GONE);
                    videoItems.get(i).drawIcon.setImageResource(R.drawable.tk_button_close_draw);
                    if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        if (drawToolbar != null) {
                            drawToolbar.setDrawEnabled(false);
                        }
                    }
                }

                // 是否显示摄像头关闭标志
                if (!DialogUtils.toBoolean(user.properties.get("hasvideo"))) {
                    videoItems.get(i).cameraIcon.setImageResource(R.drawable.tk_icon_no_camera);
                } else {
                    videoItems.get(i).cameraIcon.setImageResource(R.drawable.tk_icon_camera_close);
                }
                if (user.properties.containsKey("primaryColor")) {
                    String color = (String) user.properties.get("primaryColor");
                    if (!TextUtils.isEmpty(color)) {
                        ColorUtils.tintImageView(videoItems.get(i).drawIcon, color);
                        drawToolbar.refreshColor();
                    }
                } else {
                    // A user with no primaryColor gets one assigned here, and no tint is applied
                    // in this pass.
                    RoomSettings.getInstance().applyUser(user);
                }


                // 显示隐藏举手标志
                if (user.properties.containsKey("raisehand")) {
                    if (DialogUtils.toBoolean(user.properties.get("raisehand"))) {
                        // Only users with role 2 get the hand icon, and it stays hidden while
                        // their publishState is 1 or 3. For other roles, a raised hand leaves the
                        // icon as it was.
                        if (user.role == 2) {
                            videoItems.get(i).raiseHandIcon.setVisibility((user.publishState == 1 || user.publishState == 3) ? View.INVISIBLE : View.VISIBLE);
                        }
                    } else {
                        videoItems.get(i).raiseHandIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    videoItems.get(i).raiseHandIcon.setVisibility(View.INVISIBLE);
                }
                // 记录用户的礼物数量
                if (user.properties.containsKey("giftnumber")) {
                    // giftnumber may arrive as an Integer or a Long; any other type fails the
                    // cast.
                    long number = 0;
                    if (user.properties.get("giftnumber") instanceof Integer) {
                        number = (int) user.properties.get("giftnumber");
                    } else {
                        number = (long) user.properties.get("giftnumber");
                    }
                    // After either branch the map holds the latest count for this tile's key, and
                    // 0 when the user has no giftnumber.
                    if (giftCounts.get(videoItems.get(i).getKey()) == null) {
                        giftCounts.put(videoItems.get(i).getKey(), number);
                    } else {
                        giftCounts.remove(videoItems.get(i).getKey());
                        giftCounts.put(videoItems.get(i).getKey(), number);
                    }

                } else {
                    if (giftCounts.get(videoItems.get(i).getKey()) == null) {
                        giftCounts.put(videoItems.get(i).getKey(), (long) 0);
                    } else {
                        giftCounts.remove(videoItems.get(i).getKey());
                        giftCounts.put(videoItems.get(i).getKey(), (long) 0);
                    }
                }
                if (user.properties.containsKey("giftnumber")) {
                    long number = 0;
                    if (user.properties.get("giftnumber") instanceof Integer) {
                        number = (int) user.properties.get("giftnumber");
                    } else {
                        number = (long) user.properties.get("giftnumber");
                    }
                    videoItems.get(i).giftCountText.setText(String.valueOf(number));
                    if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        // The cast to int keeps only the low 32 bits of a larger count.
                        GiftManager.getInstance().setGiftCount((int) number);
                    }
                } else {
                    videoItems.get(i).giftCountText.setText("0");
                }
                if (user.properties.containsKey("isInBackGround")) {
                    updateVideoBackground(DialogUtils.toBoolean(user.properties.get("isInBackGround")), user);
                }

            }
        }
        // Click listeners are set again after every update, whether or not any tile matched.
        setVideoClickListeners();
    }


    public static FunctionControlGuide getFunctionGuide(OneToManyActivity activity) {
        return activity.functionGuide;
    }


    // 更新视频窗口和摄像头图标
    private void updateUserVideo(VideoItem videoItem) {
        if (videoItem == null) {
            return;
        }
        // Tiles with no peerId, or whose peer TKRoomManager does not return, are left unchanged.
        if (videoItem.peerId == null) {
            return;
        } else if (videoItem.peerId.isEmpty()) {
            return;
        }
        final RoomUser user = TKRoomManager.getInstance().getUser(videoItem.peerId);
        if (user == null) {
            return;
        }

        videoItem.loadingView.setVisibility(View.GONE);
        if (videoItem.surfaceView == null) {
            // videoType 0 uses the fixed "teacher-video" view; other tiles are keyed by peerId.
            // Corners are 12dp on large screens and 10dp otherwise.
            if (videoItem.role == 0) {
                float sRadius = DialogUtils.isLargeScreen(this) ? 12 : 10;
                videoItem.surfaceView = VideoViewFactory.getInstance().createRenderer(this, "teacher-video", DensityUtils.dpToPx(this, sRadius));
            } else {
                float sRadius = DialogUtils.isLargeScreen(this) ? 12 : 10;
                videoItem.surfaceView = VideoViewFactory.getInstance().createRenderer(this, user.peerId, DensityUtils.dpToPx(this, sRadius));
            }
            // Index 1 places the surface directly above the container's first child, so the
            // container must already hold at least one child or addView throws.
            videoItem.videoContainer.addView(videoItem.surfaceView, 1);


            // 老师视频在布局 5、6 下置于媒体层之上
            if (videoItem.role == 0 && VideoPagerManager.getInstance().canUseVideo() && DialogUtils.isLargeScreen(this)) {
                if (roomLayoutMode == 5 || roomLayoutMode == 6) {
                    videoItem.surfaceView.setZOrderMediaOverlay(true);
                } else {
                    videoItem.surfaceView.setZOrderMediaOverlay(false);
                }
            } else {
                videoItem.surfaceView.setZOrderMediaOverlay(false);
            }
            // Every path keeps the surface below the window. Only a videoType 0 tile on a large
            // screen, with the pager usable and roomLayoutMode 5 or 6, is raised over other media
            // surfaces.
            videoItem.surfaceView.setZOrderOnTop(false);

        } else {
            // A reused surface is rebound to this peer and moved into this container if it sits in
            // another parent.
            VideoViewFactory.getInstance().bindPeer(videoItem.surfaceView, user.peerId);
            if (videoItem.videoContainer.indexOfChild(videoItem.surfaceView) == -1) {
                VideoViewFactory.getInstance().removeFromParent(videoItem.surfaceView);
                videoItem.videoContainer.addView(videoItem.surfaceView, 1);
            }

            if (videoItem.role == 0 && VideoPagerManager.getInstance().canUseVideo() && DialogUtils.isLargeScreen(this)) {
                if (roomLayoutMode == 5 || roomLayoutMode == 6) {
                    videoItem.surfaceView.setZOrderMediaOverlay(true);
                } else {
                    videoItem.surfaceView.setZOrderMediaOverlay(false);
                }
            } else {
                videoItem.surfaceView.setZOrderMediaOverlay(false);
            }
            videoItem.surfaceView.setZOrderOnTop(false);
        }

        // While RoomState.isAudioRoom is set, every tile shows the audio placeholder and no
        // playback starts, whatever the user's video state.
        if (RoomState.isAudioRoom) {
            videoItem.placeholderLayout.setVisibility(View.VISIBLE);
            videoItem.cameraIcon.setVisibility(View.VISIBLE);
            videoItem.loadingView.setVisibility(View.GONE);
            if (videoItem.surfaceView != null) {
                videoItem.surfaceView.setVisibility(View.INVISIBLE);
            }
            videoItem.cameraIcon.setImageResource(R.drawable.tk_zhanwei_audio);
            return;
        }

        videoItem.cameraIcon.setImageResource(R.drawable.tk_icon_camera_close);
        if (!user.disablevideo && user.hasVideo) {
            // 用户没有关闭视频
            if (user.getPublishState() > 1 && user.getPublishState() < 4) {
                // 可以显示视频
                if (videoItem.surfaceView != null) {
                    videoItem.surfaceView.setVisibility(View.VISIBLE);
                    if (videoItem.role == 0 && VideoPagerManager.getInstance().canUseVideo() && DialogUtils.isLargeScreen(this)) {
                        if (roomLayoutMode == 5 || roomLayoutMode == 6) {
                            videoItem.surfaceView.setZOrderMediaOverlay(true);
                        } else {
                            videoItem.surfaceView.setZOrderMediaOverlay(false);
                        }
                    } else {
                        videoItem.surfaceView.setZOrderMediaOverlay(false);
                    }
                    videoItem.surfaceView.setZOrderOnTop(false);
                }
                videoItem.cameraIcon.setVisibility(View.GONE);
                videoItem.loadingView.setVisibility(View.GONE);
                // Only tiles in the video list, main view or split screen are played. Any other
                // tile has the user's video stopped.
                if (videoItem.inVideoList || videoItem.inMainView || videoItem.isSplitScreen) {
                    // 共享时，不能播放视频
                    final boolean isShareDesktopOrMedia = RoomState.isClassBegin && isSharing && FeatureFlags.isVideoOverFullScreenShown() && RoomState.isPlayingMedia;
                    if (!isShareDesktopOrMedia) {
                        // The empty branch skips playback for other users' tiles of videoType
                        // other than 0 while isVideoLimited is set. Type 0 tiles and the own tile
                        // still play.
                        if (isMuted && videoItem.role != 0 && !videoItem.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        } else {
                            // Mirroring is set only for other users' video; the own tile keeps its
                            // current setting.
                            if (!TKRoomManager.getInstance().getMySelf().peerId.equals(user.peerId)) {
                                if (FeatureFlags.isOtherVideoMirrored()) {
                                    // flag21, 其他人的视频镜像显示
                                    videoItem.surfaceView.setMirror(true);
                                } else {
                                    videoItem.surfaceView.setMirror(false);
                                }
                            }
                            // With roomLayoutMode 2 or 3, an unusable pager, or a role 0 user, video
                            // plays straight through TKRoomManager. Other cases go through the
                            // pager unless the tile is in split screen.
                            if (roomLayoutMode == 3 || roomLayoutMode == 2 || !VideoPagerManager.getInstance().canUseVideo() || user.role == 0) {
                                TKRoomManager.getInstance().playVideo(user.peerId, videoItem.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                            } else {
                                if (!videoItem.isSplitScreen) {
                                    VideoPagerManager.getInstance().playVideoInPage(videoItem.videoLayout, user.peerId, videoItem.surfaceView);
                                } else {
                                    if (videoItem.isSplitScreen) {
                                        TKRoomManager.getInstance().playVideo(user.peerId, videoItem.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                                    }
                                }

                            }
                        }
                    }
                } else {
                    TKRoomManager.getInstance().unPlayVideo(user.peerId);
                }
            } else {
                // When publishState is not 2 or 3, the placeholder is shown if class has begun,
                // flag 41 is on or the state is 4. Otherwise the surface is shown and playback is
                // still attempted.
                if (RoomState.isClassBegin || FeatureFlags.isFlag41Enabled() || user.getPublishState() == 4) {
                    if (videoItem.surfaceView != null) {
                        videoItem.surfaceView.setVisibility(View.INVISIBLE);
                    }
                    videoItem.placeholderLayout.setVisibility(View.VISIBLE);
                    videoItem.cameraIcon.setVisibility(View.VISIBLE);
                    videoItem.loadingView.setVisibility(View.GONE);

                } else {
                    if (videoItem.surfaceView != null) {
                        videoItem.surfaceView.setVisibility(View.VISIBLE);

                        if (videoItem.role == 0 && VideoPagerManager.getInstance().canUseVideo() && DialogUtils.isLargeScreen(this)) {
                            if (roomLayoutMode == 5 || roomLayoutMode == 6) {
                                videoItem.surfaceView.setZOrderMediaOverlay(true);
                            } else {
                                videoItem.surfaceView.setZOrderMediaOverlay(false);
                            }
                        } else {
                            videoItem.surfaceView.setZOrderMediaOverlay(false);
                        }
                        videoItem.surfaceView.setZOrderOnTop(false);
                    }
                    videoItem.cameraIcon.setVisibility(View.GONE);
                    videoItem.loadingView.setVisibility(View.GONE);
                    if (videoItem.inVideoList || videoItem.inMainView || videoItem.isSplitScreen) {
                        // 共享时，不能播放视频
                        final boolean isShareDesktopOrMedia = RoomState.isClassBegin && isSharing && FeatureFlags.isVideoOverFullScreenShown() && RoomState.isPlayingMedia;
                        if (!isShareDesktopOrMedia) {
                            if (isMuted && videoItem.role != 0 && !videoItem.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                            } else {
                                if (!TKRoomManager.getInstance().getMySelf().peerId.equals(user.peerId)) {
                                    if (FeatureFlags.isOtherVideoMirrored()) {
                                        // flag21, 其他人的视频镜像显示
                                        videoItem.surfaceView.setMirror(true);
                                    } else {
                                        videoItem.surfaceView.setMirror(false);
                                    }
                                }
                                if (VideoPagerManager.getInstance().canUseVideo() && user.role != 0 && (roomLayoutMode != 3 && roomLayoutMode != 2)) {
                                    if (!videoItem.isSplitScreen) {
                                        VideoPagerManager.getInstance().playVideoInPage(videoItem.videoLayout, user.peerId, videoItem.surfaceView);
                                    }
                                } else {
                                    TKRoomManager.getInstance().playVideo(user.peerId, videoItem.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                                }
                                // Split-screen tiles always play directly, since the pager branch
                                // above skips them.
                                if (videoItem.isSplitScreen) {
                                    TKRoomManager.getInstance().playVideo(user.peerId, videoItem.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);

                                }
                            }
                        }
                    } else {
                        TKRoomManager.getInstance().unPlayVideo(user.peerId);
                    }
                }
            }
        } else {
            // Disabled or absent video always shows the no-camera placeholder.
            if (videoItem.surfaceView != null) {
                videoItem.surfaceView.setVisibility(View.INVISIBLE);
            }
            videoItem.placeholderLayout.setVisibility(View.VISIBLE);
            videoItem.cameraIcon.setVisibility(View.VISIBLE);
            videoItem.loadingView.setVisibility(View.GONE);
            videoItem.cameraIcon.setImageResource(R.drawable.tk_icon_no_camera);
        }
    }

    private TextSprite floatView;


    /**
     * The scan is over every room user; an empty room dismisses the layout. The layout is shown
     * only when some role-2 user publishes with no role-2 user in state 1 or 3. If such a user
     * exists, it is hidden instead.
     */
    private void updatePublishState() {
        autoPlay = true;
        chatEnabled = false;
        Iterator<RoomUser> userIterator = TKRoomManager.getInstance().getUsers().values().iterator();
        while (userIterator.hasNext()) {
            RoomUser user = userIterator.next();

            if ((user.publishState == 1 || user.publishState == 3) && user.role == 2) {
                autoPlay = false;
            }
            if (user.role == 2 && user.publishState > 0) {
                chatEnabled = true;
            }
        }

        if (chatEnabled) {
            if (autoPlay) {
                actionPopup.onShowLayout();
            } else {
                actionPopup.onHideLayout();
            }
        } else {
            actionPopup.onLayoutDismiss();
        }

    }


    private void refreshUsers() {
        // When sharing, only the first role-0 user gets the fullscreen refresh, and only with flag
        // 50 on and the teacher in full screen.
        if (!isSharing) {
            for (int i = 0; i < videoItems.size(); i++) {
                updateUserVideo(videoItems.get(i));
            }
        } else {
            if (FeatureFlags.isVideoOverFullScreenShown() && RoomState.isPlayingMedia) {
                for (int i = 0; i < RoomState.userList.size(); i++) {
                    RoomUser roomUser = RoomState.userList.get(i);
                    if (roomUser.role == 0) {
                        RoomViewHelper.updateFullScreenVideo(
                                binding.fullscreenVideoLayout,
                                roomUser,
                                true);
                        break;
                    }
                }
            }
        }
    }


    private void updateLayoutSizes() {
        if (isSpecialDevice) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.topLayout.getLayoutParams();
            params.leftMargin = toolbarWidth;
            binding.topLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) binding.topRightLayout.getLayoutParams();
            params1.rightMargin = toolbarWidth;
            binding.topRightLayout.setLayoutParams(params1);
        }

        // screenWidth is integral here, so this is an integer quotient. For example, 1920 gives
        // 1856 / 7 = 265, bottomRatio (int) (265 * 0.1875) = 49, and the fullscreen box below is
        // 265 x (265 * 3 / 4 + 16) = 214.
        double whiteboardMaxWidth = (screenWidth - 64) / 7;
        cellWidth = whiteboardMaxWidth;
        cellHeight = (int) (assistantRoleValue * whiteboardMaxWidth / teacherRoleValue);
        bottomRatio = (int) (whiteboardMaxWidth * (0.1875));

        videoLayoutParams2 = new RelativeLayout.LayoutParams(0, 0);
        videoLayoutParams2.width = ((screenWidth - 64) / 7);
        videoLayoutParams2.height = (((screenWidth - 64) / 7) * 3 / 4) + 16;
        videoLayoutParams2.rightMargin = DensityUtils.dpToPx(this, 8.0F);
        videoLayoutParams2.bottomMargin = DensityUtils.dpToPx(this, 8.0F);
        if (binding.fullscreenBackground != null) {
            binding.fullscreenBackground.setLayoutParams(videoLayoutParams2);
        }
        if (binding.fullscreenVideoRenderer != null) {
            binding.fullscreenVideoRenderer.setLayoutParams(videoLayoutParams2);
        }
        if (binding.fullscreenBgBackImage != null) {
            binding.fullscreenBgBackImage.setLayoutParams(videoLayoutParams2);
        }
        if (binding.fullscreenVideoBackImage != null) {
            binding.fullscreenVideoBackImage.setLayoutParams(videoLayoutParams2);
        }
        if (binding.fullscreenBackText != null) {
            binding.fullscreenBackText.setLayoutParams(videoLayoutParams2);
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.audioSeekLayout.getLayoutParams();
        layoutParams.width = lastWindowWidth * 4 / 11;
        layoutParams.height = screenHeight * 29 / 194;
        binding.audioSeekLayout.setLayoutParams(layoutParams);
        binding.audioSeekLayout.setPadding(layoutParams.height * 24 / 25, 0, 0, 0);

        layoutParams = (FrameLayout.LayoutParams) binding.playDiskLayout.getLayoutParams();
        // This reads the height just set on audioSeekLayout, so that view must be resized first.
        // The disk is a square matching its left padding: screenHeight 1200 gives a height of
        // 34800 / 194 = 179 and a side of 179 * 24 / 25 = 171.
        layoutParams.width = layoutParams.height = binding.audioSeekLayout.getLayoutParams().height * 24 / 25;
        binding.playDiskLayout.setLayoutParams(layoutParams);

        videoLayoutParams = (RelativeLayout.LayoutParams) binding.titleBarLayout.getLayoutParams();
        videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.height = topMargin;
        binding.titleBarLayout.setLayoutParams(videoLayoutParams);

        // This is the same LayoutParams object as the title bar's, so later changes to
        // videoLayoutParams affect both views.
        if (binding.auxLayoutTwo != null) {
            binding.auxLayoutTwo.setLayoutParams(videoLayoutParams);
        }


        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) binding.controlLayout.getLayoutParams();
        // Modes 0 and 1 on large screens also reserve a strip of lastWindowWidth / 4 scaled by
        // assistantRoleValue / teacherRoleValue.
        if ((roomLayoutMode == 1 || roomLayoutMode == 0) && DialogUtils.isLargeScreen(this)) {
            layoutParams1.height = screenHeight - videoLayoutParams.height - lastWindowWidth / 4 * assistantRoleValue / teacherRoleValue;
        } else {
            layoutParams1.height = screenHeight - videoLayoutParams.height;
        }

        // 兼容小米平板4
        if ("MI PAD 4".equals(Build.MODEL)) {

            layoutParams1.height -= DeviceUtils.getStatusBarHeight(this);
        }

        if (roomLayoutMode == 1 && !DialogUtils.isLargeScreen(this)) {
            layoutParams1.leftMargin = (screenHeight - topMargin) * 2 / 3;
        } else {
            layoutParams1.leftMargin = leftMargin;
        }

        binding.controlLayout.setLayoutParams(layoutParams1);

        // The chat column takes a quarter of the window minus margins. For example,
        // lastWindowWidth 1920 and scaleValue 8 give 1904 / 4 - 16 = 460.
        int winW = (lastWindowWidth - scaleValue * 2) / 4 - scaleValue * 2;
        int winH = layoutParams1.height - scaleValue * 4;

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) binding.bottomChatLayout.getLayoutParams();
        layoutParams2.width = winW;
        layoutParams2.height = winH;
        binding.bottomChatLayout.setLayoutParams(layoutParams2);

        ViewGroup.LayoutParams chatBgParams = binding.chatBgLayout.getLayoutParams();
        chatBgParams.width = winW;
        chatBgParams.height = winH;
        binding.chatBgLayout.setLayoutParams(chatBgParams);

        layoutParams2 = (RelativeLayout.LayoutParams) binding.chatList.getLayoutParams();
        layoutParams2.width = winW;
        layoutParams2.height = winH;
        binding.chatList.setLayoutParams(layoutParams2);

        // Only the width is set here; the message row keeps its own height.
        layoutParams2 = (RelativeLayout.LayoutParams) binding.messageLayout.getLayoutParams();
        layoutParams2.width = winW;
        binding.messageLayout.setLayoutParams(layoutParams2);

        if (isSpecialDevice) {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) binding.topRightLayout.getLayoutParams();
            params2.rightMargin = toolbarWidth;
            binding.topRightLayout.setLayoutParams(params2);
        }
    }


    private CountDownTimer systemMessageTimer;

    private PageFlipController bottomBar2;

    /**
     * Positions for users whose view is not placed yet, keyed by peerId and removed once applied.
     */
    private Map<String, Position> mPendingViewSettings = new HashMap<>();


    private AllActionPopup actionPopup;

    private String displayMode = "only";


    private void setVideoVisibility(int visibility) {
        ToolbarStyler.getInstance().setClockVisibility(binding, visibility);
        binding.topRightLayout.setVisibility(visibility);
    }


    private void setUnreadCount(int unread) {
        if (binding.unreadMessageText != null) {
            if (!isSharing) {
                binding.unreadMessageText.setVisibility(View.VISIBLE);
            }

            // Counts above 99 are capped at "99+" to fit the badge. When sharing, the text still
            // updates but the badge is not made visible.
            if (unread > 99) {
                binding.unreadMessageText.setText("99+");
            } else {
                binding.unreadMessageText.setText("" + unread);
            }
        }
    }


    /**
     * The stored unread list is cleared even when the badge view is absent.
     */
    private void clearUnreadMessages() {
        RoomState.unreadIds.clear();
        if (binding.unreadMessageText != null) {
            binding.unreadMessageText.setVisibility(View.GONE);
            binding.unreadMessageText.setText("");
        }
    }


    private void showSystemMessage(String message) {
        // The previous timer is cancelled first so its onFinish cannot hide this new message
        // before its own three seconds are up.
        if (systemMessageTimer != null) {
            systemMessageTimer.cancel();
            binding.viewFlipper.setVisibility(View.GONE);
            systemMessageTimer = null;
        }
        binding.viewFlipper.setVisibility(View.VISIBLE);
        binding.viewFlipper.stopFlipping();
        binding.viewFlipper.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.tk_system_msg_item, null);
        ((TextView) view.findViewById(R.id.txt_ch_msg)).setText(message);
        binding.viewFlipper.addView(view);
        binding.viewFlipper.startFlipping();
        // hide the message again after three seconds
        systemMessageTimer = new CountDownTimer(3000L, 1500L) {
            @Override
            public void onFinish() {
                binding.viewFlipper.setVisibility(View.GONE);
            }

            // onTick fires right after start and again about 1.5 s later, so the single message
            // stops flipping almost at once.
            @Override
            public void onTick(long millisUntilFinished) {
                binding.viewFlipper.stopFlipping();
            }
        }.start();
    }


    // Moves the media control inside the whiteboard area; positions outside it are ignored.
    private void moveMediaControl(int leftMargin, int topMargin) {
        // Only sideWidth and containerOffset feed the bounds checks below. With lastWindowWidth
        // 1920, scaleValue 8 and a 1600-wide container, sideWidth is 1904 / 4 = 476 and
        // containerOffset is (1920 - 1600) / 2 = 160.
        int itemWidth = (int) ((screenHeight - this.topMargin - scaleValue * 6) / 5.5) * teacherRoleValue / assistantRoleValue;
        int itemHeight = (int) ((screenHeight - this.topMargin - scaleValue * 6) / 5.5);
        int sideWidth = (lastWindowWidth - scaleValue * 2) / 4;
        int sideHeight = (sideWidth - scaleValue * 2) * assistantRoleValue / teacherRoleValue;
        int containerOffset = (lastWindowWidth - binding.whiteboardContainer.getMeasuredWidth()) / 2;
        // Each mode accepts a different rectangle and shifts the point into the control's parent
        // coordinates. Any roomLayoutMode other than 0, 1, 5 or 6 skips both the check and the shift,
        // so the raw margins are applied.
        if (roomLayoutMode == 0) {
            if (leftMargin < scaleValue || topMargin < 0
                    || leftMargin > binding.whiteboardContainer.getMeasuredWidth() - offsetX
                    || topMargin > binding.whiteboardContainer.getMeasuredHeight() - offsetY) {
                return;
            }
            topMargin -= scaleValue;
            leftMargin -= scaleValue;
        } else if (roomLayoutMode == 1) {
            if (leftMargin < scaleValue + sideWidth || topMargin < 0
                    || leftMargin > binding.whiteboardContainer.getMeasuredWidth() - offsetX + sideWidth
                    || topMargin > binding.whiteboardContainer.getMeasuredHeight() - offsetY) {
                return;
            }
            leftMargin = leftMargin - sideWidth - scaleValue;
            topMargin -= scaleValue;
        } else if (roomLayoutMode == 5) {
            if (leftMargin < containerOffset || topMargin < itemHeight
                    || leftMargin > binding.whiteboardContainer.getMeasuredWidth() - offsetX - scaleValue + containerOffset
                    || topMargin > binding.whiteboardContainer.getMeasuredHeight() - offsetY + itemHeight) {
                return;
            }
            topMargin = topMargin - itemHeight - scaleValue * 2;
            leftMargin -= scaleValue;
        } else if (roomLayoutMode == 6) {
            if (leftMargin < containerOffset || topMargin < 0
                    || leftMargin > binding.whiteboardContainer.getMeasuredWidth() - offsetX - scaleValue + containerOffset
                    || topMargin > binding.whiteboardContainer.getMeasuredHeight() - offsetY) {
                return;
            }
            topMargin -= scaleValue;
            leftMargin -= scaleValue;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.mediaControlLayout.getLayoutParams();
        // The anchoring rules must go, or the right, centre and left alignment would override the
        // margins set below.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.rightMargin = 0;
        binding.mediaControlLayout.setLayoutParams(layoutParams);
        drawToolbar.setAnchorLeft(binding.mediaControlLayout.getLeft());
    }


    private void updateUserView(
            RoomUser user,
            boolean move) {
        // When several items share the peerId, lastLayoutMode ends up as the index of the last
        // match, since the loop does not stop early.
        lastLayoutMode = -1;
        boolean isFound = false;
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).peerId.equals(user.peerId)) {
                isFound = true;
                lastLayoutMode = i;
            }
        }
        if (!isFound) {
            VideoItem videoItem = new VideoItem(OneToManyActivity.this);
            videoItem.peerId = user.peerId;
            videoItem.role = user.role;
            videoItem.nameText.setText(user.nickName);

            if (!RoomState.isClassBegin) {
                videoItem.micIcon.setVisibility(View.GONE);
                videoItem.micIcon.setVisibility(View.GONE);
                videoItem.videoIcon.setVisibility(View.INVISIBLE);
                videoItem.cameraIcon.setVisibility(View.INVISIBLE);
                videoItem.handIcon.setVisibility(View.GONE);
            }

            updateUserVideo(videoItem);

            if (user.role == 2) {
                videoItem.raiseHandIcon.setVisibility(View.VISIBLE);
            } else {
                videoItem.raiseHandIcon.setVisibility(View.INVISIBLE);
            }

            videoItems.add(videoItem);

            // The item is still added to videoItems even when muted and hidden here, so later
            // refreshes still reach it.
            if (FeatureFlags.isClassmateVideoHidden() && !user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && TKRoomManager.getInstance().getMySelf().role == 2 && user.role != 0) {
                videoItem.setAudioEnabled(false);
                videoItem.rootView.setVisibility(View.GONE);
            }

            // layoutVideos runs before the item is handed to the pager. When the item is the local
            // user's, every page is refreshed.
            if (VideoPagerManager.getInstance().canUseVideo() && videoItem.role != 0
                    && (roomLayoutMode == 1 || roomLayoutMode == 0 || roomLayoutMode == 5 || roomLayoutMode == 6)) {
                layoutVideos();

                VideoPagerManager.getInstance().addVideo(videoItem);
                if (videoItem.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    VideoPagerManager.getInstance().refreshAll();
                }
            } else {
                VideoViewFactory.getInstance().removeFromParent(videoItem.rootView);
                binding.studentsLayout.addView(videoItem.rootView);
                layoutVideos();
            }
        } else {
            // An existing item is refreshed only when move is true; otherwise the call only
            // updates lastLayoutMode.
            if (move && lastLayoutMode != -1) {
                updateUserVideo(videoItems.get(lastLayoutMode));
            }
        }
    }


    private void handleRoomMessage(Object obj) {
        Map<String, Object> dataMap = null;
        // A String must be JSON; on a parse failure dataMap stays null and only the popup below is
        // dismissed. Any other non-Map type fails the cast.
        if (obj instanceof String) {
            try {
                JSONObject json = new JSONObject((String) obj);
                dataMap = DialogUtils.jsonToMap(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dataMap = (Map<String, Object>) obj;
        }

        // displayMode starts as "only" and is replaced only by a message carrying this key.
        if (dataMap != null && dataMap.containsKey("doubleId")) {
            displayMode = (String) dataMap.get("doubleId");
            moveFocusedToFront();
            layoutVideos();
        }

        // The popup is dismissed for every message, whether or not it carried the key.
        if (firstPopup != null && firstPopup.isShowing()) {
            firstPopup.dismiss();
        }
    }


    private void updateFaceShareSize() {

        int maxScreenW = binding.whiteboardLayout.getLayoutParams().width;
        int maxScreenH = binding.whiteboardLayout.getLayoutParams().height;

        int faceWidth = 0;
        int faceHeight = 0;

        final int H_W_29 = 9;
        final int H_W_169 = 16;

        // The share area is fitted inside the whiteboard at the chosen aspect ratio. Any
        // scaleMode outside 0 to 2 leaves it at 0 x 0.
        switch (scaleMode) {
            case 0:
                //4:3
                faceWidth = (maxScreenH * 4) / 3;
                faceHeight = (faceWidth * 3) / 4;
                int maxFaceW = maxScreenW;
                int maxFaceH = (maxScreenW * 3) / 4;

                if (faceWidth > maxScreenW) {
                    faceWidth = maxFaceW;
                    faceHeight = maxFaceH;
                }

                break;
            case 1:
                //16:9
                faceWidth = (maxScreenH * H_W_169) / H_W_29;
                faceHeight = (faceWidth * H_W_29) / H_W_169;

                if (faceWidth >= maxScreenW) {
                    faceWidth = maxScreenW;
                    faceHeight = (maxScreenW * H_W_29) / H_W_169;
                }

                break;
            case 2:
                //custom
                if (customRatio * maxScreenH <= maxScreenW) {
                    faceWidth = (int) (customRatio * maxScreenH);
                    faceHeight = maxScreenH;
                } else {
                    faceWidth = maxScreenW;
                    faceHeight = (int) (maxScreenW / customRatio);
                }
                break;
        }

        // The padding is doubled on the assumption that it is equal on both sides of the
        // container.
        int offset_x = binding.whiteboardContainer.getPaddingLeft() * 2;
        int offset_y = binding.whiteboardContainer.getPaddingTop() * 2;
        //屏幕共享尺寸
        binding.screenshotLayout.setTag(faceWidth - offset_x + "_" + (faceHeight - offset_y));

        //画笔上报的坐标
        if (null != whiteboardFragment && WBSession.isPageFinish) {
            WhiteBoradConfig.getsInstance().SetFaceShareSize(faceWidth - offset_x, faceHeight - offset_y);
            WhiteBoradConfig.getsInstance().setPaintFaceShareFullScreen(isSharing);
        }
    }


    public static void updateLayoutFor(OneToManyActivity activity) {
        activity.showFunctionControlGuide();
    }


    public static void applyRestoreLayout(OneToManyActivity activity, boolean b) {
        activity.restoreLayout(b);
    }


    public static void applyFullScreen(OneToManyActivity activity, boolean b) {
        activity.setFullScreen(b);
    }


    public static void applyInputVisibility(OneToManyActivity activity, boolean b) {
        activity.updateInputVisibility(b);
    }


    public static float getHeightScale(OneToManyActivity activity) {
        return activity.heightScale;
    }


    /**
     * This returns the value so the assignment can be used inside an expression.
     */
    public static float setHeightScale(OneToManyActivity activity, float value) {
        activity.heightScale = value;
        return value;
    }


    private void setChatDisabled(boolean disabled) {
        // Only a role-2 user is affected. Disabling stores step 3 and enabling stores step 4; the
        // preference and the user property are kept in step.
        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            if (disabled) {
                StringListStore.selfChatDisabled = true;
                StringListStore.counter = 3;
                saveStep(StringListStore.counter);

                ChatPrefs.putBooleanPref(this, "disablechatkey", true);
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", true);
                if (roomPopupManager != null) {
                    roomPopupManager.reset();
                    roomPopupManager.refresh();
                }
                binding.chatInputText.setText(getString(R.string.you_are_forbidden));
            } else {
                ChatPrefs.putBooleanPref(this, "disablechatkey", false);
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", false);
                binding.chatInputText.setText(getString(R.string.say_something));

                StringListStore.selfChatDisabled = false;
                StringListStore.counter = 4;
                saveStep(StringListStore.counter);
            }
        }
    }


    private void updateHandIndex(boolean isRaiseHand) {
        if (isRaiseHand && !chatPopupManager.isPopupShowing()) {
            // countdownTicks of -1 means no count is running. A repeated raise keeps the running
            // count instead of restarting it at 0.
            if (countdownTicks < 0) {
                countdownTicks = 0;
            }
        } else {
            countdownTicks = -1;
        }
    }


    private void releaseResources2() {
        // The room observer is detached before the whiteboard and classroom are cleared, so no
        // room callback arrives mid-cleanup.
        TKRoomManager.getInstance().registerRoomObserver(null);
        WhiteBoradConfig.getsInstance().clear();
        ActivityRegistry.getInstance().setCurrentActivity(null);

        clearRoomSerials();
    }


    private void initToolsAndPanel(View contentView) {

        // The controllers are created only once but re-initialised on every call.
        if (drawToolbar == null) {
            drawToolbar = new ShareMediaController(OneToManyActivity.this, binding, contentView, whiteboardFragment);
        }
        drawToolbar.init();

        if (bottomBar2 == null) {
            bottomBar2 = new PageFlipController(OneToManyActivity.this, binding, contentView);
        }
        bottomBar2.refresh();

        // The page bar is shown only when flag 43 is on and the local user has role 0.
        if (!FeatureFlags.isPageFlipBarShown() || (TKRoomManager.getInstance().getMySelf().role != 0)) {
            if (bottomBar2 != null) {
                bottomBar2.setVisible(false);
            }
        }

        // The draw toolbar stays hidden before class begins and always for role 4.
        if (!RoomState.isClassBegin || TKRoomManager.getInstance().getMySelf().role == 4) {
            drawToolbar.setDrawEnabled(false);
        }


    }


    private void updateTeacherLayout(boolean useSecondary) {
        // This only runs for role 0 with a raised hand and the chat popup disabled. Both badges
        // are hidden first, then exactly one is shown: raiseHandLayout when useSecondary is true,
        // raiseHandLayout2 otherwise.
        if (TKRoomManager.getInstance().getMySelf().role == 0 && !RaiseHandSorter.getRaisedHandUsers().isEmpty()) {
            if (!chatPopupManager.isPopupShowing()) {
                LayoutHelper.updateUserCountView(
                        false,
                        binding.raiseHandLayout,
                        binding.raiseHandText);
                LayoutHelper.updateUserCountView(
                        false,
                        binding.raiseHandLayout2,
                        binding.raiseHandText2);

                if (useSecondary) {
                    LayoutHelper.updateUserCountView(
                            true,
                            binding.raiseHandLayout,
                            binding.raiseHandText);
                } else {
                    LayoutHelper.updateUserCountView(
                            true,
                            binding.raiseHandLayout2,
                            binding.raiseHandText2);
                }
            }
        }
    }


    public static void passLayoutFlag(OneToManyActivity activity, boolean b) {
        activity.adjustVideoMargin(b);
    }

// 0: 4:3, 1: 16:9, 2: custom
    public double customRatio = 0;


    public static FunctionControlGuide setSecondControlGuide(OneToManyActivity activity, FunctionControlGuide guide) {
        activity.functionGuide = guide;
        return guide;
    }


    public static FunctionControlGuide setFirstControlGuide(OneToManyActivity activity, FunctionControlGuide guide) {
        activity.functionControlGuide = guide;
        return guide;
    }

    private boolean isSmallAudioDraggable;

    private MediaPresenter mediaShareFragment;

//布局
    private ChatListAdapter chatAdapter;

    public int layoutMode = 0;


    // Advances the class clock once per tick and refreshes the class time while class is running
    public class ClassTimerTask extends TimerTask {
        @Override
        public void run() {
            // currentTime is incremented first, so elapsed is measured from the new value. For
            // example, start 100 and current 159 give 160 and 60.
            PageState.elapsed = (PageState.ticks += 1L) - PageState.startTicks;
            if (RoomState.isClassBegin) {
                callUpdateClassTimer(OneToManyActivity.this);
            }
        }
    }


    /**
     * Adds a seat for a user who has no view yet, or refreshes the existing view. A user gets no
     * view at all when every seat in allSeats is assigned.
     */
    private void addUserView(RoomUser user) {
        boolean containsRenderedUser = false;
        // lastLayoutMode is reused here as the index of the user's existing item, or -1 when the
        // user is not listed yet.
        lastLayoutMode = -1;
        // 检查视频列表中是否已存在该用户
        for (int index = 0; index < videoItems.size(); index++) {
            if (videoItems.get(index).peerId.equals(user.peerId)) {
                containsRenderedUser = true;
                lastLayoutMode = index;
                break;
            }
        }

        if (!containsRenderedUser) {
            // 取一个空闲的视频座位
            VideoItem targetItem = null;
            if (allSeats != null && allSeats.size() > 0) {
                for (int k = 0; k < allSeats.size(); k++) {
                    // The seat is marked assigned as soon as it is picked, before any later step
                    // can return.
                    if (!allSeats.get(k).assigned) {
                        targetItem = allSeats.get(k);
                        targetItem.assigned = true;
                        break;
                    }
                }
            }
            if (targetItem == null) return;
            targetItem.peerId = user.peerId;// 设置最新的peerId
            targetItem.role = user.role;
            targetItem.nameText.setText(user.nickName);
            // on stage while publishing: audio only (1), video (2/3), or on stage with nothing published yet (4)
            targetItem.isOnStage = user.getPublishState() > 0;
            targetItem.isAudioStream = user.getPublishState() == 1;
            targetItem.isAudioPending = user.getPublishState() == 4;
            // 初始化状态
            if (!RoomState.isClassBegin) {
                targetItem.muteIcon.setVisibility(View.GONE);
                targetItem.drawIcon.setVisibility(View.GONE);
                targetItem.audioIcon.setVisibility(View.INVISIBLE);
                targetItem.cameraIcon.setVisibility(View.INVISIBLE);
                targetItem.handIcon.setVisibility(View.GONE);
            }

            if (user.role == 2) {
                targetItem.roleBadge.setVisibility(View.VISIBLE);
            } else {
                targetItem.roleBadge.setVisibility(View.INVISIBLE);
            }

            VideoDragHelper.attachPageTouch(videoItems, targetItem, binding.studentsLayout, binding.whiteboardLayout, cellWidth, cellHeight, handUpUserIds, this, topMargin, screenHeight - screenWidth * 9 / 64, binding.videoDragView, binding.videoListPager);

            // 如果是老师
            if (user.role == 0) {
                videoItems.add(0, targetItem);
            } else {
                if (VideoPagerManager.getInstance().canUseVideoUnlimited() && targetItem.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && videoItems.size() > 0) {
                    if (videoItems.get(0).role == 0) {
                        videoItems.add(1, targetItem);
                    } else {
                        videoItems.add(0, targetItem);
                    }
                } else {
                    videoItems.add(targetItem);
                }
            }

            updateUserVideo(targetItem);
            // 全体禁麦的流程
            if (isMuted && user.role != 0 && !user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                // Index size() - 1 points at targetItem, because a user who is neither teacher nor
                // self always goes through the plain append.
                handlePublishStateChange(user, videoItems.size() - 1, isMuted);
            }

            // The view is hidden and its mic disabled only when the flag is on, the user is
            // someone else, the local user has role 2, and the user is not a teacher.
            if (!FeatureFlags.isStudentViewHidden() || user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) || TKRoomManager.getInstance().getMySelf().role != 2 || user.role == 0) {
                targetItem.setMicEnabled(true);
                targetItem.rootView.setVisibility(View.VISIBLE);
            } else {
                targetItem.setMicEnabled(false);
                targetItem.rootView.setVisibility(View.GONE);
            }

            // Views that skip the pager are attached straight to studentsLayout. The others are
            // handed to VideoPagerManager after layout.
            if (!VideoPagerManager.getInstance().canUseVideoUnlimited() || targetItem.role == 0 || (roomLayoutMode != 1 && roomLayoutMode != 0 && roomLayoutMode != 5 && roomLayoutMode != 6)) {
                VideoViewFactory.getInstance().removeFromParent(targetItem.rootView);
                if (audioViews.size() > 0 && allVideoHolders.size() == 0) {
                    binding.studentsLayout.addView(targetItem.rootView, 0);
                } else {
                    // Inserting at childCount - 2 keeps the last two children of studentsLayout
                    // after every video view.
                    binding.studentsLayout.addView(targetItem.rootView, binding.studentsLayout.getChildCount() - 2);
                }

                layoutVideos();
            } else {
                layoutVideos();
                if (targetItem.rootView.getVisibility() == View.VISIBLE) {
                    VideoPagerManager.getInstance().addVideo(targetItem);
                    // && binds tighter than ||, so roomLayoutMode 6 always refreshes every page here,
                    // while roomLayoutMode 5 refreshes only when the list reaches 8 items with a
                    // teacher first, or 7 without one.
                    if (videoItems.size() == (videoItems.get(0).role == 0 ? 8 : 7) && roomLayoutMode == 5 || roomLayoutMode == 6) {
                        VideoPagerManager.getInstance().refreshAll();
                    }
                } else if (mPendingViewSettings.containsKey(targetItem.peerId) && mPendingViewSettings.get(targetItem.peerId) != null) {
                    Position config = mPendingViewSettings.get(targetItem.peerId);
                    moveVideoToWhiteboard(targetItem.peerId, config.y, config.x, config.visible);
                    mPendingViewSettings.remove(targetItem.peerId);
                }

                if (targetItem.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    VideoPagerManager.getInstance().refreshAll();
                }
                VideoPagerManager.getInstance().updatePages(attachedStreamItems.size());

            }
        } else {
            int foundIndex = lastLayoutMode;
            if (foundIndex != -1) {
                updateUserVideo(videoItems.get(foundIndex));
                if (isMuted && user.role != 0 && !user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    handlePublishStateChange(user, lastLayoutMode, isMuted);
                }
            }
        }

        // 监听每一个 Video 的布局加载结果，来进行不同的操作
        for (int i = 0; i < videoItems.size(); i++) {
            // Each call adds a new listener to every listed item, not only the new one. An item
            // can therefore hold several listeners until each removes itself.
            final VideoItem entry = videoItems.get(i);
            ViewTreeObserver vto = entry.rootView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (getHandUpUserIds(OneToManyActivity.this).size() > 0) {
                        if (getHandUpUserIds(OneToManyActivity.this).contains(entry.peerId)) {
                            entry.layoutApplied = true;
                        }

                        layoutVideos();
                    }

                    if (getVolumeMap(OneToManyActivity.this) != null && getVolumeMap(OneToManyActivity.this).size() > 0 && getVolumeMap(OneToManyActivity.this).containsKey(entry.peerId) && getVolumeMap(OneToManyActivity.this).get(entry.peerId) != null) {
                        if (!entry.layoutApplied) {
                            entry.positionPending = true;
                            if (entry.rootView.getParent() == binding.studentsLayout) {
                                float aspectRatio = (Float) getVolumeMap(OneToManyActivity.this).get(entry.peerId);
                                // With a single video holder, the bounds are the screen height
                                // minus the toolbar. Otherwise they are the current height of the
                                // whiteboard container.
                                if (getVideoItems(OneToManyActivity.this).size() == 1) {
                                    VideoSizeUtil.sizeToBounds(entry, aspectRatio, getCellWidth(OneToManyActivity.this), getCellHeight(OneToManyActivity.this), screenHeight - binding.toolbar.getLayoutParams().height);
                                } else {
                                    VideoSizeUtil.sizeToBounds(entry, aspectRatio, getCellWidth(OneToManyActivity.this), getCellHeight(OneToManyActivity.this), binding.whiteboardContainer.getHeight());
                                }
                            }
                        }

                        // A volume entry is used once. Removing it stops later layout passes from
                        // resizing the same view again.
                        getVolumeMap(OneToManyActivity.this).remove(entry.peerId);
                    }
                    // Returning here leaves this listener registered, so it runs again on the next
                    // layout pass. Otherwise it removes itself after one pass.
                    if (entry.hasLayout) return;
                    if (getPendingViewSettings(OneToManyActivity.this).containsKey(entry.peerId) && getPendingViewSettings(OneToManyActivity.this).get(entry.peerId) != null) {
                        Position pendingConfig = (Position) getPendingViewSettings(OneToManyActivity.this).get(entry.peerId);
                        callLayoutUserWindow(OneToManyActivity.this, entry.peerId, pendingConfig.x, pendingConfig.y, pendingConfig.visible);
                        getPendingViewSettings(OneToManyActivity.this).remove(entry.peerId);
                    }
                    entry.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

    }


    /**
     * The guard returns while sharing is already on, and isSharing then takes the value of full. A
     * call with false while not sharing still hides the side views.
     */
    private void setFullScreen(boolean full) {

        if (isSharing) {
            return;
        }
        isSharing = full;
        hideVideoViews();
        binding.studentsLayout.setVisibility(View.GONE);
        binding.recordLayout.setVisibility(View.GONE);
        binding.recordIndicator.setVisibility(View.GONE);
        binding.toolbar.setVisibility(View.GONE);
        binding.sideView.setVisibility(View.GONE);
        if (full) {
            int width = binding.whiteboardLayout.getMeasuredWidth();
            int height = binding.whiteboardLayout.getMeasuredHeight();
            // A height of 0 means the whiteboard has not been measured yet, so it is estimated
            // from screen size and margins instead.
            if (height == 0) {
                if ("MI PAD 4".equals(Build.MODEL)) {
                    height = screenHeight - 96 - topMargin - scaleValue * 4;
                } else if (DialogUtils.isLargeScreen(this)) {
                    if (roomLayoutMode != 6 && roomLayoutMode != 5) {
                        // Integer division truncates at each step. With screenWidth 2000,
                        // scaleValue 10 and levels 4/3: 1980*3/4 = 1485, /4 = 371, -20 = 351, *4/3
                        // = 468, +20 = 488.
                        int videoRowHeight = ((screenWidth - scaleValue * 2) * 3 / 4 / 4 - scaleValue * 2) * teacherRoleValue / assistantRoleValue + scaleValue * 2;
                        height = screenHeight - topMargin - scaleValue * 4 - (allVideoHolders.size() > 0 ? videoRowHeight : (attachedStreamItems.size() > 0 ? scaleValue : 0));
                    } else {
                        height = screenHeight - topMargin - scaleValue * 4 - (allVideoHolders.size() > 0 ? (int) ((screenHeight - topMargin - scaleValue * 6) / 5.5) + scaleValue : (attachedStreamItems.size() > 0 ? scaleValue : 0));
                    }
                } else {
                    height = screenHeight - topMargin - scaleValue * 4;
                }
            }
            // mScaleY holds the height ratio and heightScale the width ratio. restoreLayout
            // multiplies by both to bring the margins back.
            mScaleY = (float) height / ScreenUtils.getScreenHeight();
            heightScale = (float) width / ScreenUtils.getScreenWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.videoLayout.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) binding.overlayLayout.getLayoutParams();
            // Dividing by a ratio below 1 enlarges the margins to match the bigger full-screen
            // area. For example, 100 / 0.8 = 125.
            layoutParams.topMargin = (int) (layoutParams.topMargin / mScaleY);
            layoutParams.leftMargin = (int) (layoutParams.leftMargin / heightScale);
            // overlayLayout is rescaled only when it has a positive top margin. restoreLayout uses
            // the same test.
            if (layoutParams2.topMargin > 0) {
                layoutParams2.topMargin = (int) (layoutParams2.topMargin / mScaleY);
                layoutParams2.leftMargin = (int) (layoutParams2.leftMargin / heightScale);
            }
            binding.videoLayout.setLayoutParams(layoutParams);
            binding.overlayLayout.setLayoutParams(layoutParams2);


            // These ratios leave out a scaleValue margin on each side and apply only to
            // bottomLayout.
            dragStartY = (float) (height) / (ScreenUtils.getScreenHeight() - scaleValue * 2);
            dragStartX = (float) (width) / (ScreenUtils.getScreenWidth() - scaleValue * 2);

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) binding.bottomLayout.getLayoutParams();
            layoutParams1.topMargin = (int) (layoutParams1.topMargin / dragStartY);
            layoutParams1.leftMargin = (int) (layoutParams1.leftMargin / dragStartX);
            binding.bottomLayout.setLayoutParams(layoutParams1);
        }

        // roomLayoutMode 5 and 6 each select their own whiteboard mode. Every other value uses the
        // default mode.
        if (roomLayoutMode != 5) {
            if (roomLayoutMode != 6) {
                setWhiteboardLayout(false, false, false);
            } else {
                setWhiteboardLayout(false, false, true);
            }
        } else {
            setWhiteboardLayout(false, true, false);
        }
        updateFaceShareSize();

        if (bottomBar2 != null) {
            bottomBar2.setFullScreen(full, false);
            if (DialogUtils.isLargeScreen(this) && (roomLayoutMode == 5 || roomLayoutMode == 6)) {
                binding.backgroundView.setBackgroundResource(0);
            }
            bottomBar2.attachTo(binding.whiteboardContainer);

        }
        WhiteBoradConfig.getsInstance().sendJSPageFullScreen(full);
        binding.backgroundView.setVisibility(View.GONE);
    }


    private void exitRoom() {
        TKRoomManager.getInstance().leaveRoom();
    }


    /**
     * Static accessors let the posted Runnable in restoreLayout read and write mScaleY.
     */
    public static float getScaleY(OneToManyActivity activity) {
        return activity.mScaleY;
    }


    /**
     * Playback stops even when the user can no longer be found. Publish state is refreshed only
     * for the first item with that peerId.
     */
    private void removeUserVideo(String peerId) {
        if (peerId == null || peerId.isEmpty()) {
            return;
        }
        TKRoomManager.getInstance().unPlayVideo(peerId);
        RoomUser user = TKRoomManager.getInstance().getUser(peerId);
        if (user == null) {
            return;
        }
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).peerId.equals(peerId)) {
                handlePublishStateChange(user, i, isMuted);
                return;
            }
        }
    }


    private void restoreLayout(boolean withAnimation) {
        // Nothing is restored unless full screen is on, and never for roomLayoutMode 2 or 3. isSharing
        // then takes the value of withAnimation.
        if (!isSharing || 3 == roomLayoutMode || 2 == roomLayoutMode) {
            return;
        }
        isSharing = withAnimation;
        if (FeatureFlags.isBackgroundShown()) {
            binding.backgroundView.setVisibility(View.VISIBLE);
        }

        if (roomLayoutMode != 5) {
            if (roomLayoutMode != 6) {
                setWhiteboardLayout(false, false, false);
            } else {
                setWhiteboardLayout(false, false, true);
            }
        } else {
            setWhiteboardLayout(false, true, false);
        }
        updateFaceShareSize();
        if (bottomBar2 != null) {
            bottomBar2.setFullScreen(withAnimation, false);
            if (DialogUtils.isLargeScreen(this) && (roomLayoutMode == 5 || roomLayoutMode == 6)) {
                binding.backgroundView.setBackgroundResource(0);
            }
            bottomBar2.attachTo(binding.whiteboardContainer);
        }
        // mScaleY stays 0 when setFullScreen never computed ratios. On small screens the ratios
        // are then measured after the next layout. On large screens the margins are left as they
        // are.
        if (mScaleY == 0 ) {
            if (!DialogUtils.isLargeScreen(this)) {
                binding.whiteboardLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.videoLayout.getLayoutParams();
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) binding.overlayLayout.getLayoutParams();
                        int width = binding.whiteboardLayout.getMeasuredWidth();
                        int height = binding.whiteboardLayout.getMeasuredHeight();

                        setHeightScale(OneToManyActivity.this, (float) width / (ScreenUtils.getScreenWidth() - scaleValue * 2));
                        setScaleY(OneToManyActivity.this, (float) height / (ScreenUtils.getScreenHeight() - scaleValue * 2));
                        layoutParams.topMargin = (int) (layoutParams.topMargin * getScaleY(OneToManyActivity.this));
                        layoutParams.leftMargin = (int) (layoutParams.leftMargin * getHeightScale(OneToManyActivity.this));
                        if (layoutParams2.topMargin > 0) {
                            layoutParams2.topMargin = (int) (layoutParams2.topMargin * getScaleY(OneToManyActivity.this));
                            layoutParams2.leftMargin = (int) (layoutParams2.leftMargin * getHeightScale(OneToManyActivity.this));
                        }
                        binding.videoLayout.setLayoutParams(layoutParams);
                        binding.overlayLayout.setLayoutParams(layoutParams2);

                        // setTouchY stores the width ratio and setTouchX the height ratio, so the
                        // bottom layout's top margin is divided by getTouchX.
                        setTouchY(OneToManyActivity.this, (float) width / (ScreenUtils.getScreenWidth() - scaleValue * 2));
                        setTouchX(OneToManyActivity.this, (float) height / (ScreenUtils.getScreenHeight() - scaleValue * 2));
                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) binding.bottomLayout.getLayoutParams();
                        layoutParams1.topMargin = (int) (layoutParams1.topMargin / getTouchX(OneToManyActivity.this));
                        layoutParams1.leftMargin = (int) (layoutParams1.leftMargin / getTouchY(OneToManyActivity.this));
                        binding.bottomLayout.setLayoutParams(layoutParams1);

                    }
                });
            }

        } else {
            // Multiplying by the same factors undoes the division in setFullScreen, up to int
            // truncation. A margin of 100 with a ratio of 0.7 becomes 142, then comes back as 99.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.videoLayout.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) binding.overlayLayout.getLayoutParams();
            layoutParams.topMargin = (int) (layoutParams.topMargin * mScaleY);
            layoutParams.leftMargin = (int) (layoutParams.leftMargin * heightScale);
            if (layoutParams2.topMargin > 0) {
                layoutParams2.topMargin = (int) (layoutParams2.topMargin * mScaleY);
                layoutParams2.leftMargin = (int) (layoutParams2.leftMargin * heightScale);
            }
            binding.videoLayout.setLayoutParams(layoutParams);
            binding.overlayLayout.setLayoutParams(layoutParams2);


            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) binding.bottomLayout.getLayoutParams();
            layoutParams1.topMargin = (int) (layoutParams1.topMargin * dragStartY);
            layoutParams1.leftMargin = (int) (layoutParams1.leftMargin * dragStartX);
            binding.bottomLayout.setLayoutParams(layoutParams1);
        }

        binding.studentsLayout.setVisibility(View.VISIBLE);
        // The toolbar stays hidden for role -1.
        if (TKRoomManager.getInstance().getMySelf().role != -1) {
            binding.toolbar.setVisibility(View.VISIBLE);
        }

        // While class runs, the indicator shows for everyone but the recording controls only for
        // the teacher. Before class, both show only if recording is on, and are otherwise left
        // unchanged.
        if (RoomState.isClassBegin) {
            if (RoomState.isRecordingOn) {
                binding.recordIndicator.setVisibility(View.VISIBLE);
                if (!(TKRoomManager.getInstance().getMySelf().role == 0)) {
                    binding.recordLayout.setVisibility(View.INVISIBLE);
                } else {

                    binding.recordLayout.setVisibility(View.VISIBLE);

                }
            } else {
                binding.recordIndicator.setVisibility(View.INVISIBLE);
                binding.recordLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (RoomState.isRecordingOn) {
                binding.recordLayout.setVisibility(View.VISIBLE);
                binding.recordIndicator.setVisibility(View.VISIBLE);
            }
        }
        RoomState.getInstance().refreshUsers();
        for (int index = 0; index < RoomState.userList.size(); index++) {
            RoomUser user = RoomState.userList.get(index);
            // A null user ends the whole method, not just the loop. Later users, autoPublish and
            // the whiteboard full-screen message are then skipped.
            if (user == null) return;
            String peerId = user.peerId;
            playUserVideo(peerId);
        }

        // Publishing is started here only before class begins.
        if (!RoomState.isClassBegin) {
            autoPublishSelf();
        }

        WhiteBoradConfig.getsInstance().sendJSPageFullScreen(withAnimation);
    }


    public static float setScaleY(OneToManyActivity activity, float f) {
        return activity.mScaleY = f;
    }


	private VideoListPopup videoListPopup;

	private float touchDownX;

	private float touchDownY;

	private float touchMoveX;

	private float touchMoveY;

	private float dragX;

	private ToolsPopup toolsPopup;

	private float dragY;

	private int touchCount;

	private boolean isLeaving;

	private View anchorView;

	private View overlayView;

	private int popupOffset = 0;

	private String selectedPeerId = "";


	// Hides the tip text when a message arrives
	public Handler tipHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			TextView view = OneToManyActivity.this.binding.tipText;
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	};


	/**
	 * Lifts the room-wide chat mute: posts the prompt, resets the input hint, sets chat state 2
	 * and clears "disablechat" on the right users. Role 4 changes no user properties.
	 */
	private void enableAllChat(long time) {
		app.model.RoomInfo chatData = new app.model.RoomInfo();
		chatData.setMuted(true);
		chatData.setTimestamp(System.currentTimeMillis());
		int promptRes = R.string.chat_prompt_no;
		chatData.setTitle(getString(promptRes));
		chatData.setVisible(false);
		// HH:mm uses the local clock while RoomConfig.serverTime is empty, otherwise the given
		// time; 9:05 shows as "09:05".
		chatData.setUrl(new SimpleDateFormat("HH:mm")
				.format(StringUtils.isEmpty(RoomConfig.getInstance().getServerTime()) ? new Date(System.currentTimeMillis()) : new Date(time)));
		showSystemMessage(getString(promptRes));
		chatAdapter.notifyDataSetChanged();
		// The hint still follows this user's own forbidden flag, so a user muted on their own
		// keeps the no-say text after the room-wide unmute.
		if (!StringListStore.selfChatDisabled) {
			binding.chatInputText.setText(getString(R.string.say_something));
		} else {
			binding.chatInputText.setText(getString(R.string.no_say_something));
		}
		if (ChatPrefs.hasKey(this, "disablechat")) {
			ChatPrefs.clearPrefs(this);
		}
		saveStep(2);
		// Roles other than 0 and 4 unmute only themselves; role 0 unmutes every other member and
		// leaves its own property as it is.
		if (TKRoomManager.getInstance().getMySelf().role != 0 && TKRoomManager.getInstance().getMySelf().role != 4) {
			TKRoomManager.getInstance().getMySelf().properties.put("disablechat", Boolean.FALSE);
		} else if (TKRoomManager.getInstance().getMySelf().role == 0) {
			ArrayList<RoomUser> list = RoomState.userList;
			if (list != null && list.size() > 0) {
				for (int i = 0; i < RoomState.userList.size(); i++) {
					// every member except the teacher itself
					if (!TextUtils.equals(RoomState.userList.get(i).peerId, TKRoomManager.getInstance().getMySelf().peerId)) {
						RoomState.userList.get(i).properties.put("disablechat", Boolean.FALSE);
					}
				}
			}
		}
		// The global flag and button state change last, after every user property has been
		// updated.
		StringListStore.allChatDisabled = false;
		binding.shutChatIcon.setSelected(false);
	}


	/**
	 * Static accessor so the anonymous classes and other callers can reach the private field.
	 */
	public static float getTouchDownY(OneToManyActivity activity) {
		return activity.touchDownY;
	}


	/**
	 * Empty peerIds and unknown users are ignored; otherwise the tile is made sure to exist before
	 * the audio decision.
	 */
	private void playUserAudio(String peerId) {
		if (TextUtils.isEmpty(peerId)) {
			return;
		}
		RoomUser user = TKRoomManager.getInstance().getUser(peerId);
		if (user == null) {
			return;
		}
		addUserView(user);
		for (int i = 0; i < videoItems.size(); i++) {
			if (videoItems.get(i).peerId.equals(peerId)) {
				// && binds tighter than ||: play if (audio is on and not all muted), or
				// publishState is 0, or the user is this client.
				if (videoItems.get(i).isPlayingAudio && !isMuteAllStream || videoItems.get(i).publishState == 0
						|| videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
					TKRoomManager.getInstance().playAudio(peerId);
				} else if (!videoItems.get(i).isOnStage && !videoItems.get(i).isInHandUpList
						&& (!videoItems.get(i).isPlayingAudio || isMuteAllStream)) {
					TKRoomManager.getInstance().unPlayAudio(peerId);
				} else {
					TKRoomManager.getInstance().playAudio(peerId);
				}
			}
		}
	}


	/**
	 * Leaves full screen. Presenter priority is media, then file, else the draw toolbar and
	 * full-screen video are reset.
	 */
	private void restoreDefaultLayout() {
		if (FeatureFlags.isFullScreenEnabled()) {
			binding.fullscreenBanner.setVisibility(View.VISIBLE);
		}
		((SurfaceViewRenderer) binding.fullscreenVideoLayout.findViewById(R.id.fullscreen_sf_video)).clearImage();
		restoreLayout(false);
		updateInputVisibility(false);
		binding.videoListPager.setVisibility(View.VISIBLE);
		binding.bannerDotsLayout.setVisibility(View.VISIBLE);
		MediaPresenter mediaPresenter = mediaShareFragment;
		if (mediaPresenter != null) {
			mediaPresenter.reset();
			// Role 0 always gets the draw tools; other roles need role != 4, a started class and a
			// true "candraw" property.
			if (TKRoomManager.getInstance().getMySelf().role != 4 && RoomState.isClassBegin
					&& TKRoomManager.getInstance().getMySelf().properties.containsKey("candraw")
					&& DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))
					|| TKRoomManager.getInstance().getMySelf().role == 0) {
				binding.drawToolsLayout.setVisibility(View.VISIBLE);
			}
			binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
			mediaShareFragment.updateLayout(binding.mediaContainer.getLayoutParams(), false);
		} else {
			FilePresenter filePresenter = fileShareFragment;
			if (filePresenter != null) {
				filePresenter.reset();
				if (TKRoomManager.getInstance().getMySelf().role != 4 && RoomState.isClassBegin
						&& TKRoomManager.getInstance().getMySelf().properties.containsKey("candraw")
						&& DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))
						|| TKRoomManager.getInstance().getMySelf().role == 0) {
					binding.drawToolsLayout.setVisibility(View.VISIBLE);
				}
				binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
				fileShareFragment.updateLayout(binding.mediaContainer.getLayoutParams(), false);
			} else {
				drawToolbar.reset();
				DragViewHelper.getInstance().resetPosition();
				RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, false);
			}
		}
	}


	/**
	 * Returns the value it writes, so it can be used inside an expression the way an assignment
	 * can.
	 */
	public static float setTouchDownY(OneToManyActivity activity, float value) {
		activity.touchDownY = value;
		return value;
	}


	private void playUserVideo(String peerId) {
		RoomUser user = TKRoomManager.getInstance().getUser(peerId);
		if (user == null) {
			return;
		}
		// the teacher's video goes to full screen when that mode is on
		if (RoomState.isClassBegin && isFullScreen && FeatureFlags.isVideoOverFullScreenShown() && RoomState.isPlayingMedia && user.role == 0) {
			MediaPresenter mediaPresenter = mediaShareFragment;
			if (mediaPresenter != null) {
				mediaPresenter.showTeacherVideo(user.peerId);
			} else {
				FilePresenter filePresenter = fileShareFragment;
				if (filePresenter != null) {
					filePresenter.showTeacherVideo(user.peerId);
				} else {
					RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, user, true);
				}
			}
		} else {
			addUserView(user);
		}
	}


	/**
	 * Role 4 never gets the popup. Offsets truncate: mode 0 on a pad with boardWidth 1200 gives
	 * 900; mode 1 on a phone with 1920 and 120 gives (1920-120)*2/3 = 1200. Modes other than 0 and
	 * 1 keep the previous offset.
	 */
	private void showVideoListPopup() {
		if (TKRoomManager.getInstance().getMySelf().role == 4) {
			return;
		}
		int mode = layoutMode;
		if (mode != 0) {
			if (mode == 1) {
				if (DialogUtils.isLargeScreen(this)) {
					popupOffset = 0;
				} else {
					popupOffset = (screenWidth - toolbarWidth) * 2 / 3;
				}
			}
		} else if (DialogUtils.isLargeScreen(this)) {
			popupOffset = screenWidth * 3 / 4;
		} else {
			popupOffset = 0;
		}
		if (FeatureFlags.isFullScreenEnabled()) {
			videoListPopup = new VideoListPopup(this, popupOffset);
			videoListPopup.show(anchorView);
		}
	}


	/**
	 * Clears both the id list and each item's flag, then refreshes once.
	 */
	private void clearHandUp() {
		handUpUserIds.clear();
		if (videoItems.size() > 0) {
			for (int i = 0; i < videoItems.size(); i++) {
				videoItems.get(i).isInHandUpList = false;
			}
		}
		layoutVideos();
	}


	public static float getTouchMoveY(OneToManyActivity activity) {
		return activity.touchMoveY;
	}


	private void onUserUnpublished(String peerId) {
		RoomUser user = TKRoomManager.getInstance().getUser(peerId);
		if (user != null && peerId != null && !peerId.isEmpty()) {
			// Audio stops whether or not the video is still published.
			TKRoomManager.getInstance().unPlayAudio(peerId);
			for (int i = 0; i < videoItems.size(); i++) {
				if (videoItems.get(i).peerId.equals(peerId)) {
					// publishState 0 means nothing is published, so the tile is torn down;
					// otherwise only the camera icon is hidden.
					if (user.getPublishState() == 0) {
						// The view leaves its container before recycling, so the pool holds no
						// view that still has a parent.
						videoItems.get(i).videoContainer.removeView(videoItems.get(i).surfaceView);
						VideoViewFactory.getInstance().releaseRenderer(videoItems.get(i).surfaceView);
						// The pager holds the item only when it is enabled and the user is not
						// role 0. In modes 0 and 1 the item is also in studentsLayout only while
						// in the hand-up list.
						if (VideoPagerManager.getInstance().isEnabled() && user.role != 0) {
							int mode = layoutMode;
							if (mode == 1 || mode == 0) {
								VideoPagerManager.getInstance().removeVideo(videoItems.get(i));
								if (videoItems.get(i).isInHandUpList) {
									binding.studentsLayout.removeView(videoItems.get(i).itemView);
								}
							} else {
								binding.studentsLayout.removeView(videoItems.get(i).itemView);
							}
						} else {
							binding.studentsLayout.removeView(videoItems.get(i).itemView);
						}
						releaseVideoHolder(videoItems.get(i));
						resetVideoItem(videoItems.get(i));
						// Dropped after release so the item no longer points at the pooled view.
						videoItems.get(i).surfaceView = null;
						videoItems.remove(i);
						layoutVideos();
					} else {
						videoItems.get(i).cameraIcon.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}


	/**
	 * Returns early when the panel is already shown, so its animations do not restart.
	 */
	private void showChatPanel() {
		if (binding.chatPopLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		binding.chatPopLayout.setVisibility(View.VISIBLE);
		binding.chatBgLayout.setVisibility(View.VISIBLE);
		binding.chatPopLayout.setEnabled(true);
		binding.showChatButton.setVisibility(View.GONE);
		// Role 0 gets input and mute button, roles 2 and -1 input only, role 4 keeps the input
		// invisible but still laid out. Other roles leave both as they are.
		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			binding.chatInputText.setVisibility(View.VISIBLE);
			binding.shutChatIcon.setVisibility(View.VISIBLE);
		} else if (TKRoomManager.getInstance().getMySelf().role == 2) {
			binding.chatInputText.setVisibility(View.VISIBLE);
			binding.shutChatIcon.setVisibility(View.GONE);
		} else if (TKRoomManager.getInstance().getMySelf().role == 4) {
			binding.chatInputText.setVisibility(View.INVISIBLE);
			binding.shutChatIcon.setVisibility(View.GONE);
		} else if (TKRoomManager.getInstance().getMySelf().role == -1) {
			binding.chatInputText.setVisibility(View.VISIBLE);
			binding.shutChatIcon.setVisibility(View.GONE);
		}
		if (binding.chatPopLayout.getVisibility() == View.VISIBLE) {
			binding.chatPopLayout.startAnimation((AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.tk_chatpopshow_anim));
		}
		if (binding.chatInputText.getVisibility() == View.VISIBLE) {
			binding.chatInputText.startAnimation((AnimationSet) AnimationUtils.loadAnimation(this, R.anim.tk_chat_button_show_anim));
		}
		if (binding.shutChatIcon.getVisibility() == View.VISIBLE) {
			binding.shutChatIcon.startAnimation((AnimationSet) AnimationUtils.loadAnimation(this, R.anim.tk_chat_button_show_anim));
		}
	}


	/**
	 * keepLayout true keeps the role-0 layout sync state; everything else is reset either way.
	 */
	private void onClassDismiss(boolean keepLayout) {
		DensityUtils.hideKeyboard(this, binding.inputEdit);
		if (binding.mediaContainer.getVisibility() == View.VISIBLE) {
			// Only the first non-null presenter is stopped, in order screen, media, file.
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
			binding.mediaContainer.setVisibility(View.GONE);
		}
		if (binding.shareMediaLayout.getVisibility() == View.VISIBLE) {
			TKRoomManager.getInstance().stopShareMedia();
			binding.shareMediaView.setVisibility(View.INVISIBLE);
			binding.shareMediaLayout.setVisibility(View.INVISIBLE);
		}
		initRoleViews(true);
		if (isFullScreen) {
			restoreLayout(false);
		}
		if (TKRoomManager.getInstance().getMySelf().role == 0 && !keepLayout) {
			VideoLayoutSync.getInstance().setLayoutMode(layoutMode);
			VideoLayoutSync.getInstance().clear();
		}
		ChatListener.getInstance().clearHistory();
		if (!FeatureFlags.isVideoKeptAfterClass()) {
			hideVideoViews();
		}
		RoomSettings.getInstance().clear();
		showChatPanel();
		// Roles other than 2 and 4 are granted drawing; roles 2 and 4 see the toolbar only when
		// canDraw is already set.
		if (TKRoomManager.getInstance().getMySelf().role != 2 && TKRoomManager.getInstance().getMySelf().role != 4) {
			RoomSettings.getInstance().addUser(TKRoomManager.getInstance().getMySelf());
			drawToolbar.setDrawEnabled(true);
			drawToolbar.setAnchorLeft(binding.toolbarLayout.getLeft());
		} else if (TKRoomManager.getInstance().getMySelf().canDraw) {
			drawToolbar.setDrawEnabled(true);
			drawToolbar.setAnchorLeft(binding.toolbarLayout.getLeft());
		} else {
			drawToolbar.setDrawEnabled(false);
		}
		if (TKRoomManager.getInstance().getMySelf().role == 2) {
			showHandUpGuide();
		}
		// Nulled after cancel so a later check sees no running timer.
		if (preClassTimer != null) {
			preClassTimer.cancel();
			preClassTimer = null;
		}
	}


	public static float setTouchMoveY(OneToManyActivity activity, float value) {
		activity.touchMoveY = value;
		return value;
	}


	/**
	 * Skipped for role 4 or once "isGuide" is set; if this guide was already seen, the next guide
	 * is tried instead.
	 */
	private void showHandUpGuide() {
		if (TKRoomManager.getInstance().getMySelf().role == 4) {
			return;
		}
		if (getSharedPreferences("RoomNuberAndNick", 0).getBoolean("isGuide", false)) {
			return;
		}
		if (!ChatPrefs.getBooleanPref(this, "handUpGuide", false)) {
			if (binding.raiseHandLayout.getVisibility() == View.VISIBLE && handUpGuide == null && !AudioVolumeManager.getInstance().isGuideEnabled()) {
				// wait for the layout before measuring the hand-up button
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Window window = OneToManyActivity.this.getWindow();
						if (OneToManyActivity.this.isSpecialDevice) {
							// x is the gap from the button's right edge to the root's right edge,
							// plus notchOffset; with a root spanning 0..2000 and the button ending
							// at 1900 the gap is 100.
							OneToManyActivity.setHandUpGuide(OneToManyActivity.this,
									new StudentHandUpGuide(OneToManyActivity.this,
											OneToManyActivity.this.binding.rootLayout.getRight() - OneToManyActivity.this.binding.rootLayout.getLeft()
													- OneToManyActivity.this.binding.raiseHandLayout.getRight() + OneToManyActivity.this.toolbarWidth,
											OneToManyActivity.this.binding.raiseHandLayout.getTop()));
						} else {
							OneToManyActivity.setHandUpGuide(OneToManyActivity.this,
									new StudentHandUpGuide(OneToManyActivity.this,
											OneToManyActivity.this.binding.rootLayout.getRight() - OneToManyActivity.this.binding.rootLayout.getLeft()
													- OneToManyActivity.this.binding.raiseHandLayout.getRight(), OneToManyActivity.this.binding.raiseHandLayout.getTop()));
						}
						window.addContentView(OneToManyActivity.getHandUpGuide(OneToManyActivity.this),
								new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						OneToManyActivity.getHandUpGuide(OneToManyActivity.this)
								.setOnDissmissListener(new StudentHandUpGuide.OnDismissListener() {
									@Override
									public void onDismiss() {
										// The field is cleared before the follow-up so a new guide
										// can be built later.
										OneToManyActivity.setHandUpGuide(OneToManyActivity.this, null);
										OneToManyActivity.callShowStudentGuide(OneToManyActivity.this);
									}
								});
					}
				}, 1200L);
			}
		} else {
			showStudentGuide();
		}
	}


	/**
	 * The stored "time" is zeroed and committed synchronously first; role -1 then only finishes,
	 * skipping all other cleanup.
	 */
	private void leaveClassroom() {
		SharedPreferences.Editor editor = getSharedPreferences("RoomNuberAndNick", 0).edit();
		editor.putLong("time", 0L);
		editor.commit();
		if (TKRoomManager.getInstance().getMySelf().role == -1) {
			finish();
			return;
		}
		if (ChatPrefs.hasKey(this, "disablechatkey")) {
			ChatPrefs.clearPrefs(this);
		}
		if (ChatPrefs.hasKey(this, "disablechat")) {
			ChatPrefs.clearPrefs(this);
		}
		StringListStore.selfChatDisabled = false;
		saveStep(0);
		initRoleViews(false);
		HandUpController.getInstance().clear();
		binding.handUpText.setText(R.string.raise);
		setRaiseHandEnabled(true);
		drawToolbar.reset();
		// After 250 ms the chat list empties unless the room keeps users after class.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!FeatureFlags.isRoomKeptAfterClass()) {
					RoomState.chatMessages.clear();
					OneToManyActivity.getChatAdapter(OneToManyActivity.this).notifyDataSetChanged();
				}
			}
		}, 250L);
		drawToolbar.setDrawEnabled(false);
		if (firstPopup != null && firstPopup.isShowing()) {
			firstPopup.dismiss();
		}
		binding.startClassButton.setClickable(false);
		binding.startClassButton.setFocusable(false);
		// The room is left only when users do not stay after class; otherwise they stay with the
		// UI reset.
		if (!FeatureFlags.isRoomKeptAfterClass()) {
			ToolsPopup.getInstance().releaseInstance();
			TKRoomManager.getInstance().leaveRoom();
			goToEndClass();
		}
		binding.hourText.setText("00");
		binding.minText.setText("00");
		binding.secondText.setText("00");
	}


	/**
	 * Static bridge to the private refreshLayout for code outside the class.
	 */
	public static void callRefreshLayout(OneToManyActivity activity) {
		activity.exitRoom();
	}


	private void showFunctionControlGuide() {
		if (TKRoomManager.getInstance().getMySelf().role == 4) {
			return;
		}
		if (getSharedPreferences("RoomNuberAndNick", 0).getBoolean("isGuide", false)) {
			return;
		}
		if (binding.drawToolsLayout.getVisibility() == View.VISIBLE && functionControlGuide == null
				&& !ChatPrefs.getBooleanPref(this, "courseVideoControlGuide", false)) {
			// Logged only when the guide is actually about to show.
			UserActionTracker.reportUserAction("android_menu_007");
			Window window = getWindow();
			// Mode 0 on a pad uses a quarter of the screen width plus the tools width and 5 dp;
			// mode 0 on a phone uses (screenWidth - toolbarWidth)*2/3 instead. Other modes use
			// only the tools width plus 5 dp.
			if (layoutMode == 0) {
				if (DialogUtils.isLargeScreen(this)) {
					functionControlGuide = new FunctionControlGuide(this, false,
							ScreenUtils.getScreenWidth() / 4 + binding.drawToolsLayout.getWidth() + ScreenUtils.dpToPx(5));
				} else {
					functionControlGuide = new FunctionControlGuide(this, false,
							(screenWidth - toolbarWidth) * 2 / 3 + binding.drawToolsLayout.getWidth() + ScreenUtils.dpToPx(5));
				}
			} else if (DialogUtils.isLargeScreen(this)) {
				functionControlGuide = new FunctionControlGuide(this, false, binding.drawToolsLayout.getWidth() + ScreenUtils.dpToPx(5));
			} else {
				functionControlGuide = new FunctionControlGuide(this, false, binding.drawToolsLayout.getWidth() + ScreenUtils.dpToPx(5));
			}
			window.addContentView(functionControlGuide,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			functionControlGuide.setOnDissmissListener(new FunctionControlGuide.OnDismissListener() {
				@Override
				public void onDismiss() {
					OneToManyActivity.setFunctionControlGuide(OneToManyActivity.this, null);
					OneToManyActivity.onFunctionGuideDismissed(OneToManyActivity.this);
				}
			});
		}
	}

    private AutoHideController playbackHideController;


    public static AutoHideController getPlaybackHideController(OneToManyActivity activity) {
        return activity.playbackHideController;
    }


    /**
     * Lights or dims the raise-hand badge of the current layout (roomLayoutMode 0, 1, 5 and 6 use the
     * main badge, the others the alt badge).
     */
    public static void setCountdownTipVisible(OneToManyActivity activity, boolean visible) {
        int mode = activity.roomLayoutMode;
        if (mode == 0 || mode == 1 || mode == 5 || mode == 6) {
            LayoutHelper.updateUserCountView(visible, activity.binding.raiseHandLayout, activity.binding.raiseHandText);
        } else {
            LayoutHelper.updateUserCountView(visible, activity.binding.raiseHandLayout2, activity.binding.raiseHandText2);
        }
    }

    public float currentScale = 0.0F;

    public boolean isMuteAllStream = false;


    private void handleDoubleScreen(Object message) {
        int mode = roomLayoutMode;
        // Only roomLayoutMode values of 1 or less, 5 and 6 go on. Every other value leaves split
        // screen untouched, and no popup is dismissed.
        if (mode > 1 && mode != 5 && mode != 6) {
            return;
        }
        if (isSharing) {
            onWhiteBoradZoom(false, false);
        }
        PopupWindow window = firstPopup;
        if (window != null) {
            window.dismiss();
        }
        JSONObject jsonObject;
        if (message instanceof String) {
            String jsonString = (String) message;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }
        } else {
            jsonObject = new JSONObject((Map) message);
        }
        // The message is either a JSON string or a Map. "isScreen" true makes doubleId the only
        // split-screen user. False ends split screen only when doubleId is the current one.
        String doubleId = jsonObject.optString("doubleId");
        if (jsonObject.optBoolean("isScreen")) {
            // The list is cleared before the add, so after a start it holds exactly one id and the
            // pending view settings are dropped.
            handUpUserIds.clear();
            mPendingViewSettings.clear();
            handUpUserIds.add(doubleId);
        } else {
            // A stop for an id that is not in split screen is ignored, so a stale stop cannot end
            // someone else's split screen.
            if (handUpUserIds.indexOf(doubleId) == -1) {
                return;
            }
            // After this clear no item matches, so the loop below takes every item out of split
            // screen.
            handUpUserIds.clear();
        }
        if (FeatureFlags.isFullScreenTipEnabled()) {
            binding.fullScreenTip.setVisibility(View.VISIBLE);
        }
        if (videoItems.size() > 0) {
            for (int i = 0; i < videoItems.size(); i++) {
                if (handUpUserIds.contains(videoItems.get(i).peerId)) {
                    // Audio starts only on the move into split screen, for a role other than 0,
                    // not for self, and only while isAudioEnabled. A repeated start for the same
                    // id does not play it twice.
                    if (!videoItems.get(i).isSplitScreen && videoItems.get(i).role != 0
                            && !videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && isMuteAllStream) {
                        TKRoomManager.getInstance().playAudio(videoItems.get(i).peerId);
                    }
                    videoItems.get(i).isSplitScreen = true;
                    if (VideoPagerManager.getInstance().isEnabled() && videoItems.get(i).role != 0) {
                        VideoPagerManager.getInstance().setPlaceholderVisibility(videoItems.get(i).pageIndex, videoItems.get(i).positionInPage, View.VISIBLE);
                    }
                    if (!videoItems.get(i).isMoved) {
                        RoomUser user = TKRoomManager.getInstance().getUser(videoItems.get(i).peerId);
                        // Publish state 2 or 3 gets a new video view and 1 or 3 gets audio, so
                        // state 3 gets both.
                        if (user.getPublishState() == 3 || user.getPublishState() == 2) {
                            if (videoItems.get(i).surfaceView != null) {
                                VideoViewFactory.getInstance().releaseRenderer(videoItems.get(i).surfaceView);
                                videoItems.get(i).surfaceView = null;
                            }
                            videoItems.get(i).surfaceView = VideoViewFactory.getInstance().createRenderer(this, videoItems.get(i).peerId,
                                    DensityUtils.dpToPx(this, DialogUtils.isLargeScreen(this) ? 12.0F : 10.0F));
                            // Index 1 puts the new view above child 0 of the container.
                            videoItems.get(i).videoContainer.addView(videoItems.get(i).surfaceView, 1);
                            // A role 0 item on a tablet with the pager enabled keeps its z-order
                            // in modes 5 and 6. Every other new view is taken off the media
                            // overlay layer.
                            if (videoItems.get(i).role == 0 && VideoPagerManager.getInstance().isEnabled() && DialogUtils.isLargeScreen(this)) {
                                int currentMode = roomLayoutMode;
                                if (currentMode != 5 && currentMode != 6) {
                                    videoItems.get(i).surfaceView.setZOrderMediaOverlay(false);
                                }
                            } else {
                                videoItems.get(i).surfaceView.setZOrderMediaOverlay(false);
                            }
                            // Mirroring is applied only to remote users. Your own view keeps
                            // whatever the factory set.
                            if (!TKRoomManager.getInstance().getMySelf().peerId.equals(videoItems.get(i).peerId)) {
                                if (FeatureFlags.isMirrorRemoteVideo()) {
                                    videoItems.get(i).surfaceView.setMirror(true);
                                } else {
                                    videoItems.get(i).surfaceView.setMirror(false);
                                }
                            }
                            TKRoomManager.getInstance().playVideo(videoItems.get(i).peerId, videoItems.get(i).surfaceView,
                                    RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                        }
                        if (user.getPublishState() == 3 || user.getPublishState() == 1) {
                            TKRoomManager.getInstance().playAudio(videoItems.get(i).peerId);
                        }
                    }
                } else {
                    // Audio is stopped under the same role, self and isAudioEnabled conditions
                    // used to start it, and only when the item was in split screen.
                    if (videoItems.get(i).isSplitScreen && videoItems.get(i).role != 0
                            && !videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && isMuteAllStream) {
                        TKRoomManager.getInstance().unPlayAudio(videoItems.get(i).peerId);
                    }
                    videoItems.get(i).isSplitScreen = false;
                    videoItems.get(i).isMoved = false;
                    if (VideoPagerManager.getInstance().isEnabled() && videoItems.get(i).role != 0) {
                        VideoPagerManager.getInstance().setPlaceholderVisibility(videoItems.get(i).pageIndex, videoItems.get(i).positionInPage, View.GONE);
                        VideoPagerManager.getInstance().attachVideo(videoItems.get(i), videoItems.get(i).pageIndex, videoItems.get(i).positionInPage);
                    }
                    // Items on the whiteboard keep playing. All others stop audio and video and
                    // are hidden, and this expects videoView to be set.
                    if (!videoItems.get(i).isMoved) {
                        TKRoomManager.getInstance().unPlayAudio(videoItems.get(i).peerId);
                        TKRoomManager.getInstance().unPlayVideo(videoItems.get(i).peerId);
                        videoItems.get(i).itemLayout.setVisibility(View.GONE);
                        videoItems.get(i).surfaceView.setVisibility(View.GONE);
                    }
                }
            }
            // The layout is refreshed only when there is at least one item.
            refreshUsers();
        }
    }


    public static PageFlipController getPageFlipControl(OneToManyActivity oneToManyActivity) {
        return oneToManyActivity.bottomBar2;
    }


    public static FunctionControlGuide setFunctionControlGuide(OneToManyActivity activity, FunctionControlGuide guide) {
        activity.functionControlGuide = guide;
        return guide;
    }


    public static void onFunctionGuideDismissed(OneToManyActivity activity) {
        activity.showFunctionGuide();
    }


    public static ImageOverlay getTranslateOverlay(OneToManyActivity activity) {
        return activity.translateOverlay;
    }


    public static ImageOverlay setTranslateOverlay(OneToManyActivity activity, ImageOverlay overlay) {
        activity.translateOverlay = overlay;
        return overlay;
    }


    /**
     * Folds the chat panel away and brings back the button that opens it.
     */
    public static void handleChatSlide(OneToManyActivity activity) {
        activity.binding.chatPopLayout.setVisibility(View.GONE);
        activity.binding.chatBgLayout.setVisibility(View.GONE);
        activity.binding.chatInputText.setVisibility(View.GONE);
        activity.binding.shutChatIcon.setVisibility(View.GONE);
        activity.binding.showChatButton.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the chat input, as a tap on the input box does.
     */
    public static void refreshChatPanel(OneToManyActivity activity) {
        activity.binding.chatInputText.performClick();
    }


    private void showTeacherGuide() {
        boolean isGuide = getSharedPreferences("RoomNuberAndNick", 0).getBoolean("isGuide", false);
        // This returns early only when the guide flag is set and a guide already exists. Either
        // condition alone still schedules the check.
        if (isGuide && guideTeacher != null)
            return;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // These are checked again after the 1200 ms delay because visibility and the guide
                // can change meanwhile. The null check keeps a second overlay from being added.
                if (binding.bottomRightLayout.getVisibility() == View.VISIBLE && !isNewGuideManyTeacher(OneToManyActivity.this)
                        && getGuideTeacher(OneToManyActivity.this) == null) {
                    Window window3 = getWindow();
                    int leftOfBottomRight = 0;
                    if (isSpecialDevice) {
                        // Offset = bar width - tools left - right edge of the bottom-right layout,
                        // plus toolbarWidth on special devices. Example: bar 0..1000, tools left
                        // 100, right edge 700 gives 200, or 240 with toolbarWidth 40.
                        leftOfBottomRight = (binding.bottomBarLayout.getRight() - binding.bottomBarLayout.getLeft())
                                - (int) binding.bottomToolsLayout.getLeft() - binding.bottomRightLayout.getRight() + toolbarWidth;
                    } else {
                        leftOfBottomRight = (binding.bottomBarLayout.getRight() - binding.bottomBarLayout.getLeft())
                                - (int) binding.bottomToolsLayout.getLeft() - binding.bottomRightLayout.getRight();
                    }

                    boolean isShowCBMner = false;

                    CheckBox box = binding.memberListCheck;
                    if (box != null && box.getVisibility() == View.VISIBLE) {
                        isShowCBMner = true;
                    }

                    setGuideTeacher(OneToManyActivity.this, new GuideTeacher(OneToManyActivity.this, leftOfBottomRight, isSpecialDevice, toolbarWidth, 0, isShowCBMner));
                    getGuideTeacher(OneToManyActivity.this).setOnDismissListener(new GuideTeacher.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Clearing the reference on dismiss lets the guide be built again
                            // later.
                            setGuideTeacher(OneToManyActivity.this, null);
                        }
                    });
                    window3.addContentView(getGuideTeacher(OneToManyActivity.this), new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

            }
        }, 1200);
    }


    private void showFunctionGuide() {
        // No function guide for role 4, when one already exists, or when either stored guide flag
        // is set.
        if (TKRoomManager.getInstance().getMySelf().role == 4)
            return;

        if (functionGuide != null)
            return;

        boolean isGuide = getSharedPreferences("RoomNuberAndNick", 0).getBoolean("isGuide", false);
        if (isGuide) {
            return;
        }

        boolean isShowGuide = ChatPrefs.getBooleanPref(this, "courseFunctionControlGuide", false);
        if (isShowGuide) {
            return;
        }

        LinearLayout functionLayout = binding.functionControlLayout;
        // The guide is scheduled only while the function layout is visible. The width is read 300
        // ms later.
        if (functionLayout != null && functionLayout.getVisibility() == View.VISIBLE) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Window window = getWindow();
                    if (roomLayoutMode == 0) {
                        if (DialogUtils.isLargeScreen(OneToManyActivity.this)) {
                            // Tablet offset with roomLayoutMode 0: screen width 1600 gives 400, plus a
                            // layout width of 60, plus 5 dp in pixels.
                            setSecondControlGuide(OneToManyActivity.this, new FunctionControlGuide(OneToManyActivity.this, false, (ScreenUtils.getScreenWidth() / 4) + binding.functionControlLayout.getWidth() + ScreenUtils.dpToPx(5)));
                        } else {
                            // Phone offset with roomLayoutMode 0: (screenHeight 900 - topMargin 90) *
                            // 2 / 3 = 540, plus the layout width and 5 dp.
                            setSecondControlGuide(OneToManyActivity.this, new FunctionControlGuide(OneToManyActivity.this, false, ((screenHeight - topMargin) * 2 / 3) + binding.functionControlLayout.getWidth() + ScreenUtils.dpToPx(5)));
                        }
                    } else {
                        // With a non-zero roomLayoutMode both device types use just the layout width
                        // plus 5 dp.
                        if (DialogUtils.isLargeScreen(OneToManyActivity.this)) {
                            setSecondControlGuide(OneToManyActivity.this, new FunctionControlGuide(OneToManyActivity.this, false, binding.functionControlLayout.getWidth() + ScreenUtils.dpToPx(5)));
                        } else {
                            setSecondControlGuide(OneToManyActivity.this, new FunctionControlGuide(OneToManyActivity.this, false, binding.functionControlLayout.getWidth() + ScreenUtils.dpToPx(5)));
                        }
                    }
                    window.addContentView(getFunctionGuide(OneToManyActivity.this), new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }, 300);
        }
    }


    private void disableAllChat(long time, boolean disableChat) {
        app.model.RoomInfo messageInfo = new app.model.RoomInfo();
        messageInfo.setMuted(true);
        messageInfo.setTimestamp(System.currentTimeMillis());
        messageInfo.setTitle(getString(R.string.chat_prompt_yes));
        messageInfo.setVisible(false);
        messageInfo.setCount(1);

        // The passed time is used only when RoomInfo.serverTime is non-empty. Otherwise the local
        // clock is used, in 24-hour HH:mm.
        String messageTime = new SimpleDateFormat("HH:mm").format(StringUtils.isEmpty(RoomConfig.getInstance().getServerTime()) ? new Date(System.currentTimeMillis()) :
                new Date((time)));

        messageInfo.setUrl(messageTime);
        showSystemMessage(getString(R.string.chat_prompt_yes));
        chatAdapter.notifyDataSetChanged();

        if (roomPopupManager != null) {
            roomPopupManager.refreshList();
            roomPopupManager.scrollToBottom();
        }
        // Roles other than 0 and 1 update their own hint and disablechat property. Role 0 instead
        // marks the other room users.
        if (TKRoomManager.getInstance().getMySelf().role != 0 && TKRoomManager.getInstance().getMySelf().role != 1) {
            if (!BlacklistManager.selfBlacklisted) {
                binding.chatHintText.setText(getString(R.string.popup_title_chat));
            } else {
                binding.chatHintText.setText(getString(R.string.no_say_something));
            }

            if (disableChat) {
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", true);
                StringListStore.selfChatDisabled = true;
            } else {
                StringListStore.selfChatDisabled = true;
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", true);
                saveStep(1);
                ChatPrefs.putBooleanPref(this, "disablechat", true);
            }
        } else {
            if (TKRoomManager.getInstance().getMySelf().role == 0) {
                if (RoomState.userList != null && RoomState.userList.size() > 0) {
                    // Role 0 marks disablechat on every listed user except itself, only when
                    // disableChat is false and the list is non-empty.
                    if (!disableChat) {
                        for (int i = 0; i < RoomState.userList.size(); i++) {
                            if (!TextUtils.equals(RoomState.userList.get(i).peerId, TKRoomManager.getInstance().getMySelf().peerId)) {
                                RoomState.userList.get(i).properties.put("disablechat", true);
                            }
                        }
                    }
                }
            }
        }
        binding.chatInputLayout.setSelected(true);

    }


    public static void refreshControlState(OneToManyActivity oneToManyActivity) {
        oneToManyActivity.updatePageFlipMode();
    }


    /**
     * True stops and false plays audio for every student whose publish state is 1 or 3. Other
     * states are left alone.
     */
    private void setAllAudioPlayback(boolean eyes) {
        if (eyes) {
            for (int i = 0; i < StudentPublishManager.refreshStudentList().size(); i++) {
                if (((RoomUser) StudentPublishManager.refreshStudentList().get(i)).publishState == 1 ||
                        ((RoomUser) StudentPublishManager.refreshStudentList().get(i)).publishState == 3) {
                    TKRoomManager.getInstance().unPlayAudio(((RoomUser) StudentPublishManager.refreshStudentList().get(i)).peerId);
                }
            }
        } else {
            for (int i = 0; i < StudentPublishManager.refreshStudentList().size(); i++) {
                if (((RoomUser) StudentPublishManager.refreshStudentList().get(i)).publishState == 1 ||
                        ((RoomUser) StudentPublishManager.refreshStudentList().get(i)).publishState == 3) {
                    TKRoomManager.getInstance().playAudio(((RoomUser) StudentPublishManager.refreshStudentList().get(i)).peerId);
                }
            }
        }
    }


    /**
     * Only String messages are parsed. A Map or bad JSON leaves jsonObject null and returns, but
     * the tip is already hidden.
     */
    private void handleFullScreenChange(long time, Object message, boolean isStartVideo) {
        binding.fullScreenTip.setVisibility(View.GONE);
        JSONObject jsonObject = null;
        if (message instanceof String) {
            String jsonString = (String) message;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonObject == null)
            return;
        String fullScreenType = jsonObject.optString("fullScreenType");
        // Only "courseware_file" and "stream_media" are handled. A missing key yields an empty
        // string and returns.
        if (!(fullScreenType.equals("courseware_file") || fullScreenType.equals("stream_media"))) {
            return;
        }
        if (RoomState.fullScreenEnabled) {
            boolean isTextureRender = FeatureFlags.isVideoOverFullScreenShown();
            releaseResources();
            drawToolbar.hideControls();
            binding.toolbarLayout.setVisibility(View.GONE);
            binding.pageToolsLayout.setVisibility(View.GONE);
            setFullScreen(true);
            updateInputVisibility(false);
            // Only role 0 users are shown full screen. mediaShareFragment wins over
            // fileShareFragment, and the fragment or holder plays the video only when flag 50 is on.
            for (int i = 0; i < RoomState.onStageUsers.size(); i++) {
                if (RoomState.onStageUsers.get(i).role == 0) {
                    if (mediaShareFragment != null) {
                        if (isTextureRender) {
                            mediaShareFragment.showTeacherVideo(RoomState.onStageUsers.get(i).peerId);
                        }

                        mediaShareFragment.updateLayout(binding.whiteboardContainer.getLayoutParams(), true);
                        binding.functionControlLayout.setVisibility(View.GONE);
                        binding.timerText.setVisibility(View.GONE);
                    } else if (fileShareFragment != null) {
                        if (isTextureRender) {
                            fileShareFragment.showTeacherVideo(RoomState.onStageUsers.get(i).peerId);
                        }
                        binding.functionControlLayout.setVisibility(View.GONE);
                        binding.timerText.setVisibility(View.GONE);
                        fileShareFragment.updateLayout(binding.whiteboardContainer.getLayoutParams(), true);
                    } else {
                        if (isTextureRender) {
                            RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, RoomState.onStageUsers.get(i), true);
                        }
                    }
                }
            }
        }

    }


    /**
     * Writes isActivityVisible and returns the value written.
     */
    public static boolean setDrawAllowed(OneToManyActivity activity, boolean allow) {
        return activity.isActivityVisible = allow;
    }


    /**
     * True stops video of remote users other than role 0 and passes their videoItems index to
     * updateUserPublishState. False reapplies video for every student.
     */
    private void setAllVideoPlayback(boolean playback) {
        if (playback) {
            for (int i = 0; i < videoItems.size(); i++) {
                if (videoItems.get(i).role != 0 && !videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    TKRoomManager.getInstance().unPlayVideo(videoItems.get(i).peerId);
                    handlePublishStateChange(TKRoomManager.getInstance().getUser(videoItems.get(i).peerId), i, true);
                }
            }
        } else {
            for (int i = 0; i < StudentPublishManager.refreshStudentList().size(); i++) {
                playUserVideo(((RoomUser) StudentPublishManager.refreshStudentList().get(i)).peerId);
            }
        }
    }


    private void stopMediaShare() {
        // Only role 0 stops sharing and hides the media views. Other roles do nothing here.
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            TKRoomManager.getInstance().stopShareMedia();
            LinearLayout mediaControlLayout = binding.mediaControlLayout;
            if (mediaControlLayout != null)
                mediaControlLayout.setVisibility(View.INVISIBLE);
            FrameLayout mediaContainer = binding.mediaContainer;
            if (mediaContainer != null)
                mediaContainer.setVisibility(View.INVISIBLE);
        }
    }


    private void resetUserViews(boolean on) {
        // Every item needs a non-null videoView, placeholderImage, statusView and coverView here,
        // unlike in hideVideoViews.
        isMuteAllStream = true;
        RoomState.isAudioRoom = on;
        CourseDialogFragment.getInstance().dismiss();
        for (int i = 0; i < videoItems.size(); i++) {
            videoItems.get(i).surfaceView.setVisibility(View.INVISIBLE);
            videoItems.get(i).placeholderImage.setVisibility(View.VISIBLE);
            videoItems.get(i).statusView.setVisibility(View.GONE);
            videoItems.get(i).coverView.setVisibility(View.VISIBLE);
            if (RoomState.isAudioRoom) {
                // Audio rooms show the audio placeholder. Otherwise the camera-closed image is
                // shown.
                videoItems.get(i).placeholderImage.setImageResource(R.drawable.tk_zhanwei_audio);
            } else {
                videoItems.get(i).placeholderImage.setImageResource(R.drawable.tk_icon_camera_close);
            }
        }
    }


    public static ArrayList getPendingUsers(OneToManyActivity oneToManyActivity) {
        // Returns the live list itself, so changes made by callers affect this activity.
        return oneToManyActivity.attachedStreamItems;
    }


    // 隐藏所有用户视频画面
    private void hideVideoViews() {
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).surfaceView != null) {
                // Items without a video view are skipped, but their cover is still shown when
                // present.
                videoItems.get(i).surfaceView.setZOrderMediaOverlay(false);
                videoItems.get(i).surfaceView.setVisibility(View.GONE);
            }

            if (videoItems.get(i).coverView != null) {
                videoItems.get(i).coverView.setVisibility(View.VISIBLE);
            }
        }
    }


    private void showTipText(int resId) {
        TextView tipText = binding.tipText;
        if (tipText != null) {
            tipText.setText(resId);
            binding.tipText.setVisibility(View.VISIBLE);
            // Z 300 lifts the tip above sibling views that have a lower elevation.
            binding.tipText.setZ(300);
            // A pending hide is dropped first, so each new tip stays the full 5000 ms.
            clearTipHandler.removeMessages(1);
            clearTipHandler.sendEmptyMessageDelayed(1, 5000);
        }

    }


    private void handlePublishFailure(Object message) {
        Map properties;
        if (message instanceof String) {
            String jsonString = (String) message;
            try {
                properties = DialogUtils.jsonToMap(new JSONObject(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
                properties = null;
            }
        } else {
            // The message is a JSON string or a Map, and "studentId" is read from either.
            properties = (Map) message;
        }

        String userId = (String) properties.get("studentId");
        // Only role 0 reports publish failures, and only for users that are known.
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            RoomUser user = TKRoomManager.getInstance().getUser(userId);
            if (user != null) {
                if (user.properties.containsKey("passivityPublish")) {
                    // A missing failuretype stays -1 and shows nothing. A present one must be an
                    // Integer for the cast, and values 1 to 5 each map to one toast.
                    int failureType = -1;
                    if (user.properties.get("failuretype") != null) {
                        failureType = (Integer) user.properties.get("failuretype");
                    }
                    switch (failureType) {
                        case 1:
                            ToastUtil.show(OneToManyActivity.this, getString(R.string.udp_faild), 1);
                            break;
                        case 2:
                            ToastUtil.show(OneToManyActivity.this, getString(R.string.publish_faild), 1);
                            break;
                        case 3:
                            ToastUtil.show(OneToManyActivity.this, getString(R.string.member_overload), 1);
                            break;
                        case 4:
                            ToastUtil.show(OneToManyActivity.this, user.nickName + getResources().getString(R.string.select_back_hint), 1);
                            break;
                        case 5:
                            ToastUtil.show(OneToManyActivity.this, getString(R.string.udp_break), 1);
                            break;
                    }
                }
                // The flag is removed even when absent, so each failure is reported at most once.
                user.properties.remove("passivityPublish");
            }
        }
    }


    public static double getAspectRatio(OneToManyActivity activity) {
        return activity.bottomRatio;
    }


    private void updatePageFlipMode() {
        // Only role 2 is affected. The controller is created once and reused.
        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            if (bottomBar2 == null)
                bottomBar2 = new PageFlipController(OneToManyActivity.this, binding, rootView);

            if (RoomControler.isHiddenPageFlipButton()) {
                // Mode 2 leaves RoomFlags.roomFlag as it was. Modes 0 and 1 set it to true and
                // false.
                bottomBar2.setMode(2);
            } else if (RoomControler.isStudentCanTurnPage()) {
                bottomBar2.setMode(0);
                RoomFlags.roomFlag = true;
            } else {
                bottomBar2.setMode(1);
                RoomFlags.roomFlag = false;
            }
        }
    }

    private long giftCount;

    private String controlledPeerId;


    /**
     * Builds and shows the per-video control popup for the user in slot index of videoItems,
     * anchored near view. Each button's visibility is set by several blocks in turn and later
     * blocks win, so keep their order: the totalauthority block near the end overrides everything
     * above it. index must be a valid position in videoItems, since it is read before any bounds
     * check.
     */
    private void showStudentControl(final View view, final RoomUser user, final int index) {
        // isCameraEnabled is false only when the touch that closed the previous popup landed on
        // this same anchor view. That tap then only clears the flag and hides the highlight, so
        // tapping the video again closes the popup instead of reopening it at once.
        if (!isCameraEnabled) {
            isCameraEnabled = true;
            videoItems.get(index).controlLayout.setVisibility(View.GONE);
            return;
        }
        if (TKRoomManager.getInstance().getMySelf() == null) {
            return;
        }
        if (user == null || TKRoomManager.getInstance().getMySelf().peerId == null) {
            return;
        }
        // Before class starts, a role 0 user gets no popup at all.
        if (!RoomState.isClassBegin && TKRoomManager.getInstance().getMySelf().role == 0) {
            videoItems.get(index).controlLayout.setVisibility(View.GONE);
            return;
        }
        // Any role other than 0 may only open the popup on a video whose peer id ends with its own
        // peer id.
        if (TKRoomManager.getInstance().getMySelf().role != 0 && !user.peerId.endsWith(TKRoomManager.getInstance().getMySelf().peerId)) {
            videoItems.get(index).controlLayout.setVisibility(View.GONE);
            return;
        }
        // 音频、视频开关都关闭时，不能对自己的音画进行操作
        if (user.peerId.endsWith(TKRoomManager.getInstance().getMySelf().peerId)) {
            if (!RoomControler.isAlowdCloseAudio()) {
                if (!RoomControler.isAlowdCloseVideo()) {
                    videoItems.get(index).controlLayout.setVisibility(View.GONE);
                    return;
                }
            }
        }
        // The whole popup is also suppressed before class unless the control-before-class feature
        // is on.
        if (!RoomState.isClassBegin && !FeatureFlags.isControlBeforeClassEnabled()) {
            videoItems.get(index).controlLayout.setVisibility(View.GONE);
            return;
        }

        // Remembered as the peer the open popup acts on.
        controlledPeerId = user.peerId;
        videoItems.get(index).controlLayout.setVisibility(View.VISIBLE);

        final View controlView;
        if (DialogUtils.isLargeScreen(this)) {
            controlView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tk_popup_student_control, null);
        } else {
            controlView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tk_popup_student_control_phone, null);
        }


        final ImageView up_arr = controlView.findViewById(R.id.up_arr);                //向上小三角
        final ImageView down_arr = controlView.findViewById(R.id.down_arr);              //向下小三角
        final ImageView right_arr = controlView.findViewById(R.id.right_arr);             //向右小三角
        final ImageView left_arr = controlView.findViewById(R.id.left_arr);             //向左小三角
        final LinearLayout lin_candraw = controlView.findViewById(R.id.lin_candraw);
        final LinearLayout lin_up_sd = controlView.findViewById(R.id.lin_up_sd);
        final LinearLayout lin_audio = controlView.findViewById(R.id.lin_audio);
        final LinearLayout lin_gift = controlView.findViewById(R.id.lin_gift);
        final ImageView img_gift_del = controlView.findViewById(R.id.img_gift_del);
        final TextView txt_gift_del = controlView.findViewById(R.id.txt_gift_del);
        final LinearLayout lin_gift_del = controlView.findViewById(R.id.lin_gift_del);
        final LinearLayout lin_change = controlView.findViewById(R.id.lin_change);
        final ImageView img_candraw = controlView.findViewById(R.id.img_candraw);
        final ImageView img_up_sd = controlView.findViewById(R.id.img_up_sd);
        final ImageView img_audio = controlView.findViewById(R.id.img_audio);
        final TextView txt_candraw = controlView.findViewById(R.id.txt_candraw);
        final TextView txt_up_sd = controlView.findViewById(R.id.txt_up_sd);
        final TextView txt_audio = controlView.findViewById(R.id.txt_audio);
        // 桌面共享
        final LinearLayout lin_share = controlView.findViewById(R.id.lin_share);
        final ImageView img_share = controlView.findViewById(R.id.img_share);
        final TextView txt_share = controlView.findViewById(R.id.txt_share);
        // 摄像头
        final LinearLayout lin_video_control = controlView.findViewById(R.id.lin_video_control);
        final ImageView img_camera = controlView.findViewById(R.id.img_camera);
        final TextView txt_camera = controlView.findViewById(R.id.txt_camera);

        if (!user.disableaudio && user.hasAudio) {
            lin_audio.setVisibility(View.VISIBLE);
            // Audio counts as on only in publish states 1 and 3; 0, 2 and 4 show the "open audio"
            // action.
            if (user.getPublishState() == 0 || user.getPublishState() == 2 || user.getPublishState() == 4) {
                img_audio.setImageResource(R.drawable.tk_button_close_audio);
                txt_audio.setText(R.string.open_audio);
            } else {
                img_audio.setImageResource(R.drawable.tk_button_open_audio);
                txt_audio.setText(R.string.close_audio);
            }
        } else {
            lin_audio.setVisibility(View.GONE);
        }

        // 开关控制逻辑
        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            // For role 2 the room switches decide the audio and video buttons, replacing the
            // visibility set above.
            if (RoomControler.isAlowdCloseAudio()) {
                lin_audio.setVisibility(View.VISIBLE);
            } else {
                lin_audio.setVisibility(View.GONE);
            }

            if (RoomControler.isAlowdCloseVideo()) {
                lin_video_control.setVisibility(View.VISIBLE);
            } else {
                lin_video_control.setVisibility(View.GONE);
            }
        }

        // A missing devicetype becomes "" so the comparisons below need no null check.
        if (user.properties.containsKey("devicetype")) {
            currentUserId = String.valueOf(user.properties.get("devicetype"));
        } else {
            currentUserId = "";
        }
        // 仅 Windows、Mac 设备在上课后可桌面共享
        if (!currentUserId.equals("WindowClient") && !currentUserId.equals("WindowPC") &&
                !currentUserId.equals("MacClient") && !currentUserId.equals("MacPC") ||
                !RoomState.isClassBegin || !FeatureFlags.isDesktopShareEnabled()) {
            // The && chain groups before the ||, so the button is hidden when the device is none
            // of the four desktop types, or class has not started, or the feature is off.
            lin_share.setVisibility(View.GONE);
        } else {
            lin_share.setVisibility(View.VISIBLE);
        }

        if (user.properties.containsKey("canshare")) {
            if (DialogUtils.toBoolean(user.properties.get("canshare"))) {
                img_share.setImageResource(R.drawable.allow_desktop_sharing_click);
                txt_share.setText(R.string.prohibit_esktop_sharing);
            } else {
                img_share.setImageResource(R.drawable.disable_desktop_sharing_click);
                txt_share.setText(R.string.can_esktop_sharing);
            }
        } else {
            boolean canShare = RoomControler.isDesktopSharing();
            if (canShare) {
                img_share.setImageResource(R.drawable.disable_desktop_sharing_click);
                txt_share.setText(R.string.can_esktop_sharing);
            } else {
                img_share.setImageResource(R.drawable.allow_desktop_sharing_click);
                txt_share.setText(R.string.prohibit_esktop_sharing);
            }
        }

        // 桌面共享
        lin_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!VersionJudgeUtil.versionTip(user, "3")) {//versionTip返回false
                    ToastUtil.show(OneToManyActivity.this, getString(R.string.old_version_speaker_tip), 1);
                    return;
                }
                UserActionTracker.reportUserAction("android_tool_009");
                boolean canShare = false;
                // A canshare value that is not a Boolean throws here and is caught, leaving
                // canShare false, so the click then grants sharing.
                try {
                    if (user.properties.containsKey("canshare")) {
                        canShare = (Boolean) user.properties.get("canshare");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (canShare) {
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "canshare", false);
                } else {
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "canshare", true);
                }
                firstPopup.dismiss();
            }
        });

        final LinearLayout lin_single_fuwe = controlView.findViewById(R.id.lin_single_fuwe);
        // Single-video reset is offered only to role 0, and only for a video that is fixed or on
        // stage.
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            if (videoItems.get(index).isFixed || videoItems.get(index).isOnStage) {
                lin_single_fuwe.setVisibility(View.VISIBLE);
            } else {
                lin_single_fuwe.setVisibility(View.GONE);
            }
        } else {
            lin_single_fuwe.setVisibility(View.GONE);
        }

        // 第一个视频不执行切换操作，且为老师界面才可切换视频位置
        if (roomLayoutMode == 2 && index != 0 && TKRoomManager.getInstance().getMySelf().role == 0) {
            // Sends the peer id of the holder at index as doubleId to everyone; index 0 never gets
            // this button.
            lin_change.setVisibility(View.VISIBLE);
            lin_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstPopup.dismiss();
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_videochange","视频交换");
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("doubleId", ((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).peerId);
                        TKRoomManager.getInstance().pubMsg("MainPeopleExchangeVideo", "MainPeopleExchangeVideo", "__all", jsonObject.toString(), true, "ClassBegin", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            lin_change.setVisibility(View.GONE);
        }

        // The draw-permission button appears only for off-stage videos of users whose role is not
        // 1, and only when the local role is 0.
        if (index >= 0) {
            if (videoItems.get(index).isOnStage) {
                lin_candraw.setVisibility(View.GONE);
            } else {
                if (user.role != 1) {
                    if (TKRoomManager.getInstance().getMySelf().role == 0) {
                        lin_candraw.setVisibility(View.VISIBLE);
                    } else {
                        lin_candraw.setVisibility(View.GONE);
                    }
                } else {
                    lin_candraw.setVisibility(View.GONE);
                }
            }
        }


        // 复位按钮的点击操作
        lin_single_fuwe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ControlReporter.getInstance().reportVideoListIconClick("click_video_videoreset","单个视频复位");
                firstPopup.dismiss();
                ((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).isFixed = false;
                ((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).isSpotlight = false;

                // Clears the fixed and spotlight flags and drops the peer from the id list, so the
                // video no longer counts as placed.
                if (getHandUpUserIds(OneToManyActivity.this).contains(((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).peerId)) {
                    getHandUpUserIds(OneToManyActivity.this).remove(((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).peerId);
                }
                // Leaving the stage also frees the peer's cell in CellOrderManager.
                if (((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).isOnStage) {
                    ((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).isOnStage = false;
                    CellOrderManager.getInstance().removeCell(((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).peerId);
                }

                // With the pager the video is put back in its own grid cell and that cell's
                // placeholder is hidden; otherwise the whole layout is rebuilt.
                if (VideoPagerManager.getInstance().canUseVideo()) {
                    if (VideoPagerManager.getInstance().canUseVideo()) {
                        VideoPagerManager.getInstance().setPlaceholderVisibility(((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).pageIndex, ((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).positionInPage, View.GONE);
                        VideoPagerManager.getInstance().attachVideo((VideoItem) getVideoItems(OneToManyActivity.this).get(index), ((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).pageIndex, ((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).positionInPage);
                    }
                } else {
                    layoutVideos();
                }

                // Removing and re-adding the drag view makes it the last child, so it draws above
                // the videos even while hidden.
                binding.studentsLayout.removeView(binding.videoDragView);
                binding.studentsLayout.addView(binding.videoDragView);
                binding.videoDragView.setVisibility(View.GONE);

                // Cell order is refreshed last, after the holder flags and layout have been
                // updated.
                VideoLayoutSync.getInstance().syncPositions(getVideoItems(OneToManyActivity.this), false, binding.whiteboardLayout);
            }
        });


        // Role 1 users get no trophy buttons or share button; the local user gets no trophy or
        // stage buttons on their own video.
        if (user.role == 1) {
            lin_gift.setVisibility(View.GONE);
            lin_gift_del.setVisibility(View.GONE);
            lin_share.setVisibility(View.GONE);
            lin_up_sd.setVisibility(View.VISIBLE);
        } else if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
            lin_gift.setVisibility(View.GONE);
            lin_gift_del.setVisibility(View.GONE);
            lin_up_sd.setVisibility(View.GONE);
        } else {
            lin_gift.setVisibility(View.VISIBLE);
            lin_up_sd.setVisibility(View.VISIBLE);
            // tk_version may be stored as any type, so it is parsed from its string form; it must
            // hold an integer.
            if (user.properties.containsKey("tk_version") &&
                    Integer.parseInt(user.properties.get("tk_version").toString()) > 1) {
                lin_gift_del.setVisibility(View.VISIBLE);
            } else {
                lin_gift_del.setVisibility(View.GONE);
            }

        }

        if (user.getPublishState() == 0 || user.getPublishState() == 1 || user.getPublishState() == 4) {
            img_camera.setImageResource(R.drawable.tk_button_close_video);
            txt_camera.setText(R.string.video_on);
        } else {
            img_camera.setImageResource(R.drawable.tk_button_open_video);
            txt_camera.setText(R.string.video_off);
        }
        if (user.properties.containsKey("candraw")) {
            if (DialogUtils.toBoolean(user.properties.get("candraw"))) {
                img_candraw.setImageResource(R.drawable.tk_button_open_draw);
                txt_candraw.setText(R.string.no_candraw);
            } else {
                img_candraw.setImageResource(R.drawable.tk_button_close_draw);
                txt_candraw.setText(R.string.candraw);
            }
        } else {
            img_candraw.setImageResource(R.drawable.tk_button_close_draw);
            txt_candraw.setText(R.string.candraw);
        }
        if (user.getPublishState() > 0) {
            img_up_sd.setImageResource(R.drawable.tk_button_shangjiangtai);
            txt_up_sd.setText(R.string.step_down);
        } else {
            img_up_sd.setImageResource(R.drawable.tk_button_xiajiangtai);
            txt_up_sd.setText(R.string.step_up);
        }

        // 当前奖杯数量是否为0
        if (user.properties.containsKey("giftnumber")) {
            // giftnumber may be held as Integer or Long; both are widened into the long field.
            if (user.properties.get("giftnumber") instanceof Integer) {
                giftCount = (Integer) user.properties.get("giftnumber");
            } else {
                giftCount = (Long) user.properties.get("giftnumber");
            }

            // A count of zero or less, or no count at all, greys out and disables the
            // remove-trophy button.
            if (giftCount <= 0) {
                img_gift_del.setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy_no));
                lin_gift_del.setEnabled(false);
                txt_gift_del.setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
            } else {
                img_gift_del.setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy));
                lin_gift_del.setEnabled(true);
                txt_gift_del.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            img_gift_del.setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy_no));
            lin_gift_del.setEnabled(false);
            txt_gift_del.setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
        }

        // This overrides the remove-trophy visibility chosen above: it shows only during class,
        // when the version check passes, for role 2 targets, and for a local role of 0.
        if (VersionJudgeUtil.allStudentUpdateNewVersion(1) && RoomState.isClassBegin) {
            if (user.role == 2) {
                if (TKRoomManager.getInstance().getMySelf().role == 0) {
                    lin_gift_del.setVisibility(View.VISIBLE);
                } else {
                    lin_gift_del.setVisibility(View.GONE);
                }
            } else {
                lin_gift_del.setVisibility(View.GONE);
            }
        } else {
            lin_gift_del.setVisibility(View.GONE);
        }

        //开启关闭音频
        lin_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserActionTracker.reportUserAction("android_tool_027");
                if (user.getPublishState() != 0 && user.getPublishState() != 2 && user.getPublishState() != 4) {
                    img_audio.setImageResource(R.drawable.tk_button_close_audio);
                    txt_audio.setText(R.string.close_audio);
                    // Turning audio off keeps video as it was: state 3 becomes 2 and state 1
                    // becomes 4.
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() == 3 ? 2 : 4);
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_mic_authorizatio","关闭麦克风");
                } else {
                    img_audio.setImageResource(R.drawable.tk_button_open_audio);
                    txt_audio.setText(R.string.open_audio);
                    // When the local user's own audio is opened, the hand-up button switches to
                    // its inactive look and the raise-hand tip closes.
                    if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        binding.handUpBackground.setBackgroundResource(R.drawable.tk_shape_hand_up_can_not_click);
                        binding.handUpIcon.setImageResource(R.drawable.tk_commom_btn_hand_no_click);
                        binding.handUpText.setText(R.string.raise);
                        binding.handUpText.setTextColor(getResources().getColor(R.color.color_80ffffff));
                        RaiseHandTipPopup.getInstance().dismiss();
                    }
                    // Turning audio on keeps video as it was: 0 or 4 becomes 1, and 2 becomes 3. A
                    // pending raised hand is cleared along with it.
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() == 0 || user.getPublishState() == 4 ? 1 : 3);
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_mic_authorizatio","打开麦克风");
                }
                firstPopup.dismiss();
            }
        });
        lin_candraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserActionTracker.reportUserAction("android_tool_025");
                if (user.properties.containsKey("candraw")) {
                    if (DialogUtils.toBoolean(user.properties.get("candraw"))) {
                        img_candraw.setImageResource(R.drawable.tk_button_close_draw);
                        txt_candraw.setText(R.string.no_candraw);
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", false);
                        ControlReporter.getInstance().reportVideoListIconClick("pencil_authorization","取消画笔授权");
                    } else {
                        // On an old client only a toast is shown; permission is still granted
                        // below.
                        if (!VersionJudgeUtil.versionTip(user, "3")) {
                            ToastUtil.show(OneToManyActivity.this, getString(R.string.old_version_up_and_page_tip), 1);
                        }
                        img_candraw.setImageResource(R.drawable.tk_button_open_draw);
                        txt_candraw.setText(R.string.candraw);
                        // The current page is sent before the candraw change goes out.
                        sendCurrentPage();
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", true);
                        ControlReporter.getInstance().reportVideoListIconClick("pencil_authorization","画笔授权");
                    }
                } else {
                    if (!VersionJudgeUtil.versionTip(user, "3")) {
                        ToastUtil.show(OneToManyActivity.this, getString(R.string.old_version_up_and_page_tip), 1);
                    }
                    img_candraw.setImageResource(R.drawable.tk_button_open_draw);
                    txt_candraw.setText(R.string.candraw);
                    sendCurrentPage();
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", true);
                    ControlReporter.getInstance().reportVideoListIconClick("pencil_authorization","画笔授权");
                }
                firstPopup.dismiss();
            }
        });

        lin_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ControlReporter.getInstance().reportVideoListIconClick("click_video_add_awardcup","奖励奖杯");
                UserActionTracker.reportUserAction("android_tool_029");
                HashMap<String, RoomUser> rewardMap = new HashMap<>();
                rewardMap.put(user.peerId, user);
                // With exactly one room user that entry is the trophy source. With several, the
                // trophy is placed at the middle of the whiteboard's width and nine tenths of its
                // height. With none, it is added directly.
                int num = RoomConfig.getInstance().getOnStageUsers().size();
                if (num == 1) {
                    getShareWindowHelper(OneToManyActivity.this).rewardUser(RoomConfig.getInstance().getOnStageUsers().get(0), rewardMap);
                } else if (num > 1) {
                    // The integer division comes first, so a width of 1005 gives 100 * 5 = 500 and
                    // a height of 600 gives 540.
                    getShareWindowHelper(OneToManyActivity.this).showRewardToGroup(binding.whiteboardLayout.getWidth() / 10 * 5,
                            binding.whiteboardLayout.getHeight() / 10 * 9, binding.whiteboardLayout, rewardMap, false, 0);
                } else {
                    PageState.getInstance().addTrophy(rewardMap, null, OneToManyActivity.this);
                }
                firstPopup.dismiss();
            }
        });

        lin_gift_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ControlReporter.getInstance().reportVideoListIconClick("click_video_reduce_awardcup","减少奖杯");
                UserActionTracker.reportUserAction("android_tool_030");
                HashMap<String, RoomUser> rewardMap = new HashMap<>();
                rewardMap.put(user.peerId, user);
                PageState.getInstance().reduceTrophy(rewardMap, null, OneToManyActivity.this);
                firstPopup.dismiss();
            }
        });

        lin_up_sd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UserActionTracker.reportUserAction("android_tool_026");
                // Any state above 0 counts as on stage. Stepping down sets state 0 and removes
                // drawing rights, except for role 1.
                if (user.getPublishState() > 0) {//学生状态变为下台
                    img_up_sd.setImageResource(R.drawable.tk_button_xiajiangtai);
                    txt_up_sd.setText(R.string.down_std);
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 0);
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_updownfloor","下台");
                    if (user.role != 1) {
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", false);
                    }
                } else {//学生状态变为上台
                    img_up_sd.setImageResource(R.drawable.tk_button_shangjiangtai);
                    txt_up_sd.setText(R.string.up_std);
                    // Stepping up publishes both audio and video (state 3) and clears the raised
                    // hand.
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 3);
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_updownfloor","上台");
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                }
                firstPopup.dismiss();

            }
        });
        lin_video_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 视频开关被全局禁用后不能点击操作
                if (RoomState.videoLocked) {
                    return;
                }

                // When video is locked the click does nothing and the popup stays open.
                UserActionTracker.reportUserAction("android_tool_028");
                // Video counts as on only in states 2 and 3.
                if (user.getPublishState() != 0 && user.getPublishState() != 1 && user.getPublishState() != 4) {
                    img_camera.setImageResource(R.drawable.tk_button_close_video);
                    txt_camera.setText(R.string.video_off);
                    // Turning video off keeps audio: 3 becomes 1 and 2 becomes 4.
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() != 2 ? 1 : 4);
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_camera_authorizatio","关闭摄像头");
                } else {
                    img_camera.setImageResource(R.drawable.tk_button_open_video);
                    txt_camera.setText(R.string.video_on);
                    // Turning video on keeps audio: 1 becomes 3, and 0 or 4 becomes 2.
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() != 0 && user.getPublishState() != 4 ? 3 : 2);
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_camera_authorizatio","打开摄像头");
                }
                firstPopup.dismiss();
            }
        });

        // Only one control popup is open at a time; the old one is closed before this one replaces
        // the field.
        if (firstPopup != null && firstPopup.isShowing()) {
            firstPopup.dismiss();
        }
        // Fixed width of 180 dp, with the height following the content.
        firstPopup = new PopupWindow(DensityUtils.dpToPx(OneToManyActivity.this, 180.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        firstPopup.setContentView(controlView);
        // Slots may have been reordered or removed while the popup was open, so the highlight is
        // cleared only if slot index still exists and still holds this user.
        firstPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (getVideoItems(OneToManyActivity.this).size() > index) {
                    if (((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).peerId.equals(user.peerId)) {
                        ((VideoItem) getVideoItems(OneToManyActivity.this).get(index)).controlLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Records whether the touch hit the anchor video, for the reopen check at the top of this
        // method. Returning false lets the popup handle the touch as usual.
        firstPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                isCameraEnabled = !DialogUtils.isTouchInsideView(motionEvent, view);
                return false;
            }
        });
        //如果不设置PopupWindow的背景，则无法响应touch事件（切记！）
        firstPopup.setBackgroundDrawable(new BitmapDrawable());
        //设置false，点击PopupWindow外部无法消失
        firstPopup.setFocusable(false);
        //设置true，点击PopupWindow外部可以消失，但是内部touch无法响应（几乎无法用）
        firstPopup.setOutsideTouchable(true);

        // 当全体开启本地设置标记时
        Map<String, Object> properties = user.properties;
        // When totalauthority is set, only the audio and video buttons can remain. Role 0 always
        // gets both; others get them only if the room allows closing audio or video.
        if (null != properties && properties.containsKey("totalauthority") && DialogUtils.toBoolean(user.properties.get("totalauthority"))) {
            lin_candraw.setVisibility(View.GONE);
            lin_up_sd.setVisibility(View.GONE);
            lin_gift.setVisibility(View.GONE);
            lin_gift_del.setVisibility(View.GONE);
            lin_change.setVisibility(View.GONE);
            lin_share.setVisibility(View.GONE);
            if (TKRoomManager.getInstance().getMySelf().role == 0) {
                lin_audio.setVisibility(View.VISIBLE);
                lin_video_control.setVisibility(View.VISIBLE);
            } else {
                if (RoomControler.isAlowdCloseAudio()) {
                    lin_audio.setVisibility(View.VISIBLE);
                } else {
                    lin_audio.setVisibility(View.GONE);
                }
                if (RoomControler.isAlowdCloseVideo()) {
                    lin_video_control.setVisibility(View.VISIBLE);
                } else {
                    lin_video_control.setVisibility(View.GONE);
                }
            }
        }

        // Placement and the arrow choice are done last, after every button's visibility is final.
        layoutPopupWindow(up_arr, down_arr, left_arr, right_arr, index, firstPopup);

    }

	private boolean autoRefresh = true;
	private ClockTickTask clockTickTask;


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
            if (RoomState.isClassBegin) {
                callUpdateClassTimer(OneToManyActivity.this);
            }
        }
    }


	/**
	 * Schedules the tick task at most once per activity, since autoRefresh goes false after the
	 * first call; onStop sets it again, and the task from before the stop is then replaced. The
	 * Timer in PageState is shared and created only when missing. If the room has not started,
	 * nothing is scheduled and autoRefresh stays true, so a later call can still start it.
	 */
	private void startClassTimer() {
		if (RoomState.isClassBegin) {
			if (PageState.timer == null) {
				PageState.timer = new Timer();
			}
			if (autoRefresh) {
				// The first tick runs after one second, then every second.
				if (clockTickTask != null) clockTickTask.cancel();
				clockTickTask = new ClockTickTask();
				PageState.timer.schedule(clockTickTask, 1000L, 1000L);

				autoRefresh = false;
			}
		}
	}


	public static void refreshUser(OneToManyActivity activity, RoomUser roomUser, int role) {
		activity.showTeacherControlPopup(roomUser, role);
	}


	private void bindSlideListeners() {
		binding.chatList.setOnSlideListener(new ChlistView.SlideListener() {
			@Override
			public void onSlideLeft() {
				// When roomLayoutMode is 0 or 1 on a large screen, slides are ignored. Otherwise a
				// left slide re-runs initViews and a right slide reports the event and toggles the
				// chat panel.
				if ((roomLayoutMode == 0 || roomLayoutMode == 1) && DialogUtils.isLargeScreen(OneToManyActivity.this)) {
				} else {
					initViews();
				}
			}

			@Override
			public void onSlideRight() {
				if ((roomLayoutMode == 0 || roomLayoutMode == 1) && DialogUtils.isLargeScreen(OneToManyActivity.this)) {
				} else {
					UserActionTracker.reportUserAction("android_menu_005");
					OneToManyActivity.handleChatSlide(OneToManyActivity.this);
					OneToManyActivity.refreshChatPanel(OneToManyActivity.this);
				}
			};
		});
		binding.chatInputText.setOnSlideListener(new ChatInputTextView.SlideListener() {
			@Override
			public void onSlideLeft() {
				if ((roomLayoutMode == 0 || roomLayoutMode == 1) && DialogUtils.isLargeScreen(OneToManyActivity.this)) {
				} else {
					onClick(binding.chatInputText);
				}
			}

			@Override
			public void onSlideRight() {
				if ((roomLayoutMode == 0 || roomLayoutMode == 1) && DialogUtils.isLargeScreen(OneToManyActivity.this)) {
				} else {
					UserActionTracker.reportUserAction("android_menu_005");
					OneToManyActivity.handleChatSlide(OneToManyActivity.this);
					OneToManyActivity.refreshChatPanel(OneToManyActivity.this);
				}
			}
		});
	}


	/**
	 * Shows the student video guide at most once. It is skipped for role 4, when either "isGuide"
	 * or "courseVideoControlGuideStudent" is stored, while a guide is already on screen, and
	 * unless publishstate is present and equals 2, 3 or 4.
	 */
	private void showStudentGuide() {
		if (TKRoomManager.getInstance().getMySelf().role == 4) {
			return;
		}
		SharedPreferences preferences = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
		boolean isGuide = preferences.getBoolean("isGuide", false);
		if (isGuide) {
			return;
		}
		if (ChatPrefs.getBooleanPref(OneToManyActivity.this, "courseVideoControlGuideStudent", false) || studentVideoGuide != null) {
			return;
		}
		boolean isShowPublishBtn = false;
		if (!TKRoomManager.getInstance().getMySelf().properties.containsKey("publishstate")
				|| (TKRoomManager.getInstance().getMySelf().getPublishState() != 2
						&& TKRoomManager.getInstance().getMySelf().getPublishState() != 3
						&& TKRoomManager.getInstance().getMySelf().getPublishState() != 4)) {
			return;
		}
		// Picks the guide anchor for the current layout, using integer division. On a large screen
		// with lastWindowWidth 1600, case 0 gives guideX 1600*3/8-150 = 450 and currentPageIndex
		// 1600*9/64 = 225. Other roomLayoutMode values, and cases 5 and 6 on small screens, keep the
		// previous field values.
		switch (roomLayoutMode) {
		case 0: {
			boolean islargeScreen = DialogUtils.isLargeScreen(this);
			if (islargeScreen) {
				guideX = lastWindowWidth * 3 / 8 - 150;
				currentPageIndex = lastWindowWidth * 9 / 64;
			} else {
				// Example: width 2000, screenHeight 1080 and topMargin 80 give 1500 - 1000*2/3 =
				// 834, and currentPageIndex 500.
				guideX = lastWindowWidth * 3 / 4 - (screenHeight - topMargin) * 2 / 3;
				currentPageIndex = (screenHeight - topMargin) / 2;
			}
			break;
		}
		case 1: {
			boolean islargeScreen = DialogUtils.isLargeScreen(this);
			if (islargeScreen) {
				guideX = lastWindowWidth * 5 / 8 - 150;
				currentPageIndex = lastWindowWidth * 9 / 64;
			} else {
				currentPageIndex = (screenHeight - topMargin) / 2;
				guideX = 0;
			}
			break;
		}
		case 5: {
			boolean islargeScreen = DialogUtils.isLargeScreen(this);
			if (islargeScreen) {
				guideX = lastWindowWidth * 3 / 8;
				// Example: screenHeight 1200, topMargin 100 and scaleValue 10 give (1040/5.5) =
				// 189, plus 110, which is 299. Case 6 leaves out the added topMargin and
				// scaleValue.
				currentPageIndex = (int) ((screenHeight - topMargin - scaleValue * 6) / 5.5) + topMargin + scaleValue;
				isShowPublishBtn = true;
			}
			break;
		}
		case 6:

			boolean islargeScreen = DialogUtils.isLargeScreen(this);
			if (islargeScreen) {
				guideX = lastWindowWidth * 3 / 8;
				currentPageIndex = (int) ((screenHeight - topMargin - scaleValue * 6) / 5.5);
			}

			break;
		}

		// The guide is assigned here, so the null check above blocks a second overlay until onHide
		// clears it. It covers the whole window.
		getWindow().addContentView(
				studentVideoGuide = new StudentVideoGuide(OneToManyActivity.this, binding, guideX, currentPageIndex,
						isShowPublishBtn),
				new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT));

		studentVideoGuide.setOnVisibleListener(new StudentVideoGuide.OnVisibleListener() {
			@Override
			public void onVisible() {
				OneToManyActivity.setStudentVideoGuide(OneToManyActivity.this, null);
				OneToManyActivity.refreshControlState(OneToManyActivity.this);
			}
		});

	}


	/**
	 * Applies per-user video scales only in layouts 0, 1, 5 and 6. Input is either a JSON string
	 * or a Map. The videos are laid out again even when no ScaleVideoData is present.
	 */
	private void applyScaleVideoData(Object object) {
		if (roomLayoutMode > 1 && roomLayoutMode != 5 && roomLayoutMode != 6) {
			return;
		}
		if (firstPopup != null) {
			firstPopup.dismiss();
		}
		JSONObject jsonObject = null;
		if (object instanceof String) {
			try {
				jsonObject = new JSONObject((String) object);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			jsonObject = new JSONObject((Map) object);
		}
		JSONObject json = jsonObject.optJSONObject("ScaleVideoData");
		if (json != null) {
			Iterator keys = json.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				JSONObject obj = json.optJSONObject(key);
				float scale = (float) obj.optDouble("scale");
				// Only scales other than 1 are recorded in volumeMap.
				if (scale != 1) {
					volumeMap.put(key, scale);
				}
				// Only the first active item whose userId matches the key is scaled.
				for (int i = 0; i < videoItems.size(); i++) {
					if (videoItems.get(i).peerId.equals(key) && videoItems.get(i).isActive) {
						videoItems.get(i).scaleApplied = true;
						VideoSizeUtil.sizeToBounds(videoItems.get(i), scale, cellWidth, cellHeight, binding.whiteboardLayout.getHeight());
						break;
					}
				}
			}
		}
		layoutVideos();
	}


	public static void bindUserView(final OneToManyActivity activity, final View view, final RoomUser roomUser,
			final int role) {
		activity.showStudentControl(view, roomUser, role);
	}


	private void initRoomViews() {
		if (null != binding.rootBgImage) {

			ToolbarStyler.getInstance().applyPageBackground(binding);
		}
		RoomFlags.roomFlag = false;

		binding.classBeginText.setText(R.string.classbegin);

		// A renderer init failure does not stop setup. The remaining views are still prepared.
		try {
			binding.videoRenderer.init(EglBase.create().getEglBaseContext(), null);
		} catch (RuntimeException e) {
			if (app.main.AppConfig.DEBUG) {
				ToastUtil.show(this, e.getMessage(), 1);
			}
		}

		binding.paddingLayout.setPadding(scaleWidthLevel, scaleWidthLevel, scaleWidthLevel, scaleWidthLevel);
		VideoViewFactory.getInstance().applyScaledValue(binding.whiteboardContainer,
				ScreenScale.getScaleValueByHeight(DialogUtils.isLargeScreen(OneToManyActivity.this) ? 12 : 10));
		if (!FeatureFlags.isStudentOptionEnabled()) {
			binding.optionView.setVisibility(View.GONE);

		}

		// Keeps the renderer surface drawn above the surrounding views.
		binding.videoRenderer.setZOrderOnTop(true);
		binding.videoRenderer.setZOrderMediaOverlay(true);

		binding.whiteboardContainer.setBackgroundResource(
				DialogUtils.isLargeScreen(OneToManyActivity.this) ? R.drawable.shape_wb_bg : R.drawable.shape_wb_phone_bg);

		if (RoomConfig.getInstance().getRoomMode() != 0) {
			binding.micView.setVisibility(View.VISIBLE);
		}

		// For role 2 these checks run in order, so later ones win. Isolation always mutes, and
		// isVideoHiddenFromAll finally forces isMuteAllStream to false.
		if (TKRoomManager.getInstance().getMySelf().role == 2) {
			if (RoomControler.isStudentVideoIsolation() && !FeatureFlags.isAudioIsolationEnabled()) {
				binding.micView.setVisibility(View.GONE);
				isMuted = true;
				isMuteAllStream = false;
			}
			if (RoomControler.isStudentVideoIsolation()) {
				isMuted = true;
			}
			if (FeatureFlags.isAudioIsolationEnabled()) {
				isMuteAllStream = true;
			}
			if (FeatureFlags.isAudioIsolationHidden()) {
				isMuteAllStream = false;
			}
		}

		binding.controlBar.setPadding((int) (ScreenScale.getAndroiodDensity() * 10), 0, (int) (ScreenScale.getAndroiodDensity() * 10),
				0);
		// A defaultScale of 0.5 shows as progress 50.
		binding.volumeBar.setProgress((int) (defaultScale * 100));
		binding.volumeBar.setPadding((int) (ScreenScale.getAndroiodDensity() * 10), 0, (int) (ScreenScale.getAndroiodDensity() * 10),
				0);
		try {
			Glide.with(this).asGif().load(R.drawable.tk_play_mp3_gif).into(binding.playIcon);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		chatPopupManager = new MemberListPopup(this, RoomState.userList, true);
		((MemberListPopup) chatPopupManager).setCallback(this);
		roomPopupManager = new ChatInputListener(this, RoomState.chatMessages);
		((ChatInputListener) roomPopupManager).setTextListener(new ChatInputListener.TextListener() {
			@Override
			public void onTextChanged(String text) {
				if (StringUtils.isEmpty(text)) {
				}
			}
		});
		actionPopup = new AllActionPopup(this, this);

		ToolsPopup.getInstance().attachActivity(this);
		ChatListener.getInstance().setup(this, 1);
		ChatListener.getInstance().attach(this);

		// 礼物数量大于零
		if (GiftManager.getInstance().getGiftMode() == 1 && GiftManager.getInstance().getGiftCount() > 0) {
			HashMap<String, RoomUser> users = new HashMap<String, RoomUser>();
			users.put(TKRoomManager.getInstance().getMySelf().peerId, TKRoomManager.getInstance().getMySelf());

			TKRoomManager.getInstance().getMySelf().properties.put("giftnumber", GiftManager.getInstance().getGiftCount());
			TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId,
					"__allExceptSender", "giftnumber", GiftManager.getInstance().getGiftCount());
			PageState.getInstance().grantGift(users, null, this);
		}
		mShareHelper = new ShareWindowHelper(this);
		mShareHelper.init();

		chatAdapter = new ChatListAdapter(RoomState.chatMessages, this, binding.chatList);
		binding.chatList.setAdapter(chatAdapter);
		bindSlideListeners();

		chatAdapter.setTranslateListener(new ChatListAdapter.TranslateListener() {

			@Override
			public void onTranslate(String msg) {
				// The translation popup is created on first use and then reused for later
				// messages.
				if (OneToManyActivity.getTranslateOverlay(OneToManyActivity.this) == null) {
					OneToManyActivity.setTranslateOverlay(OneToManyActivity.this, new ImageOverlay(OneToManyActivity.this,
							(RelativeLayout) OneToManyActivity.getContentView(OneToManyActivity.this)));
				}

				OneToManyActivity.getTranslateOverlay(OneToManyActivity.this).showImage(msg);
			}
		});
		// A form-link row of the chat opens its questionnaire; formNum is the form number the
		// page and its answers are filed under.
		chatAdapter.setLinkClickListener(new ChatListAdapter.LinkClickListener() {
			@Override
			public void onLinkClick(String formId, String formNum) {
				QuestionnaireDialog questionnaire = new QuestionnaireDialog(OneToManyActivity.this).setFormId(formId).setFormNumber(formNum);
				questionnaire.show();
				questionnaire.refresh();
			}
		});

		WhiteBoradConfig.getsInstance().setPlayBack(RoomState.isPlayback);
		WhiteBoradConfig.getsInstance().isLiuHaiping(isSpecialDevice);
		ClassroomState.getInstance().setSpecialDevice(isSpecialDevice);
		ClassroomState.getInstance().attachTo(OneToManyActivity.this, binding.whiteboardLayout, this);
		ClassroomState.getInstance().setWhiteboard(binding.whiteboardContainer);
		ClassroomState.getInstance().reset();
		whiteboardFragment = WhiteBoradConfig.getsInstance().CreateWhiteBorad(OneToManyActivity.this);
		faceShareFragment = WhiteBoradConfig.getsInstance().CreateWhiteBoardView(scaleValue);
		// The holder list is chosen once here from the split-mode state at setup time.
		ClassroomState.getInstance().setVideoLists(audioViews,
				VideoPagerManager.getInstance().canUseVideo() ? attachedStreamItems : allVideoHolders);
		// Each fragment gets its own transaction from the manager. A fragment is handled only if
		// it is not yet added, so re-running setup does not add it twice.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		FragmentTransaction transaction2 = manager.beginTransaction();
		if (!whiteboardFragment.isAdded()) {
			transaction.add(R.id.wb_container, whiteboardFragment);
			transaction.commit();
		}
		if (!faceShareFragment.isAdded()) {
			transaction2.add(R.id.wb_protogenesis, faceShareFragment);
			transaction2.commit();
		}
		if (faceShareFragment instanceof FaceShareFragment) {
			faceShareFragment.setFragmentUserVisibleHint(this);
		}

		SpeedModePopup.getInstance().setListener(OneToManyActivity.this);

		updateRoomUsers();

		// Dismissing a popup unchecks the speaker switch, but only while the switch is visible.
		PopupDismissManager.getInstance().setListener(new PopupDismissManager.DismissListener() {
			@Override
			public void onDismiss() {
				if (binding.speakerSwitch.getVisibility() == View.VISIBLE) {
					binding.speakerSwitch.setChecked(false);
				}
			}
		});
	}

    public PadClassroomHolder classroomViews;


    private void addFloatView(String video_id) {
        floatView = new TextSprite(0.3f, 0.6f, "", this);
        classroomViews.floatBackground.addFloatView(floatView);
    }



    /**
     * 显示老师操作浮窗
     */
    private void showTeacherControlPopup(final RoomUser user, final int idx) {
        // A false flag means the touch that just dismissed the popup landed on this same video, so
        // this tap only hides the border and re-arms the flag instead of reopening the popup at
        // once.
        if (!isMicEnabled) {
            isMicEnabled = true;
            videoItems.get(idx).selectionBorder.setVisibility(View.GONE);
            return;
        }
        // The popup opens only for role 0, and only when control is enabled or the class has
        // started; otherwise the border is cleared below.
        if (TKRoomManager.getInstance().getMySelf().role == 0 && (FeatureFlags.isControlEnabled() || RoomState.isClassBegin)) {
            controlledPeerId = user.peerId;
            videoItems.get(idx).selectionBorder.setVisibility(View.VISIBLE);
            View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tk_pop_teacher_control, null);
            final ImageView up_arr = (ImageView) contentView.findViewById(R.id.up_arr);
            ImageView left_arr = (ImageView) contentView.findViewById(R.id.left_arr);
            ImageView right_arr = (ImageView) contentView.findViewById(R.id.right_arr);
            final ImageView down_arr = (ImageView) contentView.findViewById(R.id.down_arr);
            final LinearLayout lin_video_control = (LinearLayout) contentView.findViewById(R.id.lin_video_control);
            final LinearLayout lin_audio_control = (LinearLayout) contentView.findViewById(R.id.lin_audio_control);
            LinearLayout lin_change = (LinearLayout) contentView.findViewById(R.id.lin_change);
            final ImageView img_camera = (ImageView) contentView.findViewById(R.id.img_camera);
            final ImageView img_audio = (ImageView) contentView.findViewById(R.id.img_audio);
            final TextView txt_camera = (TextView) contentView.findViewById(R.id.txt_camera);
            final TextView txt_audio = (TextView) contentView.findViewById(R.id.txt_audio);

            LinearLayout lin_single_fuwe = (LinearLayout) contentView.findViewById(R.id.lin_single_fuwe);
            // Single reset is offered only during class, and only for a video that was dragged out
            // or placed in split screen.
            if (RoomState.isClassBegin && (videoItems.get(idx).isDragged || videoItems.get(idx).isSplitScreen)) {
                lin_single_fuwe.setVisibility(View.VISIBLE);
            } else {
                lin_single_fuwe.setVisibility(View.GONE);
            }

            final LinearLayout lin_all_fuwe = (LinearLayout) contentView.findViewById(R.id.lin_all_fuwe);

            final RelativeLayout.LayoutParams lp_left = (RelativeLayout.LayoutParams) left_arr.getLayoutParams();
            final RelativeLayout.LayoutParams lp_right = (RelativeLayout.LayoutParams) right_arr.getLayoutParams();
            // Measuring with unspecified specs gives the content size before it is shown, so the
            // popup can be built to exactly that size.
            contentView.measure(0, 0);
            // Closes any earlier popup so that only one control popup is ever open.
            if (secondPopup != null && secondPopup.isShowing()) {
                secondPopup.dismiss();
            }
            secondPopup = new PopupWindow(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
            secondPopup.setContentView(contentView);
            // The exchange entry is offered only when roomLayoutMode is 2, and never for the first
            // video.
            if ((roomLayoutMode == 2 && idx != 0)) {
                lin_change.setVisibility(View.VISIBLE);
                lin_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        secondPopup.dismiss();
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("doubleId", ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).peerId);
                            TKRoomManager.getInstance().pubMsg("MainPeopleExchangeVideo", "MainPeopleExchangeVideo", "__all", obj.toString(), true, "ClassBegin", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                lin_change.setVisibility(View.GONE);
            }

            //视频状态切换
            if (user.getPublishState() == 0 || user.getPublishState() == 2 || user.getPublishState() == 4) {
                img_audio.setImageResource(R.drawable.tk_button_close_audio);
                txt_audio.setText(R.string.open_audio);
            } else {
                img_audio.setImageResource(R.drawable.tk_button_open_audio);
                txt_audio.setText(R.string.close_audio);
            }
            if (user.getPublishState() == 0 || user.getPublishState() == 1 || user.getPublishState() == 4) {
                img_camera.setImageResource(R.drawable.tk_button_close_video);
                txt_camera.setText(R.string.video_on);
            } else {
                img_camera.setImageResource(R.drawable.tk_button_open_video);
                txt_camera.setText(R.string.video_off);
            }

            //重置单个
            lin_single_fuwe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondPopup.dismiss();
                    ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).isDragged = false;
                    ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).dragging = false;
                    // Take the peer out of the dragged list, and out of the split-screen order if
                    // it was there, before relayout so it returns to its normal slot.
                    if (OneToManyActivity.getHandUpUserIds(OneToManyActivity.this)
                            .contains(((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).peerId)) {
                        OneToManyActivity.getHandUpUserIds(OneToManyActivity.this)
                                .remove(((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).peerId);
                    }
                    if (((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).isSplitScreen) {
                        ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).isSplitScreen = false;
                        CellOrderManager.getInstance().removeById(((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).peerId);
                    }
                    layoutVideos();
                    // Removing and re-adding the drag view makes it the last child, so it draws
                    // above the videos; then it is hidden.
                    classroomViews.studentsLayout.removeView(classroomViews.videoDragView);
                    classroomViews.studentsLayout.addView(classroomViews.videoDragView);
                    classroomViews.videoDragView.setVisibility(View.GONE);
                    VideoLayoutSync.getInstance().syncPositions(OneToManyActivity.getVideoItems(OneToManyActivity.this), false, classroomViews.whiteboardLayout);
                }
            });
            //重置全部
            lin_all_fuwe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondPopup.dismiss();
                    OneToManyActivity.setVideoLayoutEnabled(OneToManyActivity.this, true);
                }
            });

            lin_video_control.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the camera is locked the tap does nothing and the popup stays open.
                    if (RoomState.videoLocked) {
                        return;
                    }
                    if (user.getPublishState() != 0 && user.getPublishState() != 1 && user.getPublishState() != 4) {
                        img_camera.setImageResource(R.drawable.tk_button_close_video);
                        txt_camera.setText(R.string.video_on);
                        // Turns video off and keeps audio as it was: 2 becomes 4, 3 becomes 1.
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() == 2 ? 4 : 1);
                    } else {
                        img_camera.setImageResource(R.drawable.tk_button_open_video);
                        txt_camera.setText(R.string.video_off);
                        // Turns video on and keeps audio as it was: 0 or 4 becomes 2, 1 becomes 3.
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", (user.getPublishState() == 0 || user.getPublishState() == 4) ? 2 : 3);
                    }
                    secondPopup.dismiss();
                }
            });

            lin_audio_control.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (user.getPublishState() == 0 || user.getPublishState() == 2 || user.getPublishState() == 4) {
                        img_audio.setImageResource(R.drawable.tk_button_open_audio);
                        txt_audio.setText(R.string.close_audio);
                        // Turns audio on and keeps video as it was: 0 or 4 becomes 1, 2 becomes 3.
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() == 0 || user.getPublishState() == 4 ? 1 : 3);
                    } else {
                        img_audio.setImageResource(R.drawable.tk_button_close_audio);
                        txt_audio.setText(R.string.open_audio);
                        // Turns audio off and keeps video as it was: 3 becomes 2, 1 becomes 4.
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() == 3 ? 2 : 4);
                    }
                    secondPopup.dismiss();
                }
            });

            secondPopup.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Records whether the touch fell inside this video. Returning false lets the
                    // touch carry on, so an outside tap both dismisses the popup and reaches the
                    // view underneath, which reads the flag at the top of this method.
                    isMicEnabled = !DialogUtils.isTouchInsideView(event, ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).videoLayout);
                    return false;
                }
            });

            // A non-null background is needed for outside touches to dismiss the popup on older
            // Android versions.
            secondPopup.setBackgroundDrawable(new BitmapDrawable());
            // Not focusable, so touches outside reach the window beneath instead of being consumed
            // by the popup.
            secondPopup.setFocusable(false);
            secondPopup.setOutsideTouchable(true);
            final int[] location = new int[2];
            videoItems.get(idx).videoLayout.getLocationInWindow(location);
            secondPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The list may have changed while the popup was open, so the border is cleared
                    // only if the same peer is still at this index.
                    if (OneToManyActivity.getVideoItems(OneToManyActivity.this).size() > idx
                            && ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).peerId.equals(user.peerId))
                        ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).selectionBorder.setVisibility(View.GONE);
                }
            });
            // Centres the popup on the video, offsetting from the anchor's bottom-left corner. For
            // a 400x300 video and a 200x100 popup, x = 200 - 100 = 100 and y = -150 - 50 = -200,
            // so the popup spans 100 to 200 of the video's 300 height.
            if ((roomLayoutMode == 2 && idx == 0) || (roomLayoutMode == 3 && videoItems.size() == 1)) {
                int width = videoItems.get(idx).videoLayout.getWidth();
                int height = videoItems.get(idx).videoLayout.getHeight();
                secondPopup.showAsDropDown(videoItems.get(idx).videoLayout, width / 2 - secondPopup.getWidth() / 2, -(height / 2) - secondPopup.getHeight() / 2);
            } else {
                int px = videoItems.get(idx).videoLayout.getHeight();
                int mx = videoItems.get(idx).videoLayout.getWidth();
                int x = location[1];
                int y = location[0];
                // In split screen the popup sits above the video with a down arrow, centred
                // horizontally. With a single video it starts at the video's top edge instead.
                if (videoItems.get(idx).isSplitScreen) {
                    down_arr.setVisibility(View.VISIBLE);
                    up_arr.setVisibility(View.GONE);
                    lp_right.setMargins(secondPopup.getWidth() / 2, 0, 0, 0);
                    if (videoItems.size() == 1) {
                        secondPopup.showAtLocation(videoItems.get(idx).videoLayout, Gravity.NO_GRAVITY, location[0] + (videoItems.get(idx).videoLayout.getWidth() - secondPopup.getWidth()) / 2, location[1]);
                    } else {
                        secondPopup.showAtLocation(videoItems.get(idx).videoLayout, Gravity.NO_GRAVITY, location[0] + (videoItems.get(idx).videoLayout.getWidth() - secondPopup.getWidth()) / 2, location[1] - secondPopup.getHeight());
                    }
                } else {
                    layoutPopupWindow(up_arr, down_arr, left_arr, right_arr, idx, secondPopup);
                }
            }

        } else {
            videoItems.get(idx).selectionBorder.setVisibility(View.GONE);
        }
    }


    private void applyOtherVideoStyle(Object data, boolean canBroadCast) {
        // Runs only when drag is not locked, no hands are raised, and roomLayoutMode is at most 1 or
        // is 5 or 6.
        if (!RoomState.isDragLocked && !(handUpUserIds != null && handUpUserIds.size() > 0) && !((roomLayoutMode > 1 && roomLayoutMode != 5 && roomLayoutMode != 6))) {
            if (firstPopup != null) {
                firstPopup.dismiss();
            }
            JSONObject obj = null;
            if (data instanceof String) {
                try {
                    obj = new JSONObject((String) data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                obj = new JSONObject((Map<String, Object>) data);
            }

            JSONObject otherVideoStyle = obj.optJSONObject("otherVideoStyle");
            // Kept even when null, so the field always reflects the last message handled.
            otherVideoStyleJson = otherVideoStyle;
            if (otherVideoStyle != null) {
                keyIterator = otherVideoStyle.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();// peerid
                    JSONObject temp = otherVideoStyle.optJSONObject(key);
                    if (temp != null) {
                        // Each variable holds the value of the opposite key. Writing pos.x under
                        // "percentTop" and pos.y under "percentLeft" below puts each value back
                        // under the key it arrived with.
                        float percentTop = (float) temp.optDouble("percentLeft");
                        float percentLeft = (float) temp.optDouble("percentTop");
                        boolean isDrag = DialogUtils.toBoolean(temp.opt("isDrag"));
                        Position pos = new Position();
                        // When broadcasting, our own entry is sent as not dragged and its x and y
                        // are left unset.
                        if (canBroadCast && TKRoomManager.getInstance().getMySelf().peerId.equals(key)) {
                            pos.visible = false;
                        } else {
                            pos.x = percentLeft;
                            pos.y = percentTop;
                            pos.visible = isDrag;
                        }
                        // Entries build up across calls and are never cleared here, so a broadcast
                        // also carries peers from earlier messages.
                        mPendingViewSettings.put(key, pos);
                        // Only incoming styles are applied locally; when broadcasting, the local
                        // layout is left as it is.
                        if (!canBroadCast) {
                            moveVideoToWhiteboard(key, percentTop, percentLeft, isDrag);
                        }
                    }
                }
            }
            if (canBroadCast) {
                JSONObject currentOtherVideoStyle = new JSONObject();// 视频拖动
                JSONObject currentOtherVideo = new JSONObject();// 视频拖动
                try {
                    Set<String> keys = mPendingViewSettings.keySet();
                    if (keys != null) {
                        Iterator<String> it = keys.iterator();
                        while (it.hasNext()) {
                            JSONObject obj2 = new JSONObject();
                            String key = it.next();
                            Position pos = mPendingViewSettings.get(key);
                            obj2.put("percentTop", pos.x);
                            obj2.put("percentLeft", pos.y);
                            obj2.put("isDrag", pos.visible);
                            currentOtherVideo.put(key, obj2);
                        }
                    }
                    currentOtherVideoStyle.put("otherVideoStyle",
                            currentOtherVideo);

                    // Only role 0 sends the drag layout, and it goes to everyone except the
                    // sender.
                    if (TKRoomManager.getInstance().getMySelf().role==0) {
                        TKRoomManager.getInstance().pubMsg("videoDraghandle",
                                "videoDraghandle",
                                "__allExceptSender",
                                currentOtherVideoStyle.toString(), true,
                               "ClassBegin", null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    public static void refreshRoomLayout(OneToManyActivity context) {
        context.updateRoomUsers();
    }


	private boolean isPaused;


	private boolean teacherGuideRemembered;


	private ClassOverPopup timeWarnHelper;


	private ImageOverlay translateOverlay;

    private TextTipPopup trophyTipPopup = null;

	private int joinCount = 0;


	//更新教室定时器的计时
	private void updateClassTimer() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// countdownTicks is -1 while idle. Once set to 0 it counts up on each call and
				// hides the tip on reaching 11, which is after eleven calls. It then goes back to
				// idle.
				if(countdownTicks >= 0){
					countdownTicks++;
					if(countdownTicks>=11){
						setCountdownTipVisible(OneToManyActivity.this, false);
						countdownTicks = -1;
					}
				}

				// This splits elapsed seconds into fields. For example 3725 gives 1 h, 2 min, 5 s,
				// shown as "01", "02", "05". Hours do not wrap at 24 and can grow past two digits.
				long sumime = PageState.elapsed;
				long miao = sumime % 60;
				long fen = (sumime / 60) % 60;
				long shi = (sumime / 60) / 60;
				String miao_S = "00";
				String fen_S = "00";
				String shi_S = "00";
				// A zero field keeps its "00" default, and 1-9 get a leading zero.
				if (shi != 0) {
					if (shi >= 10) {
						shi_S = shi + "";
					} else {
						shi_S = "0" + shi;
					}
				}
				if (fen != 0) {
					if (fen >= 10) {
						fen_S = fen + "";
					} else {
						fen_S = "0" + fen;
					}
				}
				if (miao != 0) {
					if (miao >= 10) {
						miao_S = miao + "";
					} else {
						miao_S = "0" + miao;
					}
				}

				if (binding!=null) {
					binding.hourText.setText(shi_S);
					binding.minText.setText(fen_S);
					binding.secondText.setText(miao_S);
				}

				try {
					if(FeatureFlags.isClassEndedTenMinutesLate()){
						// The end-of-class handling runs only for role 0 and only after class has
						// started. Flag156 takes precedence over flag71, and without either the
						// plain endtime check applies.
						if (RoomState.isClassBegin && TKRoomManager.getInstance().getMySelf().role == 0) {

							// Every branch below matches one exact value of getRemainingTime, so
							// an action fires only on a tick that lands on that value. A skipped
							// tick skips that action.
							if (RoomTimeUtils.getRemainingTime(PageState.ticks) == 0) {
								if (getClassOverPopup(OneToManyActivity.this) == null) {
									setClassOverPopup(OneToManyActivity.this, new ClassOverPopup(OneToManyActivity.this));
								}
								getClassOverPopup(OneToManyActivity.this).showClassTip(getContentView(OneToManyActivity.this), true, "0");
							} else if (RoomTimeUtils.getRemainingTime(PageState.ticks) == -600) {
								getClassOverPopup(OneToManyActivity.this).dismissPopup();
								if (PageState.classTimer != null) {
									PageState.classTimer.cancel();
									PageState.classTimer = null;
								}

								TKRoomManager.getInstance().delMsg(
										"ClassBegin", "ClassBegin", "__all",
										new JSONObject().put("recordchat", true).
												toString());
								ClassroomLauncher.getInstance().finish();
							}
						}
					}else if(FeatureFlags.isClassEndedFiveMinutesLate()) {
						if (RoomState.isClassBegin && TKRoomManager.getInstance().getMySelf().role == 0) {
							// The schedule is 180 show, 175 hide, 0 show, -5 hide, -290 start an
							// 11-step countdown, -300 end the class. The countdown starts ten
							// units before -300 so it runs out as the class ends.
							if(RoomTimeUtils.getRemainingTime(PageState.ticks) == 180){
								if(getCountdownPopup(OneToManyActivity.this)==null){
									setCountdownPopup(OneToManyActivity.this, new CountdownPopup());
								}
								getCountdownPopup(OneToManyActivity.this).setup(OneToManyActivity.this, binding.classBeginText, R.string.end_class_time);
								getCountdownPopup(OneToManyActivity.this).showDropdown();
							}else if(RoomTimeUtils.getRemainingTime(PageState.ticks) == 175){
								getCountdownPopup(OneToManyActivity.this).dismissPopup();
							}else if(RoomTimeUtils.getRemainingTime(PageState.ticks) == 0){
								if(getCountdownPopup(OneToManyActivity.this)==null){
									setCountdownPopup(OneToManyActivity.this, new CountdownPopup());
								}
								getCountdownPopup(OneToManyActivity.this).setup(OneToManyActivity.this, binding.classBeginText, R.string.class_5minutes_finsh);
								getCountdownPopup(OneToManyActivity.this).showDropdown();
							}else if(RoomTimeUtils.getRemainingTime(PageState.ticks) == -5){
								getCountdownPopup(OneToManyActivity.this).dismissPopup();
							}else if (RoomTimeUtils.getRemainingTime(PageState.ticks) == -290) {
								if(getCountdownPopup(OneToManyActivity.this)==null){
									setCountdownPopup(OneToManyActivity.this, new CountdownPopup());
								}
								getCountdownPopup(OneToManyActivity.this).setup(OneToManyActivity.this, binding.classBeginText, R.string.class_10seconds_finsh);
								getCountdownPopup(OneToManyActivity.this).startCountdown(11);
							}else if (RoomTimeUtils.getRemainingTime(PageState.ticks) == -300) {
								getCountdownPopup(OneToManyActivity.this).dismissPopup();
								if (PageState.classTimer != null) {
									PageState.classTimer.cancel();
									PageState.classTimer = null;
								}

								TKRoomManager.getInstance().delMsg(
										"ClassBegin", "ClassBegin", "__all",
										new JSONObject().put("recordchat", true).
												toString());
								ClassroomLauncher.getInstance().finish();
							}
						}
					}else {
						if (RoomState.isClassBegin && TKRoomManager.getInstance().getMySelf().role == 0) {
								// optLong gives 0 when "endtime" is absent. A started class is
								// then ended on the first tick, because currentTime is never below
								// 0 here.
								if (PageState.ticks < TKRoomManager.getInstance().getRoomProperties().optLong("endtime")) {
									// This return leaves only this Runnable, after the clock
									// display has already been updated.
									return;
								}
								if (PageState.classTimer != null) {
									PageState.classTimer.cancel();
									PageState.classTimer = null;
								}
								TKRoomManager.getInstance().delMsg(
										"ClassBegin", "ClassBegin", "__all",
										new JSONObject().put("recordchat", true).
												toString());
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


    private void applyNowLayout(Object nowLayout2, boolean checkNowLayout) {
        // Whiteboard zoom is turned off before the layout is recomputed.
        if (isSharing) {
            onWhiteBoradZoom(false, false);
        }
		if (VideoPagerManager.getInstance().canUseVideo()) {
			VideoPagerManager.getInstance().computeLayout();
		}

        // nowLayout2 arrives either as JSON text or as an already parsed map. Both are read
        // through the same "nowLayout" key.
        Map<String, Object> map = null;
        if (nowLayout2 instanceof String) {
            String data = (String) nowLayout2;
            try {
                JSONObject properties = new JSONObject(data);
                map = DialogUtils.jsonToMap(properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            map = (Map<String, Object>) nowLayout2;
        }
        String nowLayout = (String) map.get("nowLayout");
        // The layout codes are 5 for CoursewareDown and 6 for VideoDown, on large screens only.
        // Encompassment, Bilateral, unknown names and small screens all fall back to 0. VideoLeft
        // and _Bilateral use 1, MainPeople uses 2 and OnlyVideo uses 3.
        if ("CoursewareDown".equals(nowLayout)
            || "VideoDown".equals(nowLayout)
            || "Encompassment".equals(nowLayout)
            || "Bilateral".equals(nowLayout)
        ) {
			if (DialogUtils.isLargeScreen(this)) {
				if ("CoursewareDown".equals(nowLayout)) {
					VideoLayoutHelper.updateToolbarVisibility(binding);
					sortVideoHolders();
					// When checkNowLayout is true, the streams are left untouched and only the
					// views are re-sorted.
					if (!checkNowLayout) clearVideoStates(false);
					ChatListener.getInstance().setLayout(5, "CoursewareDown");
					applyVolumeLevel(0);
				} else if ("VideoDown".equals(nowLayout)) {
					VideoLayoutHelper.updateToolbarVisibility(binding);
					sortVideoHolders();
					if (!checkNowLayout) clearVideoStates(false);
					ChatListener.getInstance().setLayout(6, "VideoDown");
					applyVolumeLevel(0);

				} else {
					VideoLayoutHelper.updateToolbarVisibility(binding);
					sortVideoHolders();
					if (!checkNowLayout) clearVideoStates(false);
					ChatListener.getInstance().setLayout(0, "Encompassment");
					applyVolumeLevel(0);
				}
			} else {
				VideoLayoutHelper.updateToolbarVisibility(binding);
				sortVideoHolders();
				if (!checkNowLayout) clearVideoStates(false);
				ChatListener.getInstance().setLayout(0, "Encompassment");
				applyVolumeLevel(0);
			}
        } else if ("VideoLeft".equals(nowLayout) || "_Bilateral".equals(nowLayout)) {
            VideoLayoutHelper.updateToolbarVisibility(binding);
            sortVideoHolders();
			if(!checkNowLayout) clearVideoStates(false);
            ChatListener.getInstance().setLayout(1, "VideoLeft");
			applyVolumeLevel(0);
        } else if ("MainPeople".equals(nowLayout)) {
            ChatListener.getInstance().setLayout(2, nowLayout);
			applyVolumeLevel(8);
        } else if ("OnlyVideo".equals(nowLayout)) {
			binding.fullscreenVideoLayout.findViewById(R.id.fullscreen_sf_video).setVisibility(View.GONE);
            ChatListener.getInstance().setLayout(3, nowLayout);
			applyVolumeLevel(8);
        } else {
            VideoLayoutHelper.updateToolbarVisibility(binding);
            sortVideoHolders();
			if(!checkNowLayout) clearVideoStates(false);
            ChatListener.getInstance().setLayout(0, "Encompassment");
			applyVolumeLevel(0);
        }
        // For the teacher, any layout change ends a visible screen share and deletes
        // VideoWhiteboard for everyone.
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            if (binding.shareScreenLayout.getVisibility() == View.VISIBLE) {
                TKRoomManager.getInstance().stopShareMedia();
                TKRoomManager.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", "__all", null);
            }
        }
    }


	public static void callRefreshControls(OneToManyActivity activity, boolean value) {
		activity.updateMuteTipVisibility(value);
	}


	private  void showNewUserGuide() {
		// The "isGuide" flag suppresses every guide.
		SharedPreferences sp2 = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
		Boolean isClassGuide = sp2.getBoolean("isGuide", false);
		if (isClassGuide) {
			return;
		}
		// The teacher guide's "remember" box is stored as "isNewGuideManyTeacher"; isNewGuideManyTeacher
		// returns it.
		teacherGuideRemembered = ChatPrefs.getBooleanPref(OneToManyActivity.this, "isNewGuideManyTeacher", false);

		if (RoomState.isClassBegin) {//上课中
			if (TKRoomManager.getInstance().getMySelf().role == 0) {//老师
				showFunctionControlGuide();
			} else if (TKRoomManager.getInstance().getMySelf().role == 2) {//学生
				showHandUpGuide();
			}
		} else {//未开课
			if (TKRoomManager.getInstance().getMySelf().role == 0) {//老师
				showTeacherGuide();
			} else {
				int role = TKRoomManager.getInstance().getMySelf().role;
			}
		}
	}


	private void setStartButtonState(final int state) {
		// Views are touched here, so the work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only state 0 changes clickability. Once the room date has passed, the button
				// becomes clickable and polling stops. Other states only make it visible.
				if (state == 0) {
					if (DateUtils.isExpired(RoomConfig.getInstance().roomDate, RoomConfig.getInstance().startTimeSeconds)) {
						binding.classBeginText.setClickable(true);
						binding.classBeginText.setFocusable(true);
						getPollTask(OneToManyActivity.this).cancel();
					} else {
						binding.classBeginText.setClickable(false);
						binding.classBeginText.setFocusable(false);
					}
				}

				binding.classBeginText.setVisibility(View.VISIBLE);
			}
		});
	}


	// handles the status of the video roulette
	private void handleVideoRoulette(Object data, boolean isHistory) {
		JSONObject object;
		if (data instanceof String) {
			String text = (String) data;
			try {
				object = new JSONObject(text);
			} catch (JSONException e) {
				e.printStackTrace();
				object = null;
			}
		} else {
			object = new JSONObject((Map) data);
		}
		String status = object.optString("status");
		if ("start".equals(status)) {
			showSystemMessage(getString(R.string.tk_video_roulette_start));
			actionPopup.setRouletteStopped(false);
		} else if ("end".equals(status)) {
			showSystemMessage(getString(R.string.tk_video_roulette_end));
			actionPopup.setRouletteStopped(true);
		} else if ("error".equals(status) && !isHistory) {
			showSystemMessage(getString(R.string.tk_video_roulette_termination));
			actionPopup.setRouletteStopped(true);
		}
	}


	public static void callRefreshLayout(OneToManyActivity activity, boolean value) {
		activity.onClassDismiss(value);
	}


	/**
	 * Every role-specific control is hidden first, so each role branch below only has to reveal
	 * its own controls.
	 */
	private void initRoleViews(boolean schedulePoll) {
		binding.customToolButton.setVisibility(View.GONE);
		binding.pagesLayout.setVisibility(View.GONE);
		binding.teacherToolsLayout.setVisibility(View.GONE);
		binding.toolCaseCheck.setVisibility(View.GONE);
		binding.studentToolsLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.whiteboardLayout.getLayoutParams();
		// Integer division runs before multiplying. On a large screen a width of 1366 gives 341 *
		// 3 = 1023, and a height from 1280 gives 1280 * 9 / 64 = 180. On a phone, 1020 usable
		// pixels give 340 * 2 = 680.
		layoutParams.width = DialogUtils.isLargeScreen(this) ? screenWidth / 4 * 3 : (screenHeight - topMargin) / 3 * 2;
		layoutParams.height = DialogUtils.isLargeScreen(this) ? screenWidth * 9 / 64 : screenHeight - topMargin;
		// addRule adds to the existing layout params, so rules set by an earlier call stay in
		// place.
		if (DialogUtils.isLargeScreen(this)) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		binding.whiteboardLayout.setLayoutParams(layoutParams);
		ToolbarStyler.getInstance().applyClockStyle(binding);
		setViewVisibleByRole(binding.menuLayout);
		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			binding.teacherControlLayout.setVisibility(View.VISIBLE);
			binding.toolCaseCheck.setVisibility(View.VISIBLE);
			if (RoomConfig.getInstance().getCustomToolCount() == 0) {
				binding.customToolButton.setVisibility(View.GONE);
			} else {
				binding.customToolButton.setVisibility(View.VISIBLE);
			}
			binding.controlCheck.setVisibility(View.VISIBLE);
			binding.teacherToolsLayout.setVisibility(View.VISIBLE);
			binding.studentToolsLayout.setVisibility(View.GONE);
			if (!FeatureFlags.isClassBeginButtonHidden()) {
				binding.classBeginText.setVisibility(View.VISIBLE);
				if (RoomState.isClassBegin) {
					binding.classBeginText.setText(R.string.classdismiss);
				} else {
					binding.classBeginText.setText(R.string.classbegin);
				}
				// Each scheduling cancels the last PollTask and uses a fresh one, since a TimerTask
				// can be scheduled only once. The Timer is shared through PageState and created
				// lazily. The first run comes after 1 s and then every 1 s.
				if (schedulePoll) {
					if (pollTask != null) pollTask.cancel();
					pollTask = new PollTask();
					if (PageState.classTimer == null) {
						PageState.classTimer = new Timer();
					}
					PageState.classTimer.schedule(pollTask, 1000L, 1000L);
				}
				binding.classBeginText.setVisibility(View.VISIBLE);
			} else {
				binding.classBeginText.setVisibility(View.GONE);
			}
			// The selected state is the inverse of allMuted.
			if (RoomState.allMuted) {
				binding.muteAllButton.setSelected(false);
			} else {
				binding.muteAllButton.setSelected(true);
			}
			int mode = roomLayoutMode;
			// For the teacher, page controls show only when roomLayoutMode is 0, 1, 5 or 6.
			if (mode != 1 && mode != 0 && mode != 5 && mode != 6) {
				binding.pagesLayout.setVisibility(View.GONE);
			} else {
				binding.pagesLayout.setVisibility(View.VISIBLE);
			}
			// The options are checked in order: firstOption "1" shows only the first view,
			// secondOption "1" shows the second and third, and anything else hides all three.
			if (RoomConfig.getInstance().toolbarConfig != null && RoomConfig.getInstance().toolbarOption1 != null && "1".equals(RoomConfig.getInstance().toolbarOption1)) {
				binding.firstOptionView.setVisibility(View.VISIBLE);
				binding.secondOptionView.setVisibility(View.GONE);
				binding.thirdOptionView.setVisibility(View.GONE);
			} else if (RoomConfig.getInstance().toolbarConfig != null && RoomConfig.getInstance().toolbarOption2 != null && "1".equals(RoomConfig.getInstance().toolbarOption2)) {
				binding.firstOptionView.setVisibility(View.GONE);
				binding.secondOptionView.setVisibility(View.VISIBLE);
				binding.thirdOptionView.setVisibility(View.VISIBLE);
			} else {
				binding.firstOptionView.setVisibility(View.GONE);
				binding.secondOptionView.setVisibility(View.GONE);
				binding.thirdOptionView.setVisibility(View.GONE);
			}
		} else if (TKRoomManager.getInstance().getMySelf().role == 2) {
			binding.studentToolsLayout.setVisibility(View.VISIBLE);
			binding.classBeginText.setVisibility(View.GONE);
			binding.studentControlLayout.setVisibility(View.VISIBLE);
			if (RoomState.isClassBegin) {
				binding.raiseHandButton.setVisibility(View.VISIBLE);
				binding.pagesLayout.setVisibility(View.GONE);
				binding.teacherToolsLayout.setVisibility(View.GONE);
			} else {
				binding.teacherToolsLayout.setVisibility(View.GONE);
				binding.raiseHandButton.setVisibility(View.GONE);
				if (roomLayoutMode == 3) {
					binding.pagesLayout.setVisibility(View.GONE);
				} else {
					binding.pagesLayout.setVisibility(View.VISIBLE);
				}
				// This check runs after the roomLayoutMode check and decides the final page-control
				// visibility before class.
				if (!RoomControler.isHiddenPageFlipButton() && RoomControler.isAllowedFlipButton()) {
					binding.pagesLayout.setVisibility(View.VISIBLE);
				} else {
					binding.pagesLayout.setVisibility(View.GONE);
				}
			}
		} else if (TKRoomManager.getInstance().getMySelf().role == 4) {
			if (!RoomState.isClassBegin) {
				binding.teacherToolsLayout.setVisibility(View.GONE);
			}
			if (RoomState.isClassBegin && !FeatureFlags.isDismissButtonHidden()) {
				binding.classBeginText.setVisibility(View.VISIBLE);
				binding.classBeginText.setText(R.string.classdismiss);
			} else {
				binding.classBeginText.setVisibility(View.GONE);
			}
			binding.studentToolsLayout.setVisibility(View.GONE);
			binding.controlCheck.setVisibility(View.VISIBLE);
			binding.toolCaseCheck.setVisibility(View.VISIBLE);
			binding.pagesLayout.setVisibility(View.VISIBLE);
			binding.menuLayout.setVisibility(View.GONE);
		} else if (TKRoomManager.getInstance().getMySelf().role == -1) {
			ToolbarStyler.getInstance().setClockVisibility(binding, View.GONE);
			RelativeLayout playbackLayout = binding.playbackLayout;
			if (playbackLayout != null) {
				playbackLayout.setVisibility(View.VISIBLE);
			}
		}
		// Hiding the side layout applies only on phones, whatever the role.
		if (RoomState.hideHintOnSmallScreen && !DialogUtils.isLargeScreen(this)) {
			binding.sideView.setVisibility(View.GONE);
		}
	}


	private void showVideoControlGuide() {
		// Role 4 never sees this guide.
		if (TKRoomManager.getInstance().getMySelf().role == 4) {
			return;
		}
		SharedPreferences sp2 = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
		boolean isClassGuide = sp2.getBoolean("isGuide", false);
		if (isClassGuide) {
			return;
		}
		boolean isNewGuide = ChatPrefs.getBooleanPref(OneToManyActivity.this, "courseVideoControlGuide", false);
		// Once the video control guide has been seen, the function control guide is shown instead.
		if (!isNewGuide) {
			Window window = getWindow();
			if (roomLayoutMode == 0) {
				VideoControlGuide videoGuide;
				if (DialogUtils.isLargeScreen(OneToManyActivity.this)) {
					// On large screens the whiteboard is three quarters wide and aligned right,
					// and the guide gets the remaining quarter width.
					videoGuide = new VideoControlGuide(OneToManyActivity.this, true, ScreenUtils.getScreenWidth() / 4);
				} else {
					// The phone width matches the whiteboard's two thirds of the usable height,
					// apart from rounding. With 1022 pixels this gives 681 here and 680 there.
					videoGuide = new VideoControlGuide(OneToManyActivity.this, true, (screenHeight - topMargin) * 2 / 3);
				}
				window.addContentView(videoGuide, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				videoGuide.setOnVisibleListener(new VideoControlGuide.OnVisibleListener() {
					@Override
					public void onVisible() {
						updateLayoutFor(OneToManyActivity.this);
					}
				});
			} else if (roomLayoutMode == 2 || roomLayoutMode == 3) {
				VideoControlDoubleGuide videoControlDoubleGuide = new VideoControlDoubleGuide(OneToManyActivity.this);
				window.addContentView(videoControlDoubleGuide, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				VideoControlGuide videoGuide;
				if (DialogUtils.isLargeScreen(OneToManyActivity.this)) {
					videoGuide = new VideoControlGuide(OneToManyActivity.this, false, ScreenUtils.getScreenWidth() / 4);
				} else {
					videoGuide = new VideoControlGuide(OneToManyActivity.this, false, (screenHeight - topMargin) * 2 / 3);
				}
				window.addContentView(videoGuide, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				videoGuide.setOnVisibleListener(new VideoControlGuide.OnVisibleListener() {
					@Override
					public void onVisible() {
						updateLayoutFor(OneToManyActivity.this);
					}
				});
			}
		} else {
			showFunctionControlGuide();
		}
	}


    public static boolean setVideoSwapped(OneToManyActivity activity, boolean value) {
		activity.backBarInflated = value;
        return value;
    }


	public static ChatListAdapter getChatAdapter(OneToManyActivity activity) {
		return activity.chatAdapter;
	}


    private void goToEndClass() {
        // The duration passed on is read from the three displayed fields, for example "01:02:05".
        String roomTime = binding.hourText.getText().toString() + ":"
                + binding.minText.getText().toString() + ":" + binding.secondText.getText().toString();
        //结束页面
        Intent intent = new Intent(OneToManyActivity.this, TKEndClassActivity.class);
        intent.putExtra("roomTime", roomTime);
        startActivity(intent);
        // Finishing after the start removes this screen from the back stack.
        finish();
    }


    public static boolean isNewGuideManyTeacher(OneToManyActivity activity) {
        return activity.teacherGuideRemembered;
    }


	public static AnimatorSet getAnimatorSet(OneToManyActivity activity) {
		return activity.animatorSet;
	}

    private ClassOverPopup classOverTip;

    private com.bumptech.glide.load.resource.gif.GifDrawable loadedDrawable;

    public int irregularCount = 0;

    // Hides the tip text when a message arrives.
    public Handler tipHideHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            TextView view = OneToManyActivity.this.classroomViews.tipText;
            if (view != null) {
                view.setVisibility(8);
            }
        }
    };


    // Moves a user's video onto the whiteboard at the given relative position, or takes it back.
    private void moveVideoToWhiteboard(String peerId, float topRatio, float leftRatio, boolean isMoved) {
        int offset;
        if (DialogUtils.isLargeScreen(this)) {
            if (layoutState == 5) {
                int freeWidth;
                int margin;
                if (allVideoHolders.size() == 0) {
                    if (!VideoPagerManager.getInstance().canUseVideo()) {
                        offset = 0;
                    } else {
                        freeWidth = lastWindowWidth - toolbarWidth;
                        margin = scaleValue;
                        // The offset is the width of one cell when five and a half cells and six
                        // margins share the width left beside the side panel. Example: windowWidth
                        // 2000, sideWidth 400 and videoMargin 10 give (1600 - 60) / 5.5 = 280,
                        // plus 10 = 290.
                        offset = (int) ((freeWidth - margin * 6) / 5.5) + margin;
                    }
                } else {
                    freeWidth = lastWindowWidth - toolbarWidth;
                    margin = scaleValue;
                    offset = (int) ((freeWidth - margin * 6) / 5.5) + margin;
                }
            } else {
                // Example: windowHeight 1000 and videoMargin 10 give (1000 - 20) / 4 = 245.
                offset = (screenHeight - scaleValue * 2) / 4;
            }
        } else {
            int margin;
            int scaledHeight;
            if (VideoPagerManager.getInstance().isEnabled()) {
                if (VideoPagerManager.getInstance().getVideoItems().size() != 0) {
                    int halfWidth = (lastWindowWidth - toolbarWidth) / 2;
                    margin = scaleValue;
                    // The multiply comes before the divide, so integer division loses less.
                    // Example: windowWidth 1600, sideWidth 400, margin 10 and a 3:4
                    // height-to-width ratio give (600 - 40) * 3 / 4 = 420, so the offset is 440.
                    scaledHeight = (halfWidth - margin * 4) * assistantRoleValue / teacherRoleValue;
                    offset = scaledHeight + margin * 2;
                } else {
                    offset = 0;
                }
            } else if (allVideoHolders.size() != 0) {
                int halfWidth = (lastWindowWidth - toolbarWidth) / 2;
                margin = scaleValue;
                scaledHeight = (halfWidth - margin * 4) * assistantRoleValue / teacherRoleValue;
                offset = scaledHeight + margin * 2;
            } else {
                offset = 0;
            }
        }
        int index = 0;
        // Only the first item whose peerId matches is handled, because the loop breaks after it.
        // An unknown peerId changes nothing.
        while (index < videoItems.size()) {
            VideoItem item = videoItems.get(index);
            if (!videoItems.get(index).peerId.equals(peerId)) {
                index++;
                continue;
            }
            if (isMoved) {
                if (!item.isMoved && !item.inVideoPager) {
                    RoomUser user = TKRoomManager.getInstance().getUser(peerId);
                    // Publish states 2 and 3 get a video renderer, and states 1 and 3 get audio.
                    if (user.getPublishState() == 3 || user.getPublishState() == 2) {
                        if (item.surfaceView == null) {
                            // The renderer is created only on first use and is inserted as child 1
                            // of videoLayout.
                            SurfaceViewRenderer renderer = item.surfaceView = VideoViewFactory.getInstance()
                                    .createRenderer(this, peerId,
                                            DensityUtils.dpToPx(this, DialogUtils.isLargeScreen(this) ? 12.0F : 10.0F));
                            item.videoLayout.addView(renderer, 1);
                            item.surfaceView.setZOrderMediaOverlay(false);
                        }
                        // Mirroring is set only for other users' video. The local user's renderer
                        // keeps its current setting.
                        if (!TKRoomManager.getInstance().getMySelf().peerId.equals(peerId)) {
                            if (FeatureFlags.isMirrorRemoteVideo()) {
                                item.surfaceView.setMirror(true);
                            } else {
                                item.surfaceView.setMirror(false);
                            }
                        }
                        TKRoomManager.getInstance()
                                .playVideo(peerId, item.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                        VideoLayoutHelper.setVideoItemLayoutSize(this, item, (int) cellWidth, (int) cellHeight, (int) cellWidth, (int) cellHeight);
                    }
                    if (user.getPublishState() == 3 || user.getPublishState() == 1) {
                        TKRoomManager.getInstance().playAudio(peerId);
                    }
                    videoItems.get(index).parentLayout.setVisibility(0);
                    if (VideoPagerManager.getInstance().isEnabled()) {
                        if (classroomViews.videoLayer.indexOfChild(item.parentLayout) == -1) {
                            classroomViews.videoLayer.addView(item.parentLayout);
                        }
                        double width = cellWidth;
                        VideoLayoutHelper.setVideoItemLayoutSize(this, item, (int) width, (int) cellHeight, (int) width, (int) width);
                    }
                }
                int videoWidth = item.isScaled ? item.parentLayout.getMeasuredWidth() : (int) cellWidth;
                int videoHeight;
                if (item.isScaled) {
                    videoHeight = item.parentLayout.getMeasuredHeight();
                } else {
                    videoHeight = (int) cellHeight;
                }
                int availableWidth;
                int availableHeight;
                if (layoutState == 5 && (allVideoHolders.size() > 0 || VideoPagerManager.getInstance().canUseVideo())) {
                    availableWidth = classroomViews.whiteboardLayout.getWidth() - videoWidth - scaleValue * 4;
                    availableHeight = classroomViews.whiteboardLayout.getHeight() - offset - videoHeight;
                    videoHeight = scaleValue * 4;
                } else if (videoItems.size() == 1 && !DialogUtils.isLargeScreen(this)) {
                    availableWidth = classroomViews.whiteboardLayout.getWidth() - videoWidth;
                    availableHeight = classroomViews.whiteboardLayout.getHeight();
                } else {
                    availableWidth = classroomViews.mainLayout.getWidth() - videoWidth;
                    availableHeight = classroomViews.mainLayout.getHeight();
                }
                // Example: availableHeight 800, videoHeight 200, topRatio 0.5 and margin 10 give
                // 600 * 0.5 + 20 = 320.
                float top = (availableHeight - videoHeight) * topRatio + scaleValue * 2;
                if (DialogUtils.isLargeScreen(this) && layoutState == 5
                        && (allVideoHolders.size() > 0 || VideoPagerManager.getInstance().canUseVideo())) {
                    // On tablets in layout state 5 with a video row present, the video is pushed
                    // down by the row offset.
                    top += (float) offset;
                }
                if (!item.isMoved && item.publishState != 0
                        && !item.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && isMuteAllStream) {
                    TKRoomManager.getInstance().playAudio(item.peerId);
                }
                // The row offset is added to the left position only when LayoutSettings.videoSide
                // is 1.
                float leftBase = (LayoutSettings.videoSide != 1 ? 0 : offset) + availableWidth * leftRatio;
                int margin = scaleValue;
                float left = leftBase + margin;
                item.isMoved = isMoved;
                // Left and top are clamped to at least one margin. There is no clamp at the right
                // or bottom edge.
                if (left < margin) {
                    left = margin;
                }
                if (top <= margin) {
                    top = margin;
                }
                // The height is forced to 4:3 of the width, with integer division first. Example:
                // width 322 gives 80 * 3 = 240.
                VideoLayoutHelper.setVideoItemLayoutSize(this, item, videoWidth, videoWidth / 4 * 3, videoWidth, videoWidth / 4 * 3);
                // The pending position for this peer is dropped because a position is being
                // applied now.
                mPendingViewSettings.remove(peerId);
                if (VideoPagerManager.getInstance().isEnabled()) {
                    // Video is played again when the item's pager page is not the page currently
                    // shown.
                    if (item.pageIndex != VideoPagerManager.getInstance().getCurrentPage()) {
                        TKRoomManager.getInstance()
                                .playVideo(peerId, item.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                    }
                    if (item.inVideoPager) {
                        VideoPagerManager.getInstance().setPlaceholderVisibility(item.pageIndex, item.positionInPage, 0);
                        // A view can have only one parent, so the layout is detached from its
                        // pager slot before it is added to videoLayer. addView throws on a child
                        // that still has a parent.
                        VideoViewFactory.getInstance().removeFromParent(item.parentLayout);
                    }
                    // This check keeps the same layout from being added twice.
                    if (classroomViews.videoLayer.indexOfChild(item.parentLayout) == -1) {
                        classroomViews.videoLayer.addView(item.parentLayout);
                    }
                }
                VideoSizeUtil.placeTopLeft(item, (int) left, (int) top);
                layoutVideos();
            } else {
                if (item.isMoved && item.publishState != 0
                        && !item.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && isMuteAllStream) {
                    TKRoomManager.getInstance().unPlayAudio(item.peerId);
                }
                item.isMoved = false;
                item.isScaled = false;
                // The item goes back to its pager slot only while it is still attached directly to
                // videoLayer.
                if (item.inVideoPager && VideoPagerManager.getInstance().isEnabled() && item.publishState != 0
                        && item.parentLayout.getParent() != null
                        && item.parentLayout.getParent() == classroomViews.videoLayer) {
                    VideoPagerManager.getInstance().setPlaceholderVisibility(item.pageIndex, item.positionInPage, 8);
                    VideoPagerManager.getInstance().attachVideo(item, item.pageIndex, item.positionInPage);
                }
                volumeMap.remove(item.peerId);
                // Items outside the pager stop both streams and are hidden. Pager items keep
                // streaming in their slot.
                if (!item.inVideoPager) {
                    TKRoomManager.getInstance().unPlayAudio(item.peerId);
                    TKRoomManager.getInstance().unPlayVideo(item.peerId);
                    item.parentLayout.setVisibility(8);
                }
                // While the pager is active, a publishing item's placement is left to the pager.
                // layoutVideos runs only otherwise.
                if (!VideoPagerManager.getInstance().isEnabled() || item.publishState == 0) {
                    layoutVideos();
                }
            }
            break;
        }
    }


    public static void callResetUnreadBadge(OneToManyActivity activity) {
        activity.clearUnreadMessages();
    }


    public static AnimatorSet setAnimatorSet(OneToManyActivity activity, AnimatorSet animatorSet) {
        activity.animatorSet = animatorSet;
        return animatorSet;
    }


    /**
     * State 0 tears down the item at index and removes it from videoItems, so later indices shift
     * down by one. Any other state hides the video and shows the no-video view. The index must be
     * valid, and in the non-zero branch surfaceView must be non-null.
     */
    private void handlePublishStateChange(RoomUser user, int index, boolean showAudioIcon) {
        int publishState = user.getPublishState();
        int gone = 8;
        if (publishState == 0) {
            boolean pagerActive = VideoPagerManager.getInstance().isEnabled();
            int teacherFlag = 1;
            int seatLimit = 6;
            // Non-teacher users in layout states 0, 1, 5 or 6 are removed through the pager while
            // it is active. The break skips the direct removal below.
            removeView: {
                if (pagerActive && user.role != 0) {
                    int state = layoutState;
                    if (state == 1 || state == 0 || state == 5 || state == 6) {
                        if (videoItems.get(index).isMoved || videoItems.get(index).isSplitScreen) {
                            classroomViews.videoLayer.removeView(videoItems.get(index).parentLayout);
                        }
                        VideoPagerManager.getInstance().removeVideo(videoItems.get(index));
                        break removeView;
                    }
                }
                classroomViews.videoLayer.removeView(videoItems.get(index).parentLayout);
                int state = layoutState;
                // In states 5 and 6, with the pager shown and exactly 8 items, the item is also
                // removed from the pager.
                if ((state == 5 || state == 6) && VideoPagerManager.getInstance().canUseVideo()
                        && videoItems.size() == 8) {
                    VideoPagerManager.getInstance().removeVideo(videoItems.get(index));
                }
            }
            int isTeacher = user.role != 0 ? 0 : teacherFlag;
            releaseVideoHolder(videoItems.get(index));
            resetVideoItem(videoItems.get(index));
            videoItems.get(index).surfaceView.setZOrderMediaOverlay(false);
            videoItems.get(index).surfaceView.setVisibility(8);
            classroomViews.videoLayer.removeView(videoItems.get(index).parentLayout);
            videoItems.get(index).videoLayout.removeView(videoItems.get(index).surfaceView);
            VideoViewFactory.getInstance().releaseRenderer(videoItems.get(index).surfaceView);
            // The renderer is released and the field cleared before the item leaves the list.
            videoItems.get(index).surfaceView = null;
            videoItems.remove(index);
            // && binds tighter than ||, so layout state 6 qualifies whatever the role. State 5
            // qualifies only for a non-teacher.
            if ((isTeacher == 0 && layoutState == 5 || layoutState == 6)
                    && VideoPagerManager.getInstance().canUseVideo()) {
                int size = videoItems.size();
                PageState.getInstance();
                // The seat limit is 7 when the first stage user has role 0, otherwise 6. The pager
                // is rebuilt only when the remaining count equals that limit exactly.
                if (RoomState.onStageUsers.size() > 0) {
                    PageState.getInstance();
                    if (RoomState.onStageUsers.get(0).role == 0) {
                        seatLimit = 7;
                    }
                }
                if (size == seatLimit) {
                    VideoPagerManager.getInstance().moveVideosTo(classroomViews.videoLayer);
                }
            }
            layoutVideos();
        } else {
            videoItems.get(index).videoCover.setVisibility(8);
            videoItems.get(index).surfaceView.setVisibility(8);
            // The audio icon is shown only when showAudioIcon is true. The no-video view is always
            // shown.
            videoItems.get(index).audioOnlyIcon.setVisibility(showAudioIcon ? 0 : gone);
            videoItems.get(index).noVideoView.setVisibility(0);
        }
    }


    // Before class begins, the teacher is reminded 5 and 1 minutes ahead of the start time.
    private void startClassCountdown() {
        Long startTime = RoomConfig.getInstance().startTimeSeconds;
        Long now = DateUtils.currentTimeSeconds();
        // This runs only for role 0, while the current time is before the start time and the class
        // has not begun.
        if (now < startTime && !RoomState.isClassBegin && TKRoomManager.getInstance().getMySelf().role == 0) {
            // The remaining time sits in a one-element array so the anonymous timer can change it.
            // It starts at a whole number of seconds times 1000 and drops by 1000 each tick, so
            // the exact 300000 and 60000 checks can match. Example: a start 400 seconds away gives
            // 400000, which reaches 300000 after 100 ticks.
            long[] remaining = {(startTime - now) * 1000L};
            ClassOverPopup popup = new ClassOverPopup(this);
            preClassTimer = new CountDownTimer(remaining[0], 1000L) {
                @Override
                public void onFinish() {
                    // No reminder is shown at zero; the timer only cancels.
                    cancel();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    long[] left = remaining;
                    left[0] -= 1000L;
                    if (left[0] == 300000L) {
                        popup.showClassTip(OneToManyActivity.getContentView(OneToManyActivity.this), false, "5");
                    } else if (left[0] == 60000L) {
                        popup.showClassTip(OneToManyActivity.getContentView(OneToManyActivity.this), false, "1");
                    } else if (left[0] == 270000L || left[0] == 30000L) {
                        popup.dismiss();
                    }
                }
            }.start();
        }
    }


    public static void callShowChatPanel(OneToManyActivity activity) {
        activity.showChatPanel();
    }


    public static StudentHandUpGuide getHandUpGuide(OneToManyActivity activity) {
        return activity.handUpGuide;
    }


    private void setAudioViewsVisibility(int visibility) {
        for (VideoItem item : audioViews) {
            item.parentLayout.setVisibility(visibility);
        }
    }


    public static boolean getAudioOnly(OneToManyActivity activity) {
        return activity.isAudioOnly;
    }


    public static void callUpdateClassTimer(OneToManyActivity activity) {
        activity.updateClassTimer();
    }


    private void resetMovedVideos() {
        for (int i = 0; i < videoItems.size(); i++) {
            videoItems.get(i).isSplitScreen = false;
            videoItems.get(i).isMoved = false;
        }
        // Hand-up ids and pending positions are cleared along with the moved and split flags.
        handUpUserIds.clear();
        mPendingViewSettings.clear();
        layoutVideos();
    }


    private void removeMyVideo() {
        RoomUser mySelf = TKRoomManager.getInstance().getMySelf();
        int role = mySelf.role;
        // Users with role -1 or 4 have no video entry to remove.
        if (role != -1 && role != 4) {
            TKRoomManager.getInstance().unPlayVideo(mySelf.peerId);
            for (int i = 0; i < videoItems.size(); i++) {
                if (videoItems.get(i).peerId.equals(mySelf.peerId)) {
                    if (VideoPagerManager.getInstance().isEnabled() && mySelf.role != 0) {
                        int state = layoutState;
                        if (state == 1 || state == 0 || state == 5 || state == 6) {
                            if (videoItems.get(i).isMoved || videoItems.get(i).isSplitScreen) {
                                classroomViews.videoLayer.removeView(videoItems.get(i).parentLayout);
                            }
                            VideoPagerManager.getInstance().removeVideo(videoItems.get(i));
                        } else {
                            classroomViews.videoLayer.removeView(videoItems.get(i).parentLayout);
                        }
                    } else {
                        classroomViews.videoLayer.removeView(videoItems.get(i).parentLayout);
                    }
                    resetVideoItem(videoItems.get(i));
                    videoItems.get(i).videoLayout.removeView(videoItems.get(i).surfaceView);
                    VideoViewFactory.getInstance().releaseRenderer(videoItems.get(i).surfaceView);
                    videoItems.get(i).surfaceView = null;
                    videoItems.remove(i);
                    layoutVideos();
                }
            }
        }
    }


    public static boolean setAudioOnly(OneToManyActivity activity, boolean isAudioOnly) {
        activity.isAudioOnly = isAudioOnly;
        return isAudioOnly;
    }


    public static StudentHandUpGuide setHandUpGuide(OneToManyActivity activity, StudentHandUpGuide guide) {
        activity.handUpGuide = guide;
        return guide;
    }


    private void autoPublishSelf() {
        RoomUser mySelf = TKRoomManager.getInstance().getMySelf();
        int role = mySelf.role;
        if (role != 4 && role != -1) {
            RoomState.getInstance().refreshOnStageUsers();
            boolean autoPublish = FeatureFlags.isAutoPublish();
            boolean hasPeer = true;
            if (autoPublish && mySelf.getPublishState() == 0) {
                // Publishing starts only while fewer users publish than the room's maximum video
                // count.
                if (RoomState.onStageUsers.size() < RoomConfig.getInstance().getMaxVideoCount()) {
                    if (!PageState.publishWithoutLimit && mySelf.role != 0) {
                        // A non-teacher without publishWithoutLimit also needs more than one seat
                        // and at least two free video slots. Example: with a maximum of 6, at most
                        // 4 may already be publishing.
                        if (RoomConfig.getInstance().getMaxVideoCount() > 1
                                && RoomState.onStageUsers.size() < RoomConfig.getInstance().getMaxVideoCount() - 1) {
                            TKRoomManager.getInstance()
                                    .changeUserProperty(mySelf.peerId, "__all", "publishstate", Integer.valueOf(3));
                        }
                    } else if (RoomState.isAudioRoom) {
                        TKRoomManager.getInstance()
                                .changeUserProperty(mySelf.peerId, "__all", "publishstate", Integer.valueOf(1));
                    } else {
                        TKRoomManager.getInstance()
                                .changeUserProperty(mySelf.peerId, "__all", "publishstate", Integer.valueOf(3));
                    }
                }
            } else {
                // This is reached when auto-publish is off or the user already publishes. The flag
                // is true exactly when peerId is non-null.
                updateUserView(mySelf, mySelf.peerId == null ? false : hasPeer);
            }
        }
    }


    /**
     * Hiding also closes the chat input popup; the popup itself opens only from the input box.
     */
    private void updateInputVisibility(boolean visible) {
        if (!visible && roomPopupManager != null) {
            roomPopupManager.close();
        }
    }


    private void setRaiseHandEnabled(boolean enabled) {
        binding.handUpLayout.setBackgroundResource(enabled ? R.drawable.tk_shape_top_bar_btn_bg : R.drawable.tk_shape_hand_up_can_not_click);
        binding.handUpIcon.setImageResource(enabled ? R.drawable.tk_rase_hand_normal : R.drawable.tk_commom_btn_hand_no_click);
        binding.handUpText.setTextColor(getResources().getColor(enabled ? R.color.color_BA4803_ : R.color.color_80ffffff));
    }


    private void setRaiseHandVisible(boolean visible) {
        binding.raiseHandLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.raiseHandLayout2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    // Takes the video surface out of the tile and gives the renderer back to the pool.
    private void removeVideoStream(VideoItem item) {
        if (item.surfaceView != null) {
            item.videoLayout.removeView(item.surfaceView);
            VideoViewFactory.getInstance().releaseRenderer(item.surfaceView);
        }
    }


    private void updateMuteTipVisibility(boolean hide) {
        if (hide) {
            classroomViews.muteCheckBox.setChecked(false);
            classroomViews.muteCheckBox.setVisibility(8);
            classroomViews.audioTipText.setVisibility(8);
        } else if (!TextUtils.isEmpty(classroomViews.audioTipText.getText().toString())) {
            classroomViews.audioTipText.setVisibility(0);
        }
    }


    public static void callSetVideoVisibility(OneToManyActivity activity, int visibility) {
        activity.setVideoVisibility(visibility);
    }


    public static void callSetStartButtonState(OneToManyActivity activity, int state) {
        activity.setStartButtonState(state);
    }


    private void playBackgroundVideo(String url) {
        for (int i = 0; i < videoItems.size(); i++) {
            // Every item must have a renderer here. Renderers leave the media overlay and become
            // invisible, keeping their layout space, while the background video plays.
            videoItems.get(i).surfaceView.setZOrderMediaOverlay(false);
            videoItems.get(i).surfaceView.setVisibility(4);
            videoItems.get(i).videoLayout.setVisibility(4);
        }
        classroomViews.backgroundLayout.setVisibility(0);
        classroomViews.backgroundVideo.setVisibility(0);
        classroomViews.backgroundVideo.setVideoURI(Uri.parse(url));
        classroomViews.backgroundVideo.start();
        // Once prepared, playback starts again and loops.
        classroomViews.backgroundVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
                player.setLooping(true);
            }
        });
        WhiteBoradConfig.getsInstance().hideWalkView(true);
        isVideoPlaying = true;
    }


    public static void callPlaceDraggedView(OneToManyActivity activity, int leftMargin, int topMargin) {
        activity.moveMediaControl(leftMargin, topMargin);
    }


    public static PollTask getPollTask(OneToManyActivity activity) {
        return activity.pollTask;
    }


    private void loadRoomFiles() {
        try {
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            TKRoomManager.getInstance().getRoomProperties();
            // A non-numeric serial throws NumberFormatException, which the catch below prints, and
            // no request is sent.
            params.put("serial", Integer.parseInt(RoomInfo.serial));
            String url = "https://" + RoomInfo.host + ":443/ClientAPI/getroomfile";
            HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
                @Override
                public void success(int code, JSONObject object) {
                    List<FileResult.FileInfo> list = new com.google.gson.Gson().fromJson(object.toString(), FileResult.class).getRoomFiles();
                    if (list != null && list.size() > 0) {
                        for (FileResult.FileInfo file : list) {
                            // Only files of type "1" are handled.
                            if ("1".equals(file.getWarmVideo())) {
                                HashMap map = new HashMap<>();
                                map.put("filename", file.getFileName());
                                map.put("fileid", file.getFileId());
                                String path = file.getSwfPath();
                                // Character 46 is '.'. The page path puts "-1" before the last
                                // dot, so "/a/b.pdf" becomes "/a/b-1.pdf". Paths without a dot are
                                // skipped.
                                int lastIndexOf = path.lastIndexOf(46);
                                if (lastIndexOf != -1) {
                                    String pagePath = String.format("%s-%d%s", path.substring(0, lastIndexOf),
                                            Integer.valueOf(1), path.substring(lastIndexOf));
                                    String fileUrl = "http://" + WhiteBoradConfig.getsInstance().getFileServierUrl() + pagePath;
                                    OneToManyActivity.callPlayVideoUrl(OneToManyActivity.this, fileUrl);
                                }
                            }
                        }
                    }
                }

                @Override
                public void failure(int code, Throwable error, JSONObject object) {}
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static Map getAttributes(OneToManyActivity activity) {
        return activity.mediaAttributes;
    }


    public static String getMediaPeerId(OneToManyActivity activity) {
        return activity.mediaPeerId;
    }


    public static double getMediaVolume(OneToManyActivity activity) {
        return activity.mediaVolume;
    }


    public static void setMediaVolume(OneToManyActivity activity, float volume) {
        activity.mediaVolume = volume;
    }


    public static boolean isMediaMuted(OneToManyActivity activity) {
        return activity.autoMuted;
    }


    public static void setMediaMuted(OneToManyActivity activity, boolean muted) {
        activity.autoMuted = muted;
    }


    public static float getTouchX(OneToManyActivity activity) {
        return activity.touchX;
    }


    public static void setTouchX(OneToManyActivity activity, float value) {
        activity.touchX = value;
    }


    public static float getTouchY(OneToManyActivity activity) {
        return activity.touchY;
    }


    public static void setTouchY(OneToManyActivity activity, float value) {
        activity.touchY = value;
    }


    /**
     * Set once the document loading was skipped; the progress view then stays hidden.
     */
    public static boolean isPlayingMedia(OneToManyActivity activity) {
        return activity.loadingSkipped;
    }


    public static void setPlayingMedia(OneToManyActivity activity, boolean skipped) {
        activity.loadingSkipped = skipped;
    }


    public static void callUpdateHandIndex(OneToManyActivity activity, boolean flag) {
        activity.updateHandIndex(flag);
    }


    private void refreshSeats() {
        List<VideoItem> seats = allSeats;
        if (seats != null && seats.size() > 0) {
            // Only the first matching threshold applies: more than 4 students with at most 6
            // seats, more than 10 with at most 12, or more than 16 with at most 18. Only the last
            // passes true. A null or empty seat list changes nothing.
            if (RoomState.studentList.size() > 4 && allSeats.size() <= 6) {
                createSeats(false);
            } else if (RoomState.studentList.size() > 10 && allSeats.size() <= 12) {
                createSeats(false);
            } else if (RoomState.studentList.size() > 16 && allSeats.size() <= 18) {
                createSeats(true);
            }
        }
    }


    public static boolean isFileLoaded(OneToManyActivity activity) {
        return activity.fileLoaded;
    }


    public static ClassOverPopup getClassOverPopup(OneToManyActivity activity) {
        return activity.classOverTip;
    }


    public static boolean setFileLoaded(OneToManyActivity activity, boolean fileLoaded) {
        activity.fileLoaded = fileLoaded;
        return fileLoaded;
    }


    public static ClassOverPopup setClassOverPopup(OneToManyActivity activity, ClassOverPopup popup) {
        activity.classOverTip = popup;
        return popup;
    }



    private Map<String, Object> mediaAttributes;

    private SettingPopup settingPopup;

    private String mediaPeerId;

    private ScreenPresenter screenFragment;

    private FilePresenter fileFragment;

    private float touchX;

    public double videoRatio = 0.0;

    private float touchY;

    private float scaleFactor;

    private int videoCount;

    private boolean needRelayout;

    private boolean skipRestore;

    private GifDrawable audioGif;

    /**
     * Default volume, which is reset to 0.5 each time a media share starts.
     */
    private double mediaVolume = 0.5;

    private boolean loadingSkipped;

    private boolean mediaFinished = false;

    private Map<String, Position> movedVideoMap = new HashMap<>();

    private ArrayList<String> splitScreenIds = new ArrayList<>();

    private String currentFileId = "";

    private Map<String, Long> lastClickTimes = new HashMap<>();

    public boolean isZooming = false;

    private String lastMessageId = "";


    // 恢复所有视频控件的默认状态
    private void clearVideoStates(boolean relayout) {
        // Split and dragged cells go back to their pager slot only outside layouts 2 and 3, and
        // only when the item is paged, paging is on and the item is publishing. 8 is the value of
        // View.GONE.
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).isSplitScreen) {
                CellOrderManager.getInstance().resetItem(videoItems.get(i).peerId);
            }
            if (videoItems.get(i).isDragged || videoItems.get(i).isSplitScreen) {
                int layoutType = layoutState;
                if (layoutType != 3 && layoutType != 2 && videoItems.get(i).inVideoPager
                        && VideoPagerManager.getInstance().isEnabled() && videoItems.get(i).publishState != 0) {
                    VideoPagerManager.getInstance()
                            .setPlaceholderVisibility(videoItems.get(i).pageIndex, videoItems.get(i).positionInPage, 8);
                    VideoPagerManager.getInstance()
                            .attachVideo(videoItems.get(i), videoItems.get(i).pageIndex, videoItems.get(i).positionInPage);
                }
            }
            videoItems.get(i).isSplitScreen = false;
            videoItems.get(i).isDragged = false;
            videoItems.get(i).isFullScreen = false;
            // In audio-only mode, the audio of every other publishing user is stopped. The local
            // user's own audio is left alone.
            if (isMuteAllStream && videoItems.get(i).publishState != 0
                    && !videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                TKRoomManager.getInstance().unPlayAudio(videoItems.get(i).peerId);
            }
        }
        // Per-peer volumes, split-screen ids and moved positions are dropped together, after every
        // item's flags are reset.
        volumeMap.clear();
        splitScreenIds.clear();
        movedVideoMap.clear();
        // This only raises the flag. A false argument leaves an earlier relayout request in place.
        if (relayout) {
            needRelayout = true;
        }
        layoutVideos();
        // skipRestore suppresses a single restore pass. It is cleared below whatever its value
        // was.
        if (!skipRestore) {
            VideoLayoutSync.getInstance().syncSizes(videoItems, false, videoRatio);
            VideoLayoutSync.getInstance().syncPositions(videoItems, false, binding.videoLayout);
        }
        skipRestore = false;
    }


    @Override
    public void onUserListUpdated(int type, ArrayList<RoomUser> users) {
        // Only list type 0 refreshes the member list, and it goes back to page 0.
        if (type == 0) {
            chatPopupManager.refreshList();
            chatPopupManager.refreshPage(0);
        }
    }


    @Override
    public void onFlipPermissionChanged(boolean allTurnPage) {
        try {
            // This broadcasts to "__all". If building the JSON throws, the exception is only
            // printed and nothing is sent.
            TKRoomManager.getInstance()
                    .pubMsg("allTurnPage", "allTurnPage", "__all",
                            new JSONObject().put("allTurnPage", allTurnPage).toString(),
                            true, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onIntPairEvent(int type, int count) {
        // The page is refreshed only while the member list popup is showing.
        if (type == 0) {
            MemberListPopup popup = chatPopupManager;
            if (popup != null && popup.isPopupShowing()) {
                chatPopupManager.refreshPage(0);
            }
        }
    }


    @Override
    public void onStringIntEvent(String fileId, int state) {
        if (state == 0) {
            removeFileFragment();
            refreshUsers();
            // && binds tighter than ||, so role 0 always gets the tools layout. Any other role
            // gets it only if it is not role 4, the room is in group mode, and its "candraw"
            // property reads true.
            if (TKRoomManager.getInstance().getMySelf().role != 4 && RoomState.isGroupRoom
                    && TKRoomManager.getInstance().getMySelf().properties.containsKey("candraw")
                    && DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))
                    || TKRoomManager.getInstance().getMySelf().role == 0) {
                binding.toolsIncludeLayout.setVisibility(View.VISIBLE);
            }
            binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
            TKRoomManager.getInstance().unPlayFile(fileId);
            binding.shareScreenLayout.setVisibility(View.GONE);
            WhiteBoradConfig.getsInstance().hideWalkView(false);
            binding.messageLayout.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            binding.fullscreenVideoLayout.findViewById(R.id.fullscreen_sf_video).setVisibility(View.GONE);
            (fileFragment = FilePresenter.getInstance()).attachLayout(videoLayoutParams2);
            fragmentTransaction = (fragmentManager = getSupportFragmentManager()).beginTransaction();
            // 先释放掉其它的资源
            releaseResources();
            // 恢复默认画笔
            drawToolbar.reset();
            WhiteBoradConfig.getsInstance().hideWalkView(true);
            if (isSharing && FeatureFlags.isFullScreenVideoEnabled()) {
                RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, false);
            }
            if (whiteboardFragment != null) {
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
            }
            fileFragment.openFile(fileId);
            // The file is opened on every share. The fragment and its container are set up only
            // the first time.
            if (!fileFragment.isAdded()) {
                binding.shareScreenLayout.setVisibility(View.VISIBLE);
                fragmentTransaction.replace(R.id.fl_share_screen, fileFragment);
                fragmentTransaction.commitAllowingStateLoss();
                setVideoVisibility(View.GONE);
            }
        }
    }


    public void removeMediaFragment() {
        setVideoVisibility(View.VISIBLE);
        FrameLayout shareScreenLayout = binding.shareScreenLayout;
        if (shareScreenLayout != null) {
            shareScreenLayout.setVisibility(View.GONE);
        }
        mediaFragment = MediaPresenter.getInstance();
        fragmentTransaction = (fragmentManager = getSupportFragmentManager()).beginTransaction();
        // -1 is passed as the selected document id while the media fragment is taken down.
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectMedia(-1L);
        fragmentTransaction.remove(mediaFragment);
        fragmentTransaction.commitAllowingStateLoss();
        // The field is nulled after the transaction. onTimedEvent reads null as no media
        // fragment shown.
        mediaFragment = null;
    }


    @Override
    public void onDone() {
        // The permission result comes back with request code 102.
        checkCameraPermission(102);
    }


    @Override
    public void onMapEvent(String peerId, int state, Map<String, Object> map) {
        mediaAttributes = map;
        mediaPeerId = peerId;
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).setExtras(map);
        // The drawable is read once and kept for later calls. The cast throws if the image view
        // does not hold a GifDrawable.
        if (audioGif == null) {
            audioGif = (GifDrawable) binding.audioGifImage.getDrawable();
        }
        if (state == 0) {
            onVideoStreamStopped(peerId, map);
        } else if (state == 1) {
            if (whiteboardFragment != null) {
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
            }
            // The containsKey check runs first, so a missing "video" key counts as no video. A key
            // present with a null value would still fail to unbox.
            if (TKRoomManager.getInstance().getMySelf().role == 0 && map.containsKey("video")
                    && (Boolean) map.get("video")) {
                binding.mediaToolsLayout.setVisibility(View.GONE);
            }
            drawToolbar.reset();
            mediaFinished = false;
            if (map.containsKey("video") && (Boolean) map.get("video")) {
                mediaType = "mp4";
                // On non-pad screens the player keeps its left margin, loses its top and right
                // margins, and gets a 100 dp bottom margin.
                if (!DialogUtils.isLargeScreen(this)) {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) binding.warmVideoLayout.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, 0, 0, DensityUtils.dpToPx(this, 100.0F));
                    binding.warmVideoLayout.setLayoutParams(layoutParams);
                }
            } else {
                mediaType = "mp3";
            }
            CourseDialogFragment.getInstance().getOrCreateAdapter(this)
                    .selectMedia(Long.parseLong(map.get("fileid").toString()));
            if (RoomState.mediaInWhiteboard) {
                releaseResources();
                WhiteBoradConfig.getsInstance().hideWalkView(true);
                showShareScreen(peerId, map);
                binding.pagesLayout.setVisibility(View.GONE);
                if (TKRoomManager.getInstance().getMySelf().role == 2) {
                    binding.sideToolsLayout.setVisibility(View.GONE);
                }
            } else {
                PadClassroomHolder holder = binding;
                if (holder != null && holder.audioGifImage != null) {
                    holder.audioGifImage.setImageDrawable(audioGif);
                    binding.audioGifImage.setVisibility(View.VISIBLE);
                }
                binding.audioControlLayout.setVisibility(View.VISIBLE);
                // In group mode, roles other than 0 get no close or play control. INVISIBLE keeps
                // the space they take up in the layout.
                if (TKRoomManager.getInstance().getMySelf().role != 0 && RoomState.isGroupRoom) {
                    binding.closeMp3Image.setVisibility(View.INVISIBLE);
                    binding.playPauseImage.setVisibility(View.INVISIBLE);
                } else {
                    binding.closeMp3Image.setVisibility(View.VISIBLE);
                    binding.playPauseImage.setVisibility(View.VISIBLE);
                }
                // When the map marks the media as paused, the animation is started and then
                // stopped at once.
                audioGif.start();
                if (map.containsKey("pause") && (Boolean) map.get("pause")) {
                    audioGif.stop();
                }
                // Volume goes back to 0.5 on every new media share. The seek bar shows it as 50 on
                // a 0–100 scale.
                mediaVolume = 0.5;
                binding.mediaVoiceSeekBar.setProgress((int) (0.5 * 100.0));
                // "duration" must be stored as an Integer. A missing key fails on unboxing.
                int duration = (Integer) map.get("duration");
                // The "mm:ss " pattern shows only the minutes and seconds of the duration, read as
                // milliseconds in the default time zone. Hours are dropped, so 3725000 ms shows as
                // "02:05 ". The trailing space in the pattern ends up in the text.
                String durationText = new SimpleDateFormat("mm:ss ").format(new Date(duration));
                binding.mediaTimeText.setText("00:00/" + durationText);
                TextView view = binding.mediaNameText;
                if (view != null) {
                    view.setText((String) map.get("filename"));
                }
            }
        }
    }


    @Override
    public void onHide() {
        binding.popupToggle.setChecked(false);
        // Re-enabling the toggle waits 100 ms, so it stays disabled for that span after the popup
        // closes.
        binding.popupToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                OneToManyActivity.this.binding.popupToggle.setEnabled(true);
            }
        }, 100L);
    }


    @Override
    public void onStatusEvent(String screenId, int state) {
        if (state == 0) {
            removeScreenFragment();
            TKRoomManager.getInstance().unPlayScreen(screenId);
            binding.shareScreenLayout.setVisibility(View.GONE);
        } else if (state == 1) {
            binding.fullscreenVideoLayout.findViewById(R.id.fullscreen_sf_video).setVisibility(View.GONE);
            screenFragment = ScreenPresenter.getInstance();
            fragmentTransaction = (fragmentManager = getSupportFragmentManager()).beginTransaction();
            if (whiteboardFragment != null) {
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
            }
            // 先释放掉其它的资源
            releaseResources();
            // 恢复默认画笔
            drawToolbar.reset();
            screenFragment.openScreen(screenId);
            if (!screenFragment.isAdded()) {
                binding.shareScreenLayout.setVisibility(View.VISIBLE);
                fragmentTransaction.replace(R.id.fl_share_screen, screenFragment);
                fragmentTransaction.commitAllowingStateLoss();
                setVideoVisibility(View.GONE);
            }
        }
    }


    /**
     * This returns the cell to its empty look: placeholder background and overlay icons shown,
     * video surface and draw and speak icons hidden.
     */
    public void resetVideoItem(VideoItem item) {
        item.hasVideo = false;
        item.peerId = "";
        item.publishState = -1;
        item.isDragged = false;
        item.hasVideo = false;
        item.isSplitScreen = false;
        item.isOnStage = false;
        item.isAudioStream = false;
        item.isAudioPending = false;
        item.defaultBgImage.setVisibility(View.VISIBLE);
        item.videoSurfaceLayout.setVisibility(View.GONE);
        item.nameText.setVisibility(View.VISIBLE);
        item.micImage.setVisibility(View.VISIBLE);
        item.cupImage.setVisibility(View.VISIBLE);
        item.handImage.setVisibility(View.VISIBLE);
        item.drawStateImage.setVisibility(View.GONE);
        item.speakImage.setVisibility(View.GONE);
    }


    @Override
    public void onTimedEvent(String peerId, long position, boolean paused, Map<String, Object> map) {
        if (map.containsKey("video") && (Boolean) map.get("video")) {
            // A null mediaFragment means no media fragment is shown. removeMediaFragment nulls the
            // field for this reason. In that case only the selection and the finished flag are
            // synced.
            if (mediaFragment == null) {
                if (whiteboardFragment != null) {
                    WhiteBoradConfig.getsInstance().closeNewPptVideo();
                }
                mediaFinished = false;
                CourseDialogFragment.getInstance().getOrCreateAdapter(this)
                        .selectMedia(Long.parseLong(map.get("fileid").toString()));
            } else if (TKRoomManager.getInstance().getMySelf().role != 0
                    && (RoomState.isGroupRoom || TKRoomManager.getInstance().getMySelf().role != 2)) {
                mediaFragment.updateMediaState(paused, position);
            } else {
                mediaFragment.setMediaInfo(map, position, paused);
            }
        } else {
            if (binding.mediaSeekBar != null) {
                // Position is cast to double before dividing, so the share is not cut to 0 by
                // integer division. For example, 30000 ms of a 120000 ms duration gives 0.25,
                // which becomes 25. A zero duration gives NaN when position is 0, and NaN becomes
                // 0 in the int cast. A zero duration with any later position gives Infinity, which
                // becomes Integer.MAX_VALUE.
                int progress = (int) ((double) position / ((Integer) map.get("duration")).intValue() * 100.0);
                binding.mediaSeekBar.setProgress(progress);
            }
            ImageView view = binding.playPauseImage;
            if (view != null) {
                if (!paused) {
                    view.setImageResource(R.drawable.tk_play);
                    // audioGif is set only in onMapEvent, so this branch relies on
                    // that call having run first.
                    audioGif.start();
                } else {
                    view.setImageResource(R.drawable.tk_pause);
                    audioGif.stop();
                }
            }
            if (binding.mediaTimeText != null) {
                SimpleDateFormat format = new SimpleDateFormat("mm:ss ");
                Date date = new Date(position);
                Date durationDate = new Date(((Integer) map.get("duration")).intValue());
                String positionText = format.format(date);
                String durationText = format.format(durationDate);
                // Both halves keep the pattern's trailing space, so the text looks like "00:30
                // /02:05 ". The start text set in onMapEvent is "00:00/02:05 ", with
                // no space before the slash.
                binding.mediaTimeText.setText(positionText + "/" + durationText);
            }
            TextView nameView = binding.mediaNameText;
            if (nameView != null) {
                nameView.setText((String) map.get("filename"));
            }
        }
    }


    @Override
    public void onDeviceEvent(String peerId, int publishState) {
        refreshSeats();
        // A publishing role 2 user clears its own "raisehand" property for everyone. This happens
        // even when the user lookup below fails.
        if (TKRoomManager.getInstance().getMySelf().role == 2
                && peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && publishState > 0) {
            TKRoomManager.getInstance()
                    .changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__all", "raisehand",
                            Boolean.FALSE);
        }
        // For an unknown user, the video cells, member list and popup are left as they are.
        if (TKRoomManager.getInstance().getUser(peerId) == null) {
            return;
        }
        if (publishState > 0) {
            playUserAudio(peerId);
        } else {
            onUserUnpublished(peerId);
            // The single-room unpublish handler runs only when the local role 0 user stopped its
            // own stream.
            if (!RoomState.isGroupRoom && TKRoomManager.getInstance().getMySelf().role == 0
                    && TKRoomManager.getInstance().getUser(peerId).role == 0
                    && TKRoomManager.getInstance().getMySelf().peerId.equals(peerId)) {
                removeMyVideo();
            }
        }
        updateUserState(TKRoomManager.getInstance().getUser(peerId));
        chatPopupManager.refreshList();
        // Any open popup window is closed after a publish change.
        PopupWindow window = firstPopup;
        if (window != null) {
            window.dismiss();
        }
    }


    @Override
    public void onUserStateChanged(RoomUser user, boolean inList) {
        int role;
        // In a big room, joins by roles 2, 4 and 27 are not announced to a local user of role 2 or
        // 4. Outside a big room, or for a role 4 user, only roles other than 27 and 4 are
        // announced. In both cases role 1 is silent while the assistant-hidden flag is set.
        if (AudioVolumeManager.getInstance().isHidden() && (role = user.role) != 4) {
            if ((role != 2 && role != 4 && role != 27 || TKRoomManager.getInstance().getMySelf().role != 2
                    && TKRoomManager.getInstance().getMySelf().role != 4)
                    && (!FeatureFlags.isAssistantHidden() || user.role != 1)) {
                showSystemMessage(user.nickName + " (" + (String) roleNames.get(String.valueOf(user.role)) + ") "
                        + getResources().getString(R.string.join));
            }
        } else {
            int userRole = user.role;
            if (userRole != 27 && userRole != 4 && (!FeatureFlags.isAssistantHidden() || user.role != 1)) {
                showSystemMessage(user.nickName + " (" + (String) roleNames.get(String.valueOf(user.role)) + ") "
                        + getResources().getString(R.string.join));
            }
        }
        VersionJudgeUtil.mapDataChangeAdd(user);
        updateUserState(user);
        chatPopupManager.refreshList();
        chatPopupManager.refreshPage(0);
        // The global chat-disabled flag is read before the property change below.
        boolean allChatDisabled = StringListStore.allChatDisabled;
        // A stored "disablechatkey" is pushed as the new role 2 user's "disablechat" property.
        // Nothing is pushed when no value is stored.
        if (user.role == 2 && ChatPrefs.hasKey(this, "disablechatkey")) {
            boolean disableChat = ChatPrefs.getBooleanPref(this, "disablechatkey", false);
            TKRoomManager.getInstance()
                    .changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, user.peerId, "disablechat",
                            Boolean.valueOf(disableChat));
        }
        int userRole = user.role;
        // The no-teacher cover is hidden when a role 0 user joins while publishing or while the
        // room is in group mode.
        if (userRole == 0 && user.publishState > 0
                || userRole == 0 && (RoomState.isGroupRoom || user.publishState > 0 && FeatureFlags.isPublishHideCover())) {
            binding.noTeacherLayout.setVisibility(View.GONE);
        }
        // The property is set only on the local copy, for a role 2 user who joined live rather
        // than from the existing list.
        if (user.role == 2 && TKRoomManager.getInstance().getMySelf().role == 0 && allChatDisabled && !inList) {
            user.properties.put("disablechat", "true");
        }
    }


    /** A chat message from user reached the room's chat list. */
    @Override
    public void onUserJoined(RoomUser user) {
        chatAdapter.notifyDataSetChanged();
    }


    @Override
    public void onUserLeft(RoomUser user) {
        boolean bigRoom = AudioVolumeManager.getInstance().isHidden();
        int teacherValue = 1;
        int role;
        // This uses the same announcement rules as onUserStateChanged, with the leave string.
        if (bigRoom && (role = user.role) != 4) {
            if ((role != 2 && role != 4 && role != 27 || TKRoomManager.getInstance().getMySelf().role != 2
                    && TKRoomManager.getInstance().getMySelf().role != 4)
                    && (!FeatureFlags.isAssistantHidden() || user.role != 1)) {
                showSystemMessage(user.nickName + " (" + (String) roleNames.get(String.valueOf(user.role)) + ") "
                        + getResources().getString(R.string.leave));
            }
        } else {
            int userRole = user.role;
            if (userRole != 27 && userRole != 4 && (!FeatureFlags.isAssistantHidden() || user.role != 1)) {
                showSystemMessage(user.nickName + " (" + (String) roleNames.get(String.valueOf(user.role)) + ") "
                        + getResources().getString(R.string.leave));
            }
        }
        VersionJudgeUtil.mapDataChangeDel(user);
        movedVideoMap.remove(user.peerId);
        chatPopupManager.refreshList();
        chatPopupManager.refreshPage(0);
        // Layouts 0, 1, 5 and 6 use the first raise-hand indicator pair. All other layouts use the
        // "2" pair.
        if (TKRoomManager.getInstance().getMySelf().role == 0 && !RaiseHandSorter.getRaisedHandUsers().isEmpty()
                && RaiseHandSorter.getRaisedHandUsers().size() != 0 && !chatPopupManager.isPopupShowing()) {
            int layoutType = layoutState;
            if (layoutType != 0 && layoutType != 1 && layoutType != 5 && layoutType != 6) {
                BaseClassroomHolder holder = binding;
                LayoutHelper.updateUserCountView(true, holder.raiseHandLayout2, holder.raiseHandText2);
            } else {
                BaseClassroomHolder holder = binding;
                LayoutHelper.updateUserCountView(true, holder.raiseHandLayout, holder.raiseHandText);
            }
        } else {
            int layoutType = layoutState;
            if (layoutType != 0 && layoutType != 1 && layoutType != 5 && layoutType != 6) {
                BaseClassroomHolder holder = binding;
                LayoutHelper.updateUserCountView(false, holder.raiseHandLayout2, holder.raiseHandText2);
            } else {
                BaseClassroomHolder holder = binding;
                LayoutHelper.updateUserCountView(false, holder.raiseHandLayout, holder.raiseHandText);
            }
            // With no raised hands left to show, the raise-hand popup and button are hidden as
            // well.
            RaiseHandPopup.getInstance().dismiss();
            setRaiseHandVisible(false);
        }
        if (TKRoomManager.getInstance().getMySelf().role != 0 && isSharing && user.role == 0
                && FeatureFlags.isFullScreenVideoEnabled() && RoomState.isGroupRoom) {
            RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, false);
        }
        int index = 0;
        while (index < videoItems.size()) {
            if (!videoItems.get(index).peerId.equals(user.peerId)) {
                index++;
                continue;
            }
            // isDragged is read here because resetVideoItem below clears it. The value still
            // decides the extra removal and the rearrangement afterwards.
            boolean wasDragged = videoItems.get(index).isDragged;
            videoItems.get(index).parentLayout.removeView(videoItems.get(index).surfaceView);
            VideoViewFactory.getInstance().releaseRenderer(videoItems.get(index).surfaceView);
            // With paging on, in layouts 0, 1, 5 and 6, a user who is not role 0 is taken out
            // through the pager. The root view is also removed from studentsLayout when the item was
            // split or dragged. Every other case removes the root view from studentsLayout directly.
            if (VideoPagerManager.getInstance().isEnabled() && user.role != 0) {
                int layoutType = layoutState;
                if (layoutType == 1 || layoutType == 0 || layoutType == 5 || layoutType == 6) {
                    VideoPagerManager.getInstance().removeVideo(videoItems.get(index));
                    if (videoItems.get(index).isSplitScreen || wasDragged) {
                        binding.studentsLayout.removeView(videoItems.get(index).rootView);
                    }
                } else {
                    binding.studentsLayout.removeView(videoItems.get(index).rootView);
                }
            } else {
                binding.studentsLayout.removeView(videoItems.get(index).rootView);
            }
            removeVideoStream(videoItems.get(index));
            resetVideoItem(videoItems.get(index));
            // The surface was released above, so the reference is dropped.
            videoItems.get(index).surfaceView = null;
            int isTeacher = user.role != 0 ? 0 : teacherValue;
            videoItems.remove(index);
            // The check groups as (non-role-0 user in layout 5) or (layout 6). The pager refreshes
            // only when it is full and exactly six stream items are attached.
            if ((isTeacher == 0 && layoutState == 5 || layoutState == 6)
                    && VideoPagerManager.getInstance().canUseVideo() && attachedStreamItems.size() == 6) {
                VideoPagerManager.getInstance().moveVideosTo(binding.videoLayout);
            }
            // A dragged item leaves a gap, so the remaining items are rearranged in
            // secondaryVideoLayout.
            if (wasDragged) {
                VideoLayoutSync.getInstance().syncPositions(videoItems, false, binding.secondaryVideoLayout);
            }
            // Only the first item with this peer id is removed.
            break;
        }
        // The user count and layouts are refreshed even when no item matched the peer.
        RoomState.getInstance().refreshOnStageUsers();
        layoutVideos();
        refreshUsers();
    }


    // 向大教室发送消息
    public void sendBigRoomMessage(int msgType, String serial, boolean appoint) {
        String url = Config.REQUEST_HEADERS + RoomInfo.host + ":443/ClientAPI/sendBigClassroomMsg";
        RequestParams params = new RequestParams();
        try {
            params.put("msgType", msgType);
            // When appoint is set, the room serial and the main serial go as a list, and the
            // serial argument is not sent.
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
            public void failure(int statusCode, Throwable throwable, JSONObject response) {
                // Any failed request shows a plain "failure" toast.
                ToastUtil.show(OneToManyActivity.this, "failure", Toast.LENGTH_SHORT);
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

    private CountdownPopup boardHelper;

    private GuideChatPopup chatPanel;

    private ShareMediaController drawController;


    private float startX;

    private float startY;


    private static final int REQUEST_CAMERA_PERMISSION = 102;

    private static final int REQUEST_ALBUM_PERMISSION = 101;

    private String pendingText = "";

    private String handUpText = "";


    @Override
    @SuppressLint("ResourceAsColor")
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> properties, String sourceUserId) {
        // Back-to-background or back-to-foreground notices are shown only while reconnecting and
        // only when the local user is not role 2.
        if (properties.containsKey("isInBackGround") && isReconnecting
                && TKRoomManager.getInstance().getMySelf().role != 2) {
            String msg = getString(DialogUtils.toBoolean(properties.get("isInBackGround")) ? R.string.back_msg : R.string.re_back_msg);
            msg = String.valueOf(user.properties.get("devicetype")) + msg;
            if (AudioVolumeManager.getInstance().isHidden()) {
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

        refreshSeats();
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
                removeUserVideo(user.peerId);
            } else if (user.getPublishState() == 1) {
                playUserAudio(user.peerId);
            } else if (user.getPublishState() == 2) {
                // In states 2 and 3, role 0 users and the local user are always refreshed. Others
                // are refreshed only while isMuted is false.
                if (user.role == 0 || user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    playUserVideo(user.peerId);
                } else {
                    if (!isMuted) {
                        playUserVideo(user.peerId);
                    }
                }
            } else if (user.getPublishState() == 3) {
                if (user.role == 0 || user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    playUserVideo(user.peerId);
                } else {
                    if (!isMuted) {
                        playUserVideo(user.peerId);
                    }
                }
            } else if (user.getPublishState() == 4) {
                playUserVideo(user.peerId);
            }
        }

        if (RoomState.isClassBegin) {
            // Only the first role 0 user in the room list is updated. The target is
            // mediaShareFragment, else fileShareFragment, else the full-screen layout.
            if (FeatureFlags.isVideoSyncEnabled() && RoomState.isPlayingMedia && properties.containsKey("hasvideo")) {
                boolean hasVideo = (boolean) properties.get("hasvideo");
                for (int i = 0; i < RoomState.userList.size(); i++) {
                    if (RoomState.userList.get(i).role == 0) {
                        if (mediaShareFragment != null) {
                            mediaShareFragment.setVideoVisible(RoomState.userList.get(i).peerId, hasVideo);
                        } else if (fileShareFragment != null) {
                            fileShareFragment.setVideoVisible(RoomState.userList.get(i).peerId, hasVideo);
                        } else {
                            RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, RoomState.userList.get(i), hasVideo);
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
                    // roomLayoutMode 0, 1, 5 and 6 use the main count badge. Every other value uses
                    // the alt badge.
                    if (roomLayoutMode == 0 || roomLayoutMode == 1 || roomLayoutMode == 5 || roomLayoutMode == 6) {
                        LayoutHelper.updateUserCountView(true, binding.raiseHandLayout, binding.raiseHandText);
                    } else {
                        LayoutHelper.updateUserCountView(true, binding.raiseHandLayout2, binding.raiseHandText2);
                    }
                    updateHandIndex(true);
                } else {
                    // A lowered hand keeps the badge lit while any other hand is still raised.
                    // Only when none remain is the badge cleared and the popup closed.
                    if (!RaiseHandSorter.getRaisedHandUsers().isEmpty()) {
                        if (roomLayoutMode == 0 || roomLayoutMode == 1 || roomLayoutMode == 5 || roomLayoutMode == 6) {
                            LayoutHelper.updateUserCountView(true, binding.raiseHandLayout, binding.raiseHandText);
                        } else {
                            LayoutHelper.updateUserCountView(true, binding.raiseHandLayout2, binding.raiseHandText2);
                        }
                    } else {
                        if (roomLayoutMode == 0 || roomLayoutMode == 1 || roomLayoutMode == 5 || roomLayoutMode == 6) {
                            LayoutHelper.updateUserCountView(false, binding.raiseHandLayout, binding.raiseHandText);
                        } else {
                            LayoutHelper.updateUserCountView(false, binding.raiseHandLayout2, binding.raiseHandText2);
                        }
                        RaiseHandPopup.getInstance().dismiss();
                        updateHandIndex(false);
                    }
                }
            } else if (!RaiseHandSorter.getRaisedHandUsers().isEmpty() && !chatPopupManager.isPopupShowing()) {
                if (roomLayoutMode == 0 || roomLayoutMode == 1 || roomLayoutMode == 5 || roomLayoutMode == 6) {
                    LayoutHelper.updateUserCountView(true, binding.raiseHandLayout, binding.raiseHandText);
                } else {
                    LayoutHelper.updateUserCountView(true, binding.raiseHandLayout2, binding.raiseHandText2);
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
                        if (trophyTipPopup == null) {
                            trophyTipPopup = new TextTipPopup(this);
                        }
                        trophyTipPopup.setBackgroundImage(getResources().getDrawable(R.drawable.tk_del_trophy));
                        trophyTipPopup.showBelow(imageView);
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
                        RoomSettings.getInstance().addUser(user);
                    }
                    drawToolbar.setDrawEnabled(true);
                    drawToolbar.setAnchorLeft(binding.toolsLayout.getLeft());
                    bottomBar2.setMode(1);
                } else {
                    PhotoControlPopup.getInstance().dismiss();
                    drawToolbar.setDrawEnabled(false);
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
                    bottomBar2.setMode(0);
                } else {
                    bottomBar2.setMode(!RoomFlags.roomFlag ? 1 : 0);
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
                    // Uploading is never offered to role 4 or while roomLayoutMode is 3. Revoking
                    // always hides it.
                    if (TKRoomManager.getInstance().getMySelf().role != 4 && roomLayoutMode != 3) {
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
            if (!RoomState.isClassBegin && user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)
                    && user.role == 2) {
                loadRoomFiles();
            }
        }
        chatPopupManager.refreshList();
        setVideoClickListeners();
    }


    @Override
    public void onMediaEvent(String peerId, int subType) {

        refreshSeats();
        RoomUser user = TKRoomManager.getInstance().getUser(peerId);
        if (user == null) {
            return;
        }
        // A positive subType shows or refreshes the video. Otherwise the video is removed, but
        // only while isMuted is false.
        if (subType > 0) {
            playUserVideo(peerId);
        } else {
            if (!isMuted) {
                removeUserVideo(peerId);
            }
        }

        updateUserState(TKRoomManager.getInstance().getUser(peerId));
        chatPopupManager.refreshList();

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
                com.classkit.util.CameraHelper.openSettings(this);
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

        int checkResult = com.classkit.util.CameraHelper.getState(this);
        // Camera state 2 only shows the hint. State 0 asks for the camera permission. Any other
        // state asks for storage with the album request code.
        if (checkResult == 2) {
            com.classkit.util.CameraHelper.openSettings(this);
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
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectMedia(-1L);

        TKRoomManager.getInstance().unPlayMedia(peerId);

        if (mediaInfo.containsKey("video")) {
            // && binds tighter than ||, so this reads as (not role 4, class started and allowed to
            // draw) or (role 0 and class started).
            if (TKRoomManager.getInstance().getMySelf().role != 4 && RoomState.isClassBegin && TKRoomManager.getInstance().getMySelf().properties.containsKey("candraw") && DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))
                    || TKRoomManager.getInstance().getMySelf().role == 0 && RoomState.isClassBegin) {
                binding.rouletteTipsText.setVisibility(View.VISIBLE);
            }

            if (TKRoomManager.getInstance().getMySelf().role == 2 && FeatureFlags.isUploadEnabled()) {
                binding.choosePhotoCheck.setVisibility(View.VISIBLE);
            }

            binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);

            binding.messageLayout.setVisibility(View.VISIBLE);

            // A video stream ending restores the default layout if sharing was on and stops
            // document sharing. An audio stream ending resets the seek bar and hides the disk
            // views.
            if ((boolean) mediaInfo.get("video")) {
                if (isSharing) {
                    RoomState.isPlayingMedia = false;
                    restoreDefaultLayout();
                }
                removeMediaFragment();

                if (!DialogUtils.isLargeScreen(this)) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.controlLayout.getLayoutParams();
                    params.setMargins(params.leftMargin, 0, 0,
                            DensityUtils.dpToPx(this, 0.0F));
                    binding.controlLayout.setLayoutParams(params);
                }

                if (binding != null && binding.diskImage != null) {
                    binding.diskImage.clearAnimation();
                    if (mediaGif != null) {
                        mediaGif.stop();
                    }
                    binding.diskImage.setVisibility(View.GONE);
                }
            } else {
                if (binding != null) {
                    binding.audioSeekLayout.setVisibility(View.INVISIBLE);
                    binding.playDiskLayout.setVisibility(View.INVISIBLE);
                    binding.mediaSeekBar.setProgress(0);
                    binding.diskImage.clearAnimation();
                }
                if (mediaGif != null) {
                    mediaGif.stop();
                }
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
        drawToolbar.init();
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

    private boolean whiteboardHeightChanged;

    private int lastWhiteboardHeight;

    private boolean pageSwitcherSized;

    private float heightRatio;

    private float widthRatio;

    private PageFlipController pageSwitcher;

    private View selectedView;


    /**
     * Items with slotType 0 look up their user at click time, from the holder list at the same
     * index. Other items use a position-based listener.
     */
    public void setVideoClickListeners() {
        for (int i = 0; i < videoItems.size(); i++) {
            View view = videoItems.get(i).view;
            if (videoItems.get(i).role == 0) {
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OneToManyActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OneToManyActivity.refreshUser(OneToManyActivity.this,
                                        TKRoomManager.getInstance().getUser(
                                                ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this)
                                                        .get(index)).peerId),
                                        index);
                            }
                        });
                    }
                });
            } else {
                view.setOnClickListener(new PositionClickListener(this, i, view));
            }
        }
    }


    /**
     * This only acts when layoutMode is neither 2 nor 3. It sizes the whiteboard, video list,
     * cover and floating bars, and records the whiteboard height. resizeFloatingViews allows
     * floating items and bars to move when that height changes.
     */
    public void setWhiteboardLayout(boolean resizeFloatingViews, boolean topVideoMode, boolean fullWhiteboardMode) {
        int mode = layoutMode;
        if (3 != mode && 2 != mode) {
            if (!isSharing) {
                binding.videoListContainer.setVisibility(View.VISIBLE);
                binding.videoListLayout.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams videoContainerParams =
                    (RelativeLayout.LayoutParams) binding.videoListContainer.getLayoutParams();
            RelativeLayout.LayoutParams videoListParams =
                    (RelativeLayout.LayoutParams) binding.videoListLayout.getLayoutParams();
            RelativeLayout.LayoutParams contentParams =
                    (RelativeLayout.LayoutParams) binding.whiteboardContentLayout.getLayoutParams();
            int titleBarHeight = binding.titleBarLayout.getLayoutParams().height;
            final RelativeLayout.LayoutParams wbParams =
                    (RelativeLayout.LayoutParams) binding.whiteboardLayout.getLayoutParams();
            // The height below the toolbar, minus six gaps, is split into 5.5 rows plus one gap.
            // With screenHeight 1200, toolBarHeight 90 and spacing 10, (1050 / 5.5) truncates to
            // 190, plus 10 gives 200.
            int videoRowHeight = (int) ((screenHeight - topMargin - scaleValue * 6) / 5.5) + scaleValue;
            wbParams.setMargins(scaleValue, scaleValue, scaleValue, scaleValue);
            // This uses the same formula and value as videoRowHeight; only the whiteboard height
            // subtraction uses it.
            int videoRowSize = (int) ((screenHeight - topMargin - scaleValue * 6) / 5.5) + scaleValue;
            int hasVideoRow;
            // A video row counts as present by three rules. With the video pager outside top and
            // full modes, the top-video layout needs attached streams, and the other layout needs a
            // first holder whose slotType is not 0. Without the pager, either of the first two
            // holders must have a non-zero slotType. In top or full mode, any holder counts, or
            // hideEmptyVideoArea being unset alone.
            if (VideoPagerManager.getInstance().canUseVideo() && !topVideoMode && !fullWhiteboardMode
                    ? DialogUtils.isLargeScreen(this) ? attachedStreamItems.size() <= 0
                    : allVideoHolders.size() <= 0 || allVideoHolders.get(0).role == 0
                    : !topVideoMode && !fullWhiteboardMode
                    ? (allVideoHolders.size() <= 0 || allVideoHolders.get(0).role == 0)
                    && (allVideoHolders.size() <= 1 || allVideoHolders.get(1).role == 0)
                    : RoomFlags.hideEmptyVideoArea && allVideoHolders.size() <= 0) {
                hasVideoRow = 0;
            } else {
                hasVideoRow = 1;
            }
            // Only the top-video layout overrides the uniform margins set just above.
            if (DialogUtils.isLargeScreen(this)) {
                if (topVideoMode) {
                    wbParams.setMargins(scaleValue, hasVideoRow != 0 ? videoRowHeight : scaleValue, scaleValue, scaleValue);
                } else if (fullWhiteboardMode) {
                    wbParams.setMargins(scaleValue, scaleValue, scaleValue, scaleValue);
                }
            }
            // The whiteboard fills the whole screen with no margins or padding, and colour 0 makes
            // the background transparent. The video list visibility is not changed while sharing.
            if (isSharing) {
                binding.whiteboardBackground.setBackgroundColor(0);
                binding.whiteboardPaddingLayout.setPadding(0, 0, 0, 0);
                wbParams.setMargins(0, 0, 0, 0);
                contentParams.setMargins(0, 0, 0, 0);
                wbParams.width = screenWidth;
                wbParams.height = screenHeight;
                // This device reserves 96px at the bottom of the screen
                if ("MI PAD 4".equals(Build.MODEL)) {
                    wbParams.height = screenHeight - 96;
                }
            } else {
                contentParams.setMargins(scaleValue, scaleValue, scaleValue, scaleValue);
                binding.whiteboardBackground.setBackgroundResource(R.drawable.shape_wb_bg);
                binding.whiteboardPaddingLayout.setPadding(scaleValue, scaleValue, scaleValue, scaleValue);
                if (!DialogUtils.isLargeScreen(this)) {
                    // Videos are shown in a column beside the whiteboard
                    int halfHeight = (screenHeight - topMargin) / 2;
                    int videoHeight = halfHeight - scaleValue * 2;
                    // The width is 4:3 of the inner video height plus side padding. With
                    // halfHeight 555 and spacing 10, videoHeight is 535. Then 515 / 3 truncates to
                    // 171, times 4 plus 20 gives 704.
                    int videoWidth = (videoHeight - scaleValue * 2) / 3 * 4 + scaleValue * 2;
                    int index = 0;
                    // This is 1 when any floating item has slotType 0.
                    int foundSlotZero;
                    while (true) {
                        if (index >= audioViews.size()) {
                            foundSlotZero = 0;
                            break;
                        }
                        if (audioViews.get(index).role == 0) {
                            foundSlotZero = 1;
                            break;
                        }
                        index++;
                    }
                    // For role 4 the column is dropped only when hideEmptyVideoArea is set and
                    // nothing would fill it. Other roles drop it when a slotType 0 item exists and
                    // the list is empty, ignoring hideEmptyVideoArea.
                    if (TKRoomManager.getInstance().getMySelf().role == 4) {
                        wbParams.width = screenWidth - scaleValue * 4 - ((VideoPagerManager.getInstance().canUseVideo()
                                ? attachedStreamItems.size() == 0 && allVideoHolders.size() == 0 && RoomFlags.hideEmptyVideoArea
                                : allVideoHolders.size() == 0 && RoomFlags.hideEmptyVideoArea) ? 0 : videoWidth);
                    } else {
                        wbParams.width = screenWidth - scaleValue * 4
                                - (foundSlotZero != 0 && (VideoPagerManager.getInstance().canUseVideo()
                                ? attachedStreamItems.size() == 0 : allVideoHolders.size() == 0) ? 0 : videoWidth);
                    }
                    // This always uses videoWidth, even when the column was not subtracted, so it
                    // can scale left margins both into and out of the column layout. With
                    // screenWidth 2000 and videoWidth 704 it is 0.648.
                    this.widthRatio = (float) (screenWidth - videoWidth) / screenWidth;
                    wbParams.height = screenHeight - titleBarHeight - scaleValue * 2;
                    videoContainerParams.width = videoWidth;
                    videoContainerParams.height = videoHeight;
                    videoListParams.width = videoWidth;
                    videoListParams.height = videoHeight;
                    // In layoutMode 0 the column sits right of the whiteboard; otherwise it sits
                    // at the left edge.
                    videoListParams.leftMargin = layoutMode == 0 ? wbParams.width + scaleValue * 2 : 0;
                    videoContainerParams.leftMargin = layoutMode == 0 ? wbParams.width + scaleValue * 2 : 0;
                    videoContainerParams.bottomMargin = scaleValue;
                    videoListParams.bottomMargin = scaleValue;
                } else {
                    // Videos are shown in a row above the whiteboard
                    if (topVideoMode) {
                        contentParams.setMargins(scaleValue, hasVideoRow != 0 ? videoRowHeight : scaleValue, scaleValue, scaleValue);
                        wbParams.width = screenWidth - scaleValue * 2;
                    } else if (fullWhiteboardMode) {
                        contentParams.setMargins(scaleValue, scaleValue, scaleValue, scaleValue);
                        wbParams.width = screenWidth - scaleValue * 2;
                    } else {
                        // The whiteboard takes three quarters of the inner width minus two gaps.
                        // With screenWidth 2000 and spacing 10 this is 1485 - 20 = 1465.
                        wbParams.width = (screenWidth - scaleValue * 2) * 3 / 4 - scaleValue * 2;
                    }
                    int videoAreaHeight;
                    if (hasVideoRow != 0) {
                        // Each tile is a quarter of the row width, scaled by videoRatioHeight /
                        // videoRatioWidth. With 1465, spacing 10 and a 4:3 ratio, (371 - 20) * 3 /
                        // 4 = 263, plus 20 gives 283.
                        videoAreaHeight = ((wbParams.width + scaleValue * 2) / 4 - scaleValue * 2)
                                * assistantRoleValue / teacherRoleValue + scaleValue * 2;
                    } else {
                        videoAreaHeight = 0;
                    }
                    int wbHeight;
                    int ratioBase;
                    if (!topVideoMode && !fullWhiteboardMode) {
                        wbHeight = screenHeight - titleBarHeight - videoAreaHeight;
                        // This uses the same row height as videoAreaHeight, but it is kept even
                        // when no row is shown.
                        ratioBase = screenHeight - (((wbParams.width + scaleValue * 2) / 4 - scaleValue * 2)
                                * assistantRoleValue / teacherRoleValue + scaleValue * 2);
                    } else {
                        wbHeight = screenHeight - titleBarHeight
                                - (RoomFlags.hideEmptyVideoArea && hasVideoRow == 0 ? 0 : videoRowSize);
                        ratioBase = screenHeight - (int) ((screenHeight - topMargin - scaleValue * 6) / 5.5) - scaleValue * 2;
                    }
                    wbParams.height = wbHeight - scaleValue * 4;
                    // This is the share of usable height left once a video row is shown. ratioBase
                    // always includes the row, even when none is shown, so the ratio is the same
                    // in both directions.
                    this.heightRatio = (float) (ratioBase - titleBarHeight - scaleValue * 5)
                            / (screenHeight - titleBarHeight - scaleValue * 5);
                    // This device reserves 96px at the bottom of the screen
                    if ("MI PAD 4".equals(Build.MODEL)) {
                        int padWbHeight;
                        int padRatioBase;
                        if (!topVideoMode && !fullWhiteboardMode) {
                            padWbHeight = screenHeight - titleBarHeight - videoAreaHeight - 96;
                            padRatioBase = screenHeight - (((wbParams.width + scaleValue * 2) / 4 - scaleValue * 2)
                                    * assistantRoleValue / teacherRoleValue + scaleValue * 2) - 96;
                        } else {
                            padWbHeight = screenHeight - titleBarHeight - (hasVideoRow == 0 ? 0 : videoRowSize) - 96;
                            padRatioBase = screenHeight - (int) ((screenHeight - topMargin - scaleValue * 6) / 5.5)
                                    - scaleValue * 2 - 96;
                        }
                        wbParams.height = padWbHeight - scaleValue * 4;
                        this.heightRatio = (float) (padRatioBase - titleBarHeight - scaleValue * 5)
                                / (screenHeight - titleBarHeight - scaleValue * 5 - 96);
                    }
                    if (!topVideoMode && !fullWhiteboardMode) {
                        videoContainerParams.width = wbParams.width + scaleValue * 2;
                        videoContainerParams.leftMargin = layoutMode == 0 ? 0 : screenWidth / 4;
                        videoContainerParams.height = videoAreaHeight + scaleValue;
                        videoListParams.width = wbParams.width;
                        videoListParams.height = videoAreaHeight + scaleValue;
                        videoListParams.leftMargin = layoutMode == 0 ? 0 : screenWidth / 4;
                    } else {
                        // This is one tile's width at row height. The list starts to the right of
                        // it, leaving that space at the left.
                        int rowVideoWidth = ((int) ((screenHeight - topMargin - scaleValue * 6) / 5.5) + scaleValue)
                                * teacherRoleValue / assistantRoleValue;
                        videoContainerParams.width = screenWidth - rowVideoWidth - scaleValue * 2;
                        videoContainerParams.height = videoRowHeight + scaleValue;
                        videoListParams.height = videoRowHeight + scaleValue;
                        videoListParams.width = screenWidth - rowVideoWidth - scaleValue * 2;
                        videoContainerParams.leftMargin = scaleValue * 2 + rowVideoWidth;
                        videoListParams.leftMargin = rowVideoWidth + scaleValue * 2;
                    }
                }
            }
            binding.videoListContainer.setLayoutParams(videoContainerParams);
            binding.videoListLayout.setLayoutParams(videoListParams);
            LayoutHelper.setBaseSize(wbParams.width);
            // This compares with the height from the previous call. On the first call the stored
            // height is 0, so any non-zero height counts as a change.
            boolean heightChanged;
            if (lastWhiteboardHeight != wbParams.height) {
                heightChanged = true;
            } else {
                heightChanged = false;
            }
            whiteboardHeightChanged = heightChanged;
            // Floating items keep their place relative to the whiteboard height. With old 800 and
            // new 600, scale is 1.333. With no holders, topMargin 400 becomes 300. With holders
            // the margin is multiplied by scale instead. In layoutMode 5 the video row height is
            // also removed or added.
            if (resizeFloatingViews && heightChanged) {
                ArrayList<VideoItem> list = audioViews;
                if (list != null && list.size() > 0) {
                    // Keep the videos on the whiteboard at the same relative height
                    for (VideoItem item : audioViews) {
                        RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) item.view.getLayoutParams();
                        int oldHeight = lastWhiteboardHeight;
                        int newHeight = wbParams.height;
                        if (oldHeight != newHeight) {
                            float scale = (float) oldHeight / newHeight;
                            if (allVideoHolders.size() == 0) {
                                if (layoutMode == 5) {
                                    itemParams.topMargin = (int) ((itemParams.topMargin - videoRowHeight + scaleValue) / scale);
                                } else {
                                    itemParams.topMargin = (int) (itemParams.topMargin / scale);
                                }
                            } else if (layoutMode == 5) {
                                itemParams.topMargin = (int) (itemParams.topMargin * scale) + videoRowHeight;
                            } else {
                                itemParams.topMargin = (int) (itemParams.topMargin * scale);
                            }
                            item.view.setLayoutParams(itemParams);
                        }
                    }
                }
            }
            // This must stay after the rescale loop, which reads the previous height.
            lastWhiteboardHeight = wbParams.height;
            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) binding.whiteboardCover.getLayoutParams();
            coverParams.width = wbParams.width;
            coverParams.height = wbParams.height;
            binding.whiteboardCover.setLayoutParams(coverParams);
            binding.whiteboardLayout.setLayoutParams(wbParams);
            binding.whiteboardBackground.setLayoutParams(wbParams);
            contentParams.width = wbParams.width;
            contentParams.height = wbParams.height;
            binding.whiteboardContentLayout.setLayoutParams(contentParams);
            ShareMediaController toolbarController = drawToolbar;
            if (toolbarController != null) {
                toolbarController.resize(wbParams.width, wbParams.height);
                // This is posted so the toolbar has been measured before its size is stored as
                // offsets.
                binding.toolsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        offsetX = binding.toolsLayout.getMeasuredWidth();
                        offsetY = binding.toolsLayout.getMeasuredHeight();
                    }
                });
            }
            PageFlipController flipController = pageSwitcher;
            // The page switcher is sized and attached once; later calls do not resize it.
            if (flipController != null && !pageSwitcherSized) {
                pageSwitcherSized = true;
                flipController.setContainerSize(wbParams.width, wbParams.height);
                pageSwitcher.attachTo(binding.whiteboardBackground);
            }
            // On notched screens the left bar and whiteboard shift right by the notch height.
            if (isSpecialDevice) {
                RelativeLayout.LayoutParams leftBarParams = (RelativeLayout.LayoutParams) binding.leftBar.getLayoutParams();
                leftBarParams.leftMargin = toolbarWidth;
                binding.leftBar.setLayoutParams(leftBarParams);
                RelativeLayout.LayoutParams whiteboardParams =
                        (RelativeLayout.LayoutParams) binding.whiteboardLayout.getLayoutParams();
                whiteboardParams.leftMargin = toolbarWidth + scaleValue;
                binding.whiteboardLayout.setLayoutParams(whiteboardParams);
            }
            // The window size is forwarded only after the whiteboard page has finished loading.
            if (whiteboardFragment != null && WBSession.isPageFinish) {
                WhiteBoradConfig.getsInstance().SetTransmitWindowSize(wbParams.width, wbParams.height);
            }
            if (PopupManager.getInstance().toolsPopup != null
                    && PopupManager.getInstance().toolsPopup.getPopupWindow() != null
                    && PopupManager.getInstance().toolsPopup.getPopupWindow().isShowing()
                    && whiteboardHeightChanged) {
                // Only the vertical position is set; x stays 0. The popup is closed and reopened
                // to follow the new height.
                int[] location = new int[2];
                location[1] = screenHeight - wbParams.height;
                PopupManager.getInstance().toolsPopup.getPopupWindow().dismiss();
                PopupManager.getInstance().toolsPopup.show(wbParams.width, wbParams.height, location);
            }
            if (whiteboardHeightChanged && PopupManager.getInstance().listPopup != null) {
                PopupManager.getInstance().updateListPopupHeight(wbParams.height);
            }
            if (whiteboardHeightChanged && resizeFloatingViews) {
                RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) binding.floatingMenu.getLayoutParams();
                RelativeLayout.LayoutParams flipBarParams = (RelativeLayout.LayoutParams) binding.pageFlipBar.getLayoutParams();
                // A topMargin of 0 means the bar has never been placed. The placement is posted so
                // the measured size is known. The early return skips the proportional move and
                // leaves floatingMenu untouched on this call.
                if (flipBarParams.topMargin == 0) {
                    // First placement: center the page bar at the bottom of the whiteboard
                    binding.pageFlipBar.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams params =
                                    (RelativeLayout.LayoutParams) binding.pageFlipBar.getLayoutParams();
                            params.leftMargin = (wbParams.width - binding.pageFlipBar.getMeasuredWidth()) / 2;
                            params.topMargin = wbParams.height - binding.pageFlipBar.getMeasuredHeight() - scaleValue;
                            params.rightMargin = 0;
                            params.bottomMargin = 0;
                            // These rules are removed so the absolute margins above take effect.
                            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                            binding.pageFlipBar.setLayoutParams(params);
                        }
                    });
                    return;
                }
                if (DialogUtils.isLargeScreen(this)) {
                    if (hasVideoRow != 0) {
                        // A row appearing shrinks the margin by heightRatio and lifts it two gaps;
                        // a row disappearing does the reverse. With heightRatio 0.75 and spacing
                        // 10, 400 becomes 280, and 280 goes back to 400.
                        float top = flipBarParams.topMargin;
                        flipBarParams.topMargin = (int) (top * heightRatio) - scaleValue * 2;
                        int menuTop = menuParams.topMargin;
                        // A negative menu margin is left as it is.
                        if (menuTop >= 0) {
                            menuParams.topMargin = (int) (menuTop * heightRatio) - scaleValue * 2;
                        }
                    } else {
                        float top = flipBarParams.topMargin + scaleValue * 2;
                        flipBarParams.topMargin = (int) (top / heightRatio);
                        int menuTop = menuParams.topMargin;
                        if (menuTop >= 0) {
                            menuParams.topMargin = (int) ((menuTop + scaleValue * 2) / heightRatio);
                        }
                    }
                } else if (hasVideoRow != 0) {
                    // The left margin scales by widthRatio when the column is present and divides
                    // by it otherwise. With 0.648, 1000 becomes 648 and goes back to 1000.
                    float left = flipBarParams.leftMargin;
                    flipBarParams.leftMargin = (int) (left * widthRatio);
                    int menuLeft = menuParams.leftMargin;
                    if (menuLeft >= 0) {
                        menuParams.leftMargin = (int) (menuLeft * widthRatio);
                    }
                } else {
                    float left = flipBarParams.leftMargin;
                    flipBarParams.leftMargin = (int) (left / widthRatio);
                    int menuLeft = menuParams.leftMargin;
                    if (menuLeft >= 0) {
                        menuParams.leftMargin = (int) (menuLeft / widthRatio);
                    }
                }
                binding.pageFlipBar.setLayoutParams(flipBarParams);
                binding.floatingMenu.setLayoutParams(menuParams);
            }
        }
    }

    private PageFlipController pageFlipController;


    /**
     * Sorts videoItems into three lists and then lays out the screen for the current roomLayoutMode.
     * All three lists are rebuilt from scratch on every call. Call this again after any change to
     * stage, publish or audio state.
     */
    public void layoutVideos() {
        if (roomLayoutMode == 2) {
            moveFocusedToFront();
        }
        allVideoHolders.clear();
        // The old count is taken before the clear, so updatePages below gets the number attached
        // on the previous pass, not this one.
        int size = attachedStreamItems.size();
        attachedStreamItems.clear();
        audioViews.clear();

        // This is the size of the whole list, including users who are off stage. Off-stage users
        // therefore count toward the limit of 18 and toward the video profile below.
        int placeholderVisibleCount = videoItems.size();

        for (int i = 0; i < videoItems.size(); i++) {
            if (placeholderVisibleCount > 18) {
                // 超过18人隐藏占位图标
                videoItems.get(i).placeholderView.setVisibility(View.GONE);
            } else if (videoItems.get(i).publishState != 0) {
                videoItems.get(i).placeholderView.setVisibility(View.VISIBLE);
            }

            // Every tile is made visible first. Only off-stage video tiles are hidden again at the
            // end of the loop.
            videoItems.get(i).itemView.setVisibility(View.VISIBLE);
            if (videoItems.get(i).isAudioStream) {
                // An audio item is handed to the pager only if it is on stage or is the local
                // user. It also goes into audioViews in every case, so it can appear in both
                // lists.
                if (videoItems.get(i).isOnStage || videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    // Layout values 0, 1, 5 and 6 are the only ones where the pager takes on-stage
                    // streams. With 2 and 3 every on-stage video tile stays in allVideoHolders.
                    if ((roomLayoutMode == 0
                            || roomLayoutMode == 1
                            || roomLayoutMode == 5
                            || roomLayoutMode == 6)
                            && VideoPagerManager.getInstance().canUseVideo() && videoItems.get(i).publishState != 0) {

                        attachedStreamItems.add(videoItems.get(i));
                    }
                }

                audioViews.add(videoItems.get(i));

            } else if (videoItems.get(i).isAudioPending) {
                if (videoItems.get(i).isOnStage || videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    if ((roomLayoutMode == 0
                            || roomLayoutMode == 1
                            || roomLayoutMode == 5
                            || roomLayoutMode == 6)
                            && VideoPagerManager.getInstance().canUseVideo() && videoItems.get(i).publishState != 0) {

                        attachedStreamItems.add(videoItems.get(i));
                    }
                }
                audioViews.add(videoItems.get(i));


            } else if (videoItems.get(i).isOnStage) {
                // An on-stage video item goes either to the pager or to allVideoHolders, never to
                // both.
                if ((roomLayoutMode == 0
                        || roomLayoutMode == 1
                        || roomLayoutMode == 5
                        || roomLayoutMode == 6) && VideoPagerManager.getInstance().canUseVideo() && videoItems.get(i).publishState != 0) {
                    attachedStreamItems.add(videoItems.get(i));
                } else {
                    allVideoHolders.add(videoItems.get(i));
                }

            } else {
                videoItems.get(i).itemView.setVisibility(View.GONE);
            }

        }

        VideoPagerManager.getInstance().updatePages(size);
        // This refresh is one-shot. The flag is cleared so that later calls only update pages.
        if (isGuideShowing) {
            VideoPagerManager.getInstance().refreshAll();
            isGuideShowing = false;
        }

        binding.placeholderIcon.setVisibility(View.VISIBLE);


        // A teacher counts as on stage when any user with role 0 has publishState above 0. A local
        // teacher always counts, even when not publishing.
        boolean noTeacherOnStage = true;
        Map<String, RoomUser> users = TKRoomManager.getInstance().getUsers();
        for (RoomUser roomUser : users.values()) {
            if (roomUser.role == 0 && roomUser.publishState > 0) {
                noTeacherOnStage = false; // 老师在台上
                break;
            }
        }

        // 如果我是老师，认为老师在台上
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            noTeacherOnStage = false;
        }


        // Scale of the whiteboard area against the screen while sharing
        if (isSharing) {
            int boardHeight;
            int boardWidth;
            // Values 5 and 6 stack the videos above or below the board. The other values put them
            // beside it or under it.
            if (roomLayoutMode != 5 && roomLayoutMode != 6) {
                if (!DialogUtils.isLargeScreen(this)) {
                    // The steps use integer division. Example with windowHeight 1080,
                    // toolbarHeight 80 and videoMargin 4: (500 - 16) / 3 = 161, then 161 * 4 + 8 =
                    // 652.
                    int sideVideoWidth = ((screenHeight - topMargin) / 2 - scaleValue * 2 - scaleValue * 2) / 3 * 4 + scaleValue * 2;
                    boardHeight = screenHeight - topMargin - scaleValue * 6;
                    // The side strip is subtracted only when at least one on-stage tile exists in
                    // either list.
                    boardWidth = screenWidth - scaleValue * 4 - (allVideoHolders.size() <= 0 && attachedStreamItems.size() <= 0 ? 0 : sideVideoWidth);
                } else {
                    // Example with contentWidth 1920, margin 4 and a 4:3 ratio: 1912 * 3 / 4 / 4 =
                    // 358, minus 8 gives 350. Then 350 * 3 / 4 = 262, plus 16 gives 278.
                    int bottomVideoHeight = ((screenWidth - scaleValue * 2) * 3 / 4 / 4 - scaleValue * 2) * assistantRoleValue / teacherRoleValue + scaleValue * 4;
                    boardHeight = screenHeight - topMargin - scaleValue * 6 - (allVideoHolders.size() <= 0 && attachedStreamItems.size() <= 0 ? 0 : bottomVideoHeight);
                    boardWidth = screenWidth - scaleValue * 4 - (allVideoHolders.size() > 0 ? (screenWidth - scaleValue * 2) / 4 : 0);
                }
            } else {
                boardHeight = screenHeight - topMargin - scaleValue * 4
                        - (allVideoHolders.size() > 0 ? (int) ((screenHeight - topMargin - scaleValue * 6) / 5.5) + scaleValue
                        : attachedStreamItems.size() > 0 ? scaleValue : 0);
                boardWidth = screenWidth - scaleValue * 4;
            }

            mScaleY = (float) boardHeight / ScreenUtils.getScreenHeight();
            heightScale = (float) boardWidth / ScreenUtils.getScreenWidth();

            // The board size is divided by the screen size less two margins. Example: a board 1800
            // wide on a 1920 screen with margin 4 gives 1800 / 1912 ≈ 0.94.
            dragStartX = (float) boardWidth / (ScreenUtils.getScreenWidth() - scaleValue * 2);
            dragStartY = (float) boardHeight / (ScreenUtils.getScreenHeight() - scaleValue * 2);
        }


        // This receives the total item count, not only the tiles on stage.
        VideoProfileHelper.adjustVideoProfile(placeholderVisibleCount);

        ClassroomState.getInstance().setVideoLists(audioViews, allVideoHolders);

        switch (roomLayoutMode) {
            case 0:
                setWhiteboardLayout(true, false, false);
                updateFaceShareSize();
                playVideos();
                if (DialogUtils.isLargeScreen(this)) {
                    VideoLayoutHelper.layoutLeftStripGrid(this, noTeacherOnStage, binding, lastWindowWidth, screenHeight, allVideoHolders, topMargin, teacherRoleValue, assistantRoleValue, scaleValue);
                } else {
                    VideoLayoutHelper.layoutRightStripGrid(this, noTeacherOnStage, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue, scaleValue);
                }
                break;

            case 1:
                setWhiteboardLayout(true, false, false);
                updateFaceShareSize();
                playVideos();
                if (DialogUtils.isLargeScreen(this)) {
                    VideoLayoutHelper.layoutTwoSidedGrid(this, noTeacherOnStage, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue, scaleValue);

                } else {
                    VideoLayoutHelper.layoutBottomStripGrid(this, noTeacherOnStage, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue, scaleValue);
                }
                break;

            case 6:
                if (DialogUtils.isLargeScreen(this)) {
                    setWhiteboardLayout(true, false, true);
                    updateFaceShareSize();
                    binding.bottomChatLayout.setBackgroundResource(R.drawable.transparent);
                    playVideos();

                    boolean allOnStage = true;
                    for (VideoItem videoItem : allVideoHolders) {
                        if (videoItem.publishState == 0) {
                            allOnStage = false;
                            break;
                        }
                    }

                    // With no holders, the pager's enabled state decides. Otherwise the flag is
                    // true only when every holder publishes.
                    VideoLayoutHelper.layoutVideoStripBelow(this, allVideoHolders.size() == 0 ? VideoPagerManager.getInstance().isEnabled() : allOnStage, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue, scaleValue);

                    if (VideoPagerManager.getInstance().canUseVideo() && allVideoHolders.size() > 0) {
                        if (allVideoHolders.get(0).publishState == 0) {
                            // The first holder is not publishing, so it is pinned as a single
                            // strip cell. Example: 177 high, and with a 4:3 ratio 4 * 177 / 3 =
                            // 236 wide.
                            int _width = (int) ((screenHeight - topMargin - scaleValue * 6) / 5.5);
                            int height = teacherRoleValue * _width / assistantRoleValue;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) allVideoHolders.get(0).itemView.getLayoutParams();
                            // Both old rules are removed first, so the new bottom rule is not
                            // combined with a top or centre alignment left from an earlier layout.
                            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.width = height;
                            params.height = _width;
                            params.leftMargin = scaleValue;
                            // This places the renderer's surface above other media surfaces, so
                            // the tile is not drawn under the board.
                            allVideoHolders.get(0).surfaceView.setZOrderMediaOverlay(true);
                            allVideoHolders.get(0).itemView.setLayoutParams(params);
                        }
                    }

                } else {
                    setWhiteboardLayout(true, false, false);
                    updateFaceShareSize();
                    playVideos();
                    VideoLayoutHelper.layoutRightStripGrid(this, noTeacherOnStage, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue, scaleValue);
                }

                break;

            case 3:
                binding.videoListPager.setVisibility(View.GONE);
                binding.bannerDotsLayout.setVisibility(View.GONE);
                if (DialogUtils.isLargeScreen(this)) {
                    // The view must be removed before it is added again, because a view that still
                    // has a parent cannot be added. The add at index 6 needs at least six other
                    // children in parentLayout.
                    binding.parentLayout.removeView(binding.controlLayout);
                    binding.parentLayout.addView(binding.controlLayout, 6);

                }
                ThumbnailGrid.getInstance().setup(binding, allVideoHolders, lastWindowWidth, screenHeight - topMargin, toolbarWidth, teacherRoleValue, assistantRoleValue, scaleValue);
                break;

            case 2:

                binding.videoListPager.setVisibility(View.GONE);
                binding.bannerDotsLayout.setVisibility(View.GONE);
                if (DialogUtils.isLargeScreen(this)) {
                    binding.parentLayout.removeView(binding.controlLayout);
                    binding.parentLayout.addView(binding.controlLayout, 6);

                }

                // Example height cut with contentWidth 1920: 1920 / 7 = 274, then 274 * 3 / 4 =
                // 205, then * 0.5 = 102. sideView reports a height of 0 until it has been laid
                // out.
                VideoLayoutHelper.layoutFocusedVideoGrid(noTeacherOnStage, this, allVideoHolders,
                        lastWindowWidth - (isSpecialDevice ? toolbarWidth * 2 : 0), screenHeight - (int) (screenWidth / 7 * 3 / 4 * 0.5) - binding.sideView.getHeight(), teacherRoleValue, assistantRoleValue, binding, (int) cellWidth, (int) cellHeight, displayMode, scaleValue);

                break;

            case 5:


                if (DialogUtils.isLargeScreen(this)) {

                    setWhiteboardLayout(true, true, false);
                    updateFaceShareSize();
                    playVideos();
                    binding.bottomChatLayout.setBackgroundResource(R.drawable.transparent);

                    boolean allVisibleOnStage = true;
                    for (VideoItem videoItem : allVideoHolders) {
                        if (videoItem.publishState == 0) {
                            allVisibleOnStage = false;
                            break;
                        }
                    }

                    VideoLayoutHelper.layoutVideoStripAbove(this,
                            allVideoHolders.size() == 0 ? VideoPagerManager.getInstance().isEnabled() : allVisibleOnStage, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue, scaleValue);

                    if (VideoPagerManager.getInstance().canUseVideo() && allVideoHolders.size() > 0) {
                        if (allVideoHolders.get(0).publishState == 0) {
                            int _width = (int) ((screenHeight - topMargin - scaleValue * 6) / 5.5);
                            int height = teacherRoleValue * _width / assistantRoleValue;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) allVideoHolders.get(0).itemView.getLayoutParams();
                            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            params.width = height;
                            params.height = _width;
                            params.leftMargin = scaleValue;
                            allVideoHolders.get(0).surfaceView.setZOrderMediaOverlay(true);
                            allVideoHolders.get(0).itemView.setLayoutParams(params);
                        }
                    }

                } else {
                    setWhiteboardLayout(true, false, false);
                    updateFaceShareSize();
                    playVideos();
                    VideoLayoutHelper.layoutRightStripGrid(this, noTeacherOnStage, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue, scaleValue);
                }


                break;

            default:
                break;
        }

        setVideoClickListeners();
    }


    /**
     * Only items flagged isAudioStream are played. isAudioPending items stay in audioViews but get
     * no stream here.
     */
    public void playVideos() {

        boolean audioHasVideo = false;

        // This is a separate local list, not the videoItems field. It collects the audio-stream
        // items that are placed over the board below.
        ArrayList<VideoItem> videoItems = new ArrayList<>();
        videoItems.clear();

        for (int i = 0; i < audioViews.size(); i++) {
            if (audioViews.get(i).isAudioStream) {
                if (VideoPagerManager.getInstance().canUseVideo()) {

                    TKRoomManager.getInstance().playVideo(audioViews.get(i).peerId, audioViews.get(i).surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);

                    VideoViewFactory.getInstance().removeFromParent(audioViews.get(i).itemView);

                    // The check keeps a tile from being added to studentsLayout twice across
                    // repeated layout passes.
                    if (binding.studentsLayout.indexOfChild(audioViews.get(i).itemView) == -1) {
                        binding.studentsLayout.addView(audioViews.get(i).itemView);
                    }

                    if (VideoPagerManager.getInstance().canUseVideo() && audioViews.get(i).publishState != 0) {
                        VideoPagerManager.getInstance().setPlaceholderVisibility(audioViews.get(i).pageIndex, audioViews.get(i).positionInPage, 0);
                    }

                }

                videoItems.add(audioViews.get(i));
                audioHasVideo = true;
            }
        }


        // Tiles are placed over the board only when there are one or two audio views.
        if (audioHasVideo) {
            int size = audioViews.size();
            if (size > 0 && size <= 2) {
                // This is posted so that the whiteboardLayout width and height are measured values
                // by the time they are read.
                binding.whiteboardLayout.post(new Runnable() {
                    @Override
                    public void run() {

                        // The full board size is given only to a single audio view with nothing
                        // else pending or shown. Otherwise the size is passed as 0, 0.
                        if (audioViews.size() == 1 && (VideoPagerManager.getInstance().canUseVideo() ?
                                getPendingUsers(OneToManyActivity.this).size() == 0
                                : allVideoHolders.size() == 0)) {
                            VideoLayoutHelper2.layoutVideos(OneToManyActivity.this, videoItems, binding.whiteboardContainer, getAspectRatio(OneToManyActivity.this), binding.whiteboardLayout.getWidth(), binding.whiteboardLayout.getHeight());
                        } else {
                            VideoLayoutHelper2.layoutVideos(OneToManyActivity.this, videoItems, binding.whiteboardContainer, getAspectRatio(OneToManyActivity.this), 0, 0);
                        }

                    }
                });
            }
        }

    }



    public void showAssembleAllDialog() {
        DialogUtils.showExitStyleDialog(
                OneToManyActivity.this,
                R.string.remind,
                getString(R.string.assemble_all_students),
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onOk(Dialog dialog) {
                        // The first argument is 1 to assemble and 0 to dismiss. The last flag
                        // separates this all-students call from showAssembleStudentsDialog.
                        sendBigRoomMessage(1, RoomConfig.getInstance().sessionId, false);
                        dialog.dismiss();
                    }
                }
        );
    }


    @Override
    public void onResetRequested() {
        clearVideoStates(true);
        ToastUtil.show(this, getString(R.string.reset_all_ready), Toast.LENGTH_SHORT);
    }



    public void showDismissAllDialog() {
        DialogUtils.showExitStyleDialog(
                OneToManyActivity.this,
                R.string.remind,
                getString(R.string.dismiss_all_students),
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onOk(Dialog dialog) {
                        sendBigRoomMessage(0, RoomConfig.getInstance().sessionId, false);
                        dialog.dismiss();
                    }
                }
        );
    }



    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // This check runs for every touch event, including each move.
        if (!TextUtils.isEmpty(RoomConfig.getInstance().getUrl()) && !RoomConfig.getInstance().isLoaded()) {
            if (!DialogUtils.isTouchInsideView(event, binding.helpWebView)) {

                if (this.displayMode2 == 2) {
                    // Loading about:blank first makes the same URL load again from the start.
                    binding.helpWebView.loadUrl("about:blank");
                    binding.helpWebView.loadUrl(RoomConfig.getInstance().getUrl());
                }
            }


        }


        return super.dispatchTouchEvent(event);
    }


    public void showLogoutDialog() {
        DialogUtils.showExitStyleDialog(
                OneToManyActivity.this,
                R.string.remind,
                getString(R.string.logouts),
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onOk(Dialog dialog) {

                        // The controller is detached and drawing is reset before the room is left.
                        getShareWindowHelper(OneToManyActivity.this).release(OneToManyActivity.this);
                        setDrawAllowed(OneToManyActivity.this, true);

                        isFullScreen = false;

                        TKRoomManager.getInstance().leaveRoom();
                        dialog.dismiss();

                        // When persistRoom is set, the room manager is not destroyed and the
                        // activity stays open after leaving.
                        if (!FeatureFlags.isRoomKeptAfterClass()) {
                            TKRoomManager.getInstance().destroy();
                            OneToManyActivity.this.finish();
                        }


                    }
                }
        );
    }



    @Override
    public void onExpand() {
        requestWriteStoragePermission(102);
    }


    @Override
    public void onCaptured(String filePath, final int width, final int height) {
        // This is posted to the layout so the code runs on the main thread with measured sizes.
        binding.animScreenshotLayout.post(new Runnable() {
            @Override
            public void run() {
                binding.animScreenshotLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.screenshotPreviewIcon.getLayoutParams();
                // The preview is shown at half the captured size.
                params.width = width / 2;
                params.height = height / 2;
                binding.screenshotPreviewIcon.setLayoutParams(params);

                com.bumptech.glide.Glide
                        .with(OneToManyActivity.this)
                        .applyDefaultRequestOptions(
                                new com.bumptech.glide.request.RequestOptions()
                                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation() {
                                            @Override
                                            protected Bitmap transform(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

                                                int w = toTransform.getWidth();
                                                int h = toTransform.getHeight();
                                                // ARGB_8888 with alpha keeps the corners outside the
                                                // 5 dp rounded rectangle transparent.
                                                Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
                                                result.setHasAlpha(true);

                                                Canvas canvas = new Canvas(result);
                                                Paint paint = new Paint();
                                                paint.setAntiAlias(true);
                                                paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                                                canvas.drawRoundRect(new RectF(0, 0, w, h), DensityUtils.dpToPx(OneToManyActivity.this, 5.0F), DensityUtils.dpToPx(OneToManyActivity.this, 5.0F), paint);
                                                return result;
                                            }

                                            @Override
                                            public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                                            }
                                        })
                        )
                        .load(new File(filePath))
                        .into(binding.screenshotPreviewIcon);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(false);
                binding.screenshotPreviewIcon.startAnimation(alphaAnimation);


                // The same half width is halved again, in integer maths. Example: measured width
                // 1000 and a capture 800 wide give params.width 400, so -(500 - 100) + 60 = -340.
                ObjectAnimator translationXObject = ObjectAnimator.ofFloat(binding.animScreenshotLayout, "translationX", -(binding.screenshotLayout.getMeasuredWidth() / 2 - params.width / 4) + 60);
                translationXObject.setDuration(500);


                ObjectAnimator translationYobject = ObjectAnimator.ofFloat(binding.animScreenshotLayout, "translationY", binding.screenshotLayout.getMeasuredHeight() / 2 - 20);
                translationYobject.setDuration(500);


                PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.5f);
                PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.5f);
                ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(binding.animScreenshotLayout, holderX, holderY);

                translationYobject.setDuration(500);
                scaleAnim.setDuration(500);


                ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(binding.animScreenshotLayout, "alpha", 0f);
                ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(binding.animScreenshotLayout, "alpha", 1f);

                alphaAnim1.setDuration(1000);
                alphaAnim2.setDuration(2000);
                setAnimatorSet(OneToManyActivity.this, new AnimatorSet());

                // The end listener restores alpha, scale and translation, so the next capture
                // starts from the original place.
                getAnimatorSet(OneToManyActivity.this).addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        binding.animScreenshotLayout.setVisibility(View.GONE);
                        binding.animScreenshotLayout.setAlpha(1.0f);
                        binding.animScreenshotLayout.setScaleX(1.0f);
                        binding.animScreenshotLayout.setScaleY(1.0f);
                        binding.animScreenshotLayout.setTranslationX(0);
                        binding.animScreenshotLayout.setTranslationY(0);
                    }

                });
                getAnimatorSet(OneToManyActivity.this).playTogether(translationXObject, translationYobject, scaleAnim);
                getAnimatorSet(OneToManyActivity.this).playSequentially(translationXObject, alphaAnim2, alphaAnim1);
                // The delay matches the 1000 ms fade-in of the preview icon started above.
                getAnimatorSet(OneToManyActivity.this).setStartDelay(1000);
                getAnimatorSet(OneToManyActivity.this).start();
            }
        });
    }


    public void showAssembleStudentsDialog() {
        DialogUtils.showExitStyleDialog(
                OneToManyActivity.this,
                R.string.remind,
                getString(R.string.assemble_students),
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onOk(Dialog dialog) {
                        sendBigRoomMessage(1, RoomConfig.getInstance().sessionId, true);
                        dialog.dismiss();
                    }
                }
        );
    }


	public static List<VideoItem> sharedVideoItems = new ArrayList<>();

	private PageFlipController toolbarHelper;


	@Override
	public void hideDownload(boolean hide) {
		// View changes must run on the main thread, so this is posted there from any caller
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (binding.downloadProgressView != null) {
					// When hide is true and no media is playing, the progress view is shown and
					// the covered views are hidden. Otherwise the reverse happens.
					if (hide && !isPlayingMedia(OneToManyActivity.this)) {
						binding.downloadProgressView.setVisibility(View.VISIBLE);
						callSetVideoVisibility(OneToManyActivity.this, View.GONE);
					} else {
						binding.downloadProgressView.setVisibility(View.GONE);
						callSetVideoVisibility(OneToManyActivity.this, View.VISIBLE);
					}
				}
			}
		});
	}


	@Override
	public void onState(int state) {
		requestWriteStoragePermission(state);
	}


	@Override
	public void onStatusChanged(int status) {
		// The status is always stored, but -1 is never pushed to stateView.
		displayMode2 = status;
		if(status!=-1){
			binding.helpWebView.setState(status);
		}
	}


	@Override
	public void switchLayoutMode(int classMode) {
		// roomLayoutMode holds the current mode. Asking again for the same mode does nothing, not even
		// a relayout.
		if (roomLayoutMode == classMode) return;
		// Posted to the view's queue so that bottomCenterView has a measured size when the margins
		// are computed.
		binding.bottomCenterView.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.bottomCenterView.getLayoutParams();
				RelativeLayout.LayoutParams whiteboardParams = (RelativeLayout.LayoutParams) binding.whiteboardContainer.getLayoutParams();

				RelativeLayout.LayoutParams handsupParams = (RelativeLayout.LayoutParams) binding.toolsLayout.getLayoutParams();

				// 清除原有的对齐规则
				handsupParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				handsupParams.removeRule(RelativeLayout.CENTER_VERTICAL);
				handsupParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);

				// 设置举手距右侧距离
				handsupParams.leftMargin = (int) (whiteboardParams.width - offsetX - 3 *scaleValue);

				// 设置居中
				handsupParams.topMargin = (int) ((whiteboardParams.height - offsetY) / 2);

				binding.toolsLayout.setLayoutParams(handsupParams);

				// Centers the view horizontally in the whiteboard, e.g. (1000 - 200) / 2 = 400,
				// and keeps it scaleValue above the whiteboard's bottom edge.
				layoutParams.leftMargin = (whiteboardParams.width - binding.bottomCenterView.getMeasuredWidth()) / 2;
				layoutParams.topMargin = whiteboardParams.height - binding.bottomCenterView.getMeasuredHeight() - scaleValue;
				layoutParams.rightMargin = 0;
				layoutParams.bottomMargin = 0;
				layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
				binding.bottomCenterView.setLayoutParams(layoutParams);
			}

		});
		stopMediaShare();
		// The checks below compare the old mode (roomLayoutMode) with the new one (classMode), so they
		// must run before roomLayoutMode is updated.
		if (VideoPagerManager.getInstance().canUseVideo() ){
			if (roomLayoutMode == 2 || roomLayoutMode == 3) {
				if (classMode == 0 || classMode == 1 || classMode == 5 || classMode == 6) {
					isGuideShowing = true;
				}
			}
			if (roomLayoutMode == 0 || roomLayoutMode == 1  || roomLayoutMode == 5 || roomLayoutMode == 6 ) {
				// && binds tighter than ||, so the canUseVideoWithState check only limits modes 5
				// and 6; modes 2 and 3 always take this branch.
				if (classMode == 2 || classMode == 3 || (classMode == 5 || classMode == 6) && !VideoPagerManager.getInstance().canUseVideoWithState(classMode)) {
					VideoPagerManager.getInstance().moveVideosTo(binding.studentsLayout);
					for (int i = 0; i < attachedStreamItems.size(); i++) {
						// Pages hold six items. Page p covers indices 6p to 6p+5 (page 1 is
						// 6..11), and only items outside the current page are played here.
						if ((i > (VideoPagerManager.getInstance().getCurrentPage() + 1) * 6 - 1) || i < VideoPagerManager.getInstance().getCurrentPage() * 6) {
							TKRoomManager.getInstance().playVideo(attachedStreamItems.get(i).peerId, attachedStreamItems.get(i).surfaceView,
									RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
						}
					}
				}
			}
		} else if (VideoPagerManager.getInstance().isEnabled()) {
			if (classMode == 0 || classMode == 1) {
				isGuideShowing = true;
			}
			if (classMode == 2 || classMode == 3) {
				VideoPagerManager.getInstance().moveVideosTo(binding.studentsLayout);
				for (int i = 0; i < attachedStreamItems.size(); i++) {
					if ((i > (VideoPagerManager.getInstance().getCurrentPage() + 1) * 6 - 1) || i < VideoPagerManager.getInstance().getCurrentPage() * 6) {
						TKRoomManager.getInstance().playVideo(attachedStreamItems.get(i).peerId, attachedStreamItems.get(i).surfaceView,
								RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
					}
				}
			}
		}
		// The mode is recorded only after the transition checks, so the switch below lays out the
		// new mode.
		roomLayoutMode = classMode;
		VideoDragHelper.layoutType = classMode;

		// 判断老师是否在台上
		boolean teacherReady = true;
		Collection <RoomUser> users = TKRoomManager.getInstance().getUsers().values();
		for (RoomUser user : users) {
			if (user.role == 0) {
				if (user.publishState > 0) {
					teacherReady = false;
					break;
				}
			}
		}
		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			teacherReady = false;
		}

		RoomUser myUser = TKRoomManager.getInstance().getMySelf();
		if (myUser.role == 0) {
			binding.roleControl.setVisibility(View.VISIBLE);
		}

		// Modes other than 0, 1, 2, 3, 5 and 6 change no layout, but they are still recorded as
		// the current mode.
		switch (roomLayoutMode) {
			case 0:
				VideoLayoutHelper.updateToolbarVisibility(binding);
				sortVideoHolders();
				clearVideoStates(false);

				if (DialogUtils.isLargeScreen(this)){
					VideoLayoutHelper.layoutLeftStripGrid(OneToManyActivity.this, teacherReady, binding, lastWindowWidth, screenHeight, allVideoHolders, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatBgLayout.setBackgroundResource(R.drawable.bg_30_000_10);
					binding.messageIcon.setImageResource(R.drawable.tk_selector_shut_chat_no_bg);
				}else {
					VideoLayoutHelper.layoutRightStripGrid(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatBgLayout.setBackgroundResource(0);
					binding.messageIcon.setImageResource(R.drawable.tk_selector_shut_chat);
				}
				updateTeacherLayout(true);
				break;
			case 1:
				VideoLayoutHelper.updateToolbarVisibility(binding);
				sortVideoHolders();
				clearVideoStates(false);

				if (DialogUtils.isLargeScreen(this)){
					VideoLayoutHelper.layoutTwoSidedGrid(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatBgLayout.setBackgroundResource(R.drawable.bg_30_000_10);
					binding.messageIcon.setImageResource(R.drawable.tk_selector_shut_chat_no_bg);
				}else {
					VideoLayoutHelper.layoutBottomStripGrid(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatBgLayout.setBackgroundResource(0);
					binding.messageIcon.setImageResource(R.drawable.tk_selector_shut_chat);
				}
				updateTeacherLayout(true);
				break;
			case 2:
				// Container height is the screen height less topMargin and 4 more pixels.
				VideoLayoutHelper.resizeContainer(binding, lastWindowWidth, screenHeight - topMargin - 4);
				displayMode = "only";
				clearVideoStates(false);
				if (TKRoomManager.getInstance().getMySelf().role == 0) {
					binding.roleControl.setVisibility(View.GONE);
				}
				// Modes 2 and 3 hide the course dialog and turn off the teacher layout.
				CourseDialogFragment.getInstance().dismiss();
				updateTeacherLayout(false);

				binding.chatBgLayout.setBackgroundResource(0);
				binding.messageIcon.setImageResource(R.drawable.tk_selector_shut_chat);

				TKRoomManager.getInstance().stopShareMedia();
				if (binding.mediaLayout != null) {
					binding.mediaLayout.setVisibility(View.INVISIBLE);
				}
				if (binding.mediaFrame != null) {
					binding.mediaFrame.setVisibility(View.INVISIBLE);
				}
				stopMediaShare();
				// Height passed is screenHeight less half of a 3:4 cell of width screenWidth/7,
				// less the sideView height. For example, screenWidth 1400 removes 75.
				VideoLayoutHelper.layoutFocusedVideoGrid(teacherReady, this, allVideoHolders, lastWindowWidth, screenHeight -
						(int) (screenWidth / 7 * 3 / 4 * 0.5) - binding.sideView.getHeight(), teacherRoleValue,
						assistantRoleValue, binding, (int) cellWidth, (int) cellHeight, displayMode,scaleValue);
				break;
			case 3:
				sortVideoHolders();
				VideoLayoutHelper.resizeContainer(binding, lastWindowWidth, screenHeight - topMargin - 4);
				clearVideoStates(false);
				if (TKRoomManager.getInstance().getMySelf().role == 0) {
					binding.roleControl.setVisibility(View.GONE);
				}
				CourseDialogFragment.getInstance().dismiss();
				updateTeacherLayout(false);
				binding.chatBgLayout.setBackgroundResource(0);
				binding.messageIcon.setImageResource(R.drawable.tk_selector_shut_chat);

				stopMediaShare();

				ThumbnailGrid.getInstance().setup(binding, allVideoHolders, lastWindowWidth, screenHeight - topMargin - 4
						, toolbarWidth, teacherRoleValue, assistantRoleValue, scaleValue);
				break;
			case 5:
				VideoLayoutHelper.updateToolbarVisibility(binding);
				sortVideoHolders();
				clearVideoStates(false);

				if (DialogUtils.isLargeScreen(this)){
					VideoLayoutHelper.layoutVideoStripAbove(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatBgLayout.setBackgroundResource(R.drawable.transparent);
					binding.messageIcon.setImageResource(R.drawable.tk_selector_shut_chat);
					updateTeacherLayout(true);
				}else {
					VideoLayoutHelper.layoutRightStripGrid(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatBgLayout.setBackgroundResource(0);
					binding.messageIcon.setImageResource(R.drawable.tk_selector_shut_chat);
					updateTeacherLayout(true);
				}
				break;
			case 6:
				VideoLayoutHelper.updateToolbarVisibility(binding);
				sortVideoHolders();
				clearVideoStates(false);

				if (DialogUtils.isLargeScreen(this)){
					VideoLayoutHelper.layoutVideoStripAbove(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatBgLayout.setBackgroundResource(R.drawable.transparent);
					binding.messageIcon.setImageResource(R.drawable.tk_selector_shut_chat);
					updateTeacherLayout(true);
				}else {
					VideoLayoutHelper.layoutRightStripGrid(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatBgLayout.setBackgroundResource(0);
					binding.messageIcon.setImageResource(R.drawable.tk_selector_shut_chat);
					updateTeacherLayout(true);
				}
				break;
		}
	}


	@Override
	public void onChatEvent(String peerId, int volume) {
		RoomUser user = TKRoomManager.getInstance().getUser(peerId);
		// Events for peers not in the room are ignored.
		if (user == null) {
			return;
		}

		for (int j = 0; j < videoItems.size(); j++) {
			if (videoItems.get(j).peerId.equals(peerId)) {
				// At volume 5 or more the bar shows the volume. Below 5 it shows an empty bar.
				// Either way it appears only for publishState 1 or 3 and is hidden otherwise.
				if (volume >= 5) {
					videoItems.get(j).progressBar.setVisibility(View.VISIBLE);
					if (user.getPublishState() == 1 || user.getPublishState() == 3) {
						videoItems.get(j).progressBar.setProgress(volume);
					} else {
						videoItems.get(j).progressBar.setVisibility(View.INVISIBLE);
					}
				} else {
					if (user.getPublishState() == 1 || user.getPublishState() == 3) {

						videoItems.get(j).progressBar.setVisibility(View.VISIBLE);
						videoItems.get(j).progressBar.setProgress(0);
					} else {
						videoItems.get(j).progressBar.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}


	public void uncheckAudio() {
		binding.audioCheckBox.setChecked(false);
	}


	@Override
	public void onRoomReset() {
		CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectMedia(-1L);

		volumeMap.clear();
		allVideoHolders.clear();
		audioViews.clear();
		if (VideoPagerManager.getInstance().canUseVideo() ){
			VideoPagerManager.getInstance().moveVideosTo(null);
		}
		// With paging in modes 0, 1, 5 and 6, only pinned or preview items with a non-zero
		// streamType are taken off studentsLayout here.
		for (int i = 0; i < videoItems.size(); i++) {
			if (VideoPagerManager.getInstance().canUseVideo() && videoItems.get(i).role != 0) {
				if (roomLayoutMode == 1 || roomLayoutMode == 0 || roomLayoutMode == 5 || roomLayoutMode == 6) {
					if (videoItems.get(i).pinned || videoItems.get(i).preview) {
						binding.studentsLayout.removeView(videoItems.get(i).itemView);
					}
				} else {
					binding.studentsLayout.removeView(videoItems.get(i).itemView);
				}

			} else {
				binding.studentsLayout.removeView(videoItems.get(i).itemView);
			}
			// Detach the renderer from its parent before recycling it, and null the field so the
			// item no longer points at a recycled view.
			videoItems.get(i).parentView.removeView(videoItems.get(i).surfaceView);
			TKRoomManager.getInstance().unPlayVideo(videoItems.get(i).peerId);
			VideoViewFactory.getInstance().releaseRenderer(videoItems.get(i).surfaceView);
			videoItems.get(i).surfaceView = null;
			resetVideoItem(videoItems.get(i));
		}

		videoItems.clear();

		binding.loadingLayout.setVisibility(View.VISIBLE);
		binding.statusText.setText(getString(R.string.connected));
		PhotoControlPopup.getInstance().dismiss();

		removeMediaFragment();
		removeScreenFragment();
		removeFileFragment();
		refreshUsers();
		binding.mainContainer.setVisibility(View.GONE);

		if (!RoomState.isPlayingMedia){
			if(binding.loadingImage!=null) {
				binding.loadingImage.clearAnimation();
				if (mediaGif != null) {
					mediaGif.stop();
				}
			}
			binding.mediaLayout.setVisibility(View.INVISIBLE);
			binding.mediaFrame.setVisibility(View.INVISIBLE);
		}

		ClassroomState.getInstance().setActive(true);
		if (toolbarHelper != null) {
			toolbarHelper.refresh();
		}
		// After a reset the mode is 0, so a following switchLayoutMode(0) returns early and does no
		// layout.
		roomLayoutMode = 0;
		ChatListener.getInstance().release();

		if (timeListener != null) {
			// Posted so the refresh runs after the visibility changes above have been applied.
			binding.mainContainer.post(new Runnable() {
				@Override
				public void run() {
					timeListener.reset();
				}
			});
		}
	}


	@Override
	public void requestWriteStoragePermission(int start) {
		// Without storage permission this only asks for it with request code 101. The camera is
		// not opened and the call is not repeated here.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 101);
		} else {
			// pendingCode is kept so onActivityResult knows which action the returned picture
			// belongs to.
			pendingCode = start;
			cameraRequested = true;
			CameraHelper.openCamera(this);
		}
	}


	@Override
	public void onRoomMessage(int type, String message) {
		// 10004 and 10005 show their dialogs through runOnUiThread. 10002 touches views directly
		// and finishes the activity. 63, 64 and 2507 leave the room once the dialog is confirmed.
		// Other types are ignored.
		if (type == 10004) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.showNetDialog(OneToManyActivity.this, getString(R.string.udp_alert));
				}
			});
		} else if (10002 == type) {
			binding.loadingLayout.setVisibility(View.GONE);
			removeMediaFragment();

			removeScreenFragment();
			removeFileFragment();
			binding.mainContainer.setVisibility(View.GONE);
			CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectMedia(-1L);
			volumeMap.clear();
			for (int i = 0; i < videoItems.size(); i++) {
				videoItems.get(i).parentView.removeView(videoItems.get(i).surfaceView);
				TKRoomManager.getInstance().unPlayVideo(videoItems.get(i).peerId);
				VideoViewFactory.getInstance().releaseRenderer(videoItems.get(i).surfaceView);
				videoItems.get(i).surfaceView = null;
				// The renderer is released above before this check, so skipping the removal still
				// leaves no item playing.
				if (VideoPagerManager.getInstance().canUseVideo() && videoItems.get(i).role != 0) {
					if (roomLayoutMode == 1 || roomLayoutMode == 0 || roomLayoutMode == 5 || roomLayoutMode == 6) {
						continue;
					}
				}
				binding.studentsLayout.removeView(videoItems.get(i).itemView);
			}
			if (VideoPagerManager.getInstance().canUseVideo()) {
				VideoPagerManager.getInstance().moveVideosTo(null);
			}
			videoItems.clear();
			releaseResources2();
			finish();
		} else if (type == 10005) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.showNetDialog(OneToManyActivity.this, getString(R.string.fire_wall_alert));
					// Sets udpstate to 2 on the local user and sends it to everyone.
					TKRoomManager.getInstance().changeUserProperty(
							TKRoomManager.getInstance().getMySelf().peerId,
							"__all", "udpstate", 2);
				}
			});
		} else if (type == 63) {
			DialogUtils.showExitStyleDialog(this, R.string.remind, getString(R.string.error_63), new DialogUtils.DialogCallback() {
				@Override
				public void onOk(Dialog dialog) {
					getShareWindowHelper(OneToManyActivity.this).release(OneToManyActivity.this);
					setDrawAllowed(OneToManyActivity.this, true);
					isFullScreen = false;
					TKRoomManager.getInstance().leaveRoom();
					dialog.dismiss();
				}
			});
		} else if (type == 64) {
			DialogUtils.showExitStyleDialog(this, R.string.remind, getString(R.string.error_64), new DialogUtils.DialogCallback() {
				@Override
				public void onOk(Dialog dialog) {
					getShareWindowHelper(OneToManyActivity.this).release(OneToManyActivity.this);
					setDrawAllowed(OneToManyActivity.this, true);
					isFullScreen = false;
					TKRoomManager.getInstance().leaveRoom();
					dialog.dismiss();
				}
			});
		} else if (type == 2507) {
			DialogUtils.showExitStyleDialog(this, R.string.remind, getString(R.string.error_2507), new DialogUtils.DialogCallback() {
				@Override
				public void onOk(Dialog dialog) {
					getShareWindowHelper(OneToManyActivity.this).release(OneToManyActivity.this);
					setDrawAllowed(OneToManyActivity.this, true);
					isFullScreen = false;
					TKRoomManager.getInstance().leaveRoom();
					dialog.dismiss();
				}
			});
		} 
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// A paused local camera is resumed whatever the result. hasPendingPause is always
				// cleared, even when the picture is cancelled.
				if (cameraPaused) {
					TKRoomManager.getInstance().resumeLocalCamera();
					cameraPaused = !cameraPaused;
				}
				hasPendingPause = false;
				if (resultCode == RESULT_OK) {
					CameraHelper.handleCameraResult(null, this, requestCode, data);

					// For pendingCode 102 the add-course dialog closes, unless the class has
					// started and the local user has role 2.
					if (pendingCode == 102) {
						if (!RoomState.isClassBegin || TKRoomManager.getInstance().getMySelf().role != 2) {
							if (AddCourseDialog.getInstance().getDialog() != null
									&&
									AddCourseDialog.getInstance().getDialog().isShowing()) {
								AddCourseDialog.getInstance().getDialog().dismiss();
							}
						}
					}
				}
				break;
			case 2:
				// Any result other than RESULT_OK is dropped for this request.
				if (!(resultCode == RESULT_OK)) {
					break;
				}
				if (pendingCode != 101) {
					CameraHelper.handleResult(this, data, pendingCode);
					if (pendingCode == 102) {
						if (!RoomState.isClassBegin || TKRoomManager.getInstance().getMySelf().role != 2) {
							if (AddCourseDialog.getInstance().getDialog() != null
									&& AddCourseDialog.getInstance().getDialog().isShowing()) {
								AddCourseDialog.getInstance().getDialog().dismiss();
							}
						}
					}
				} else {
					RoomUser self = TKRoomManager.getInstance().getMySelf();
					boolean disableChat = false;
					// A missing or non-boolean disablechat property counts as chat allowed. When
					// chat is disabled the picture is dropped and the input is left untouched.
					if (self.properties.containsKey("disablechat")) {
						try {
							disableChat = DialogUtils.toBoolean(self.properties.get("disablechat"));
						} catch (ClassCastException e) {
							disableChat = false;
						}
					}
					if (!disableChat) {

						if (roomPopupManager != null) {
							roomPopupManager.clearInput();

							roomPopupManager.hideInput();
						}

						CameraHelper.handleResult(this, data, pendingCode);
					}

				}
				break;
			case 100:
				if (resultCode == RESULT_OK) {
					// A confirmed result turns the camera checkbox on.
					binding.cameraCheckBox.setChecked(true);
				}
				break;

			default:
				break;
		}
	}


	@Override
	public void onBackPressed() {
		// Back does not close the activity directly; it shows the logout dialog.
		showLogoutDialog();
	}

    private String savedText;

    private boolean isPendingRefresh;

    private boolean isGuideShown;

    private String currentDocName;

    private String lastInputText = "";

    private boolean isLayoutChanged = false;


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_file_person_media_list) {
            if (isChecked) {
                UserActionTracker.reportUserAction("android_menu_002");
                // Opening the document list unchecks the tool case box so both panels are not open
                // together.
                if (classroomViews.toolCaseCheck.isChecked()) {
                    classroomViews.toolCaseCheck.setChecked(false);
                }
                // The page container is captured as the dialog background only when the current
                // document has file id 0.
                if (WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid() == 0) {
                    CourseDialogFragment.getInstance().setBackgroundBitmap(classroomViews.pageContainer);
                }
                CourseDialogFragment.getInstance().show(getSupportFragmentManager(), CourseDialogFragment.class.getName());
            } else {
                CourseDialogFragment.getInstance().dismiss();
            }
        } else if (id == R.id.cb_member_list) {
            UserActionTracker.reportUserAction("android_menu_001");
            RaiseHandPopup.getInstance().dismiss();
            updateHandIndex(false);
            if (isChecked) {
                // The tool case box is unchecked before the member list is shown, matching the
                // document list branch.
                if (classroomViews.toolCaseCheck.isChecked()) {
                    classroomViews.toolCaseCheck.setChecked(false);
                }
                classroomViews.memberListCheck.setEnabled(false);
                if (chatPopupManager != null) {
                    chatPopupManager = new MemberListPopup(this, RoomState.userList, true);
                    chatPopupManager.setCallback(this);
                }
                // Popup width is 442/1024 of the screen width; a 2048 px screen gives 884 px, and
                // the height matches the parent layout.
                chatPopupManager.showPopup(classroomViews.parentLayout, classroomViews.memberListCheck, ScreenUtils.getScreenWidth() * 442 / 1024, classroomViews.parentLayout.getHeight());
            } else {
                // Closing the member list also cancels and clears the shared PageState timer so it
                // does not keep running.
                if (PageState.timer != null) {
                    PageState.timer.cancel();
                    PageState.timer = null;
                }
                chatPopupManager.dismissPopup();
            }
        } else if (id == R.id.cb_tool_case) {
            if (isChecked) {
                UserActionTracker.reportUserAction("android_menu_003");
                // The box stays disabled while the tools popup is open; on dismissal it is
                // unchecked and re-enabled 100 ms later, so it cannot be toggled in that window.
                classroomViews.toolCaseCheck.setEnabled(false);
                ToolsPopup.getInstance().showAt(buttonView, classroomViews.toolAnchor, roomLayoutMode);
                ToolsPopup.getInstance().getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        classroomViews.toolCaseCheck.setChecked(false);
                        classroomViews.toolCaseCheck.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                classroomViews.toolCaseCheck.setEnabled(true);
                            }
                        }, 100);
                    }
                });
            } else {
                ToolsPopup.getInstance().dismiss();
            }
        } else if (id == R.id.cb_control) {
            DensityUtils.refreshStatusBar(this);
            if (isChecked) {
                UserActionTracker.reportUserAction("android_menu_004");
                classroomViews.controlCheck.setEnabled(false);
                // The control popup is usable only after the class has started; otherwise the box
                // is reverted and re-enabled, and a toast is shown.
                if (RoomState.isClassBegin) {
                    // The control popup and its listeners are built once and reused on later
                    // checks.
                    if (controlPopup == null) {
                        controlPopup = new app.classroom.ui.AllActionPopup(this);
                        controlPopup.setCallback(new app.classroom.ui.AllActionPopup.AllActionCallback() {
                            @Override
                            public void onReset() {
                                setVideoLayoutEnabled(OneToManyActivity.this, true);
                            }

                            @Override
                            public void onReward() {
                                refreshRoomLayout(OneToManyActivity.this);
                            }
                        });
                        controlPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                classroomViews.controlCheck.setChecked(false);
                                classroomViews.controlCheck.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        classroomViews.controlCheck.setEnabled(true);
                                    }
                                }, 100);
                            }
                        });
                    }
                    controlPopup.showAtAnchor(classroomViews.controlCheck);
                } else {
                    classroomViews.controlCheck.setChecked(false);
                    classroomViews.controlCheck.setEnabled(true);
                    ToastUtil.show(this, getResources().getString(R.string.control_can_not_use), Toast.LENGTH_SHORT);
                }
            } else {
                if (controlPopup != null) {
                    controlPopup.dismiss();
                }
            }
        } else if (id == R.id.cb_setting) {
            if (isChecked) {
                UserActionTracker.reportUserAction("android_menu_008");
                SettingPopup.getInstance().show(this, classroomViews.parentLayout, buttonView, classroomViews.toolAnchor, isSpecialDevice);
            } else {
                SettingPopup.getInstance().dismiss();
            }
        } else if (id == R.id.cb_choose_photo) {
            if (isChecked) {
                PhotoControlPopup.getInstance().show(this, classroomViews.choosePhotoCheck, this);
            } else {
                PhotoControlPopup.getInstance().dismiss();
            }
        } else if (id == R.id.cb_speed_mode) {
            // Role 2 gets the isolation popup; any other role toggles isMuted directly and swaps
            // the button background.
            if (TKRoomManager.getInstance().getMySelf().role == 2) {
                if (isChecked) {
                    classroomViews.speedModeCheck.setBackgroundResource(R.drawable.tk_button_speed_defult);
                    if (speedModePopup == null) {
                        speedModePopup = new IsolationPopup(this);
                        speedModePopup.setListener(new IsolationPopup.IsolationListener() {
                            @Override
                            public void onVideoIsolationChanged(boolean isIsolated) {
                                isMuted = isIsolated;
                                setAllVideoPlayback(isIsolated);
                            }

                            @Override
                            public void onAudioIsolationChanged(boolean isIsolated) {
                                isMuteAllStream = isIsolated;
                                setAllAudioPlayback(isIsolated);
                            }
                        });
                    }
                    speedModePopup.showNearAnchor(classroomViews.speedModeCheck);
                } else {
                    if (speedModePopup != null) {
                        speedModePopup.dismiss();
                    }
                }
            } else {
                isMuted = isChecked;
                int resId = isMuted ? R.drawable.tk_button_speed_selected : R.drawable.tk_button_speed_defult;
                classroomViews.speedModeCheck.setBackgroundResource(resId);
                setAllVideoPlayback(isMuted);
            }
        }
        // The status bar is refreshed after every checked change; the control branch also
        // refreshes it before acting.
        DensityUtils.refreshStatusBar(this);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.llyt_back || viewId == R.id.img_play_back_out) {
            showLogoutDialog();
        } else if (viewId == R.id.txt_class_begin) {
            if (RoomState.isClassBegin) {
                // A started class shows the class-end dialog only when flag 182 is on and time
                // remains before the room end time; otherwise the dismiss dialog.
                if (FeatureFlags.isFlag182Enabled() && RoomTimeUtils.getRemainingTime(PageState.roomEndTime) > 0) {
                    showClassEndDialog();
                } else {
                    showDismissClassDialog();
                }
            } else {
                if (FeatureFlags.isClassEndedFiveMinutesLate()) {
                    PageState.getInstance().requestClassBegin();
                } else {
                    PageState.getInstance().requestClassBegin();
                }
                // The video control guide is shown until the courseVideoControlGuide preference
                // becomes true.
                if (!ChatPrefs.getBooleanPref(this, "courseVideoControlGuide", false)) {
                    showVideoControlGuide();
                }
            }
        } else if (viewId == R.id.flip_camera) {// 切换前置后置摄像头
            if (TKRoomManager.getInstance().getMySelf().hasVideo) {
                // isFirstLoad starts true, so the first tap selects position false and each later
                // tap alternates; without own video nothing changes.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    TKRoomManager.getInstance().selectCameraPosition(false);
                } else {
                    isFirstLoad = true;
                    TKRoomManager.getInstance().selectCameraPosition(true);
                }
            } else {
                ToastUtil.show(this, this.getString(R.string.tips_camera), Toast.LENGTH_SHORT);
            }
        } else if (viewId == R.id.tv_input) {
            // Both property values are read through DialogUtils.toBoolean.
            if (TKRoomManager.getInstance().getMySelf().properties.containsKey("disablechat") && DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("disablechat")) ||
                    TKRoomManager.getInstance().getMySelf().properties.containsKey("inblacklist") && DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("inblacklist"))) {
                ToastUtil.show(this, classroomViews.chatInputText.getText().toString(), Toast.LENGTH_SHORT);
            } else {
                if (TKRoomManager.getInstance().getMySelf().role == 2) {
                    if (StringListStore.selfChatDisabled || BlacklistManager.selfBlacklisted) {
                        ToastUtil.show(this, classroomViews.chatInputText.getText().toString(), Toast.LENGTH_SHORT);
                    } else if (TKRoomManager.getInstance().getMySelf().role != 4) {
                        if (isSpecialDevice) {
                            // The input popup is 60% of the whiteboard width, e.g. 1280 px gives
                            // 768 px.
                            roomPopupManager.showInputPopup(classroomViews.whiteboardLayout.getWidth() * 6 / 10, classroomViews.whiteboardLayout.getHeight(), classroomViews.whiteboardLayout, classroomViews.inputAnchor, 0, false, this);
                        } else {
                            roomPopupManager.showInputPopup(classroomViews.whiteboardLayout.getWidth() * 6 / 10, classroomViews.whiteboardLayout.getHeight(), classroomViews.whiteboardLayout, classroomViews.inputAnchor, 0, false, this);
                        }
                    }
                } else {
                    if (TKRoomManager.getInstance().getMySelf().role != 4) {
                        if (isSpecialDevice) {
                            // This is the only branch that passes true, and only for a non-role-2
                            // user on a special device.
                            roomPopupManager.showInputPopup(classroomViews.whiteboardLayout.getWidth() * 6 / 10, classroomViews.whiteboardLayout.getHeight(), classroomViews.whiteboardLayout, classroomViews.inputAnchor, 0, true, this);
                        } else {
                            roomPopupManager.showInputPopup(classroomViews.whiteboardLayout.getWidth() * 6 / 10, classroomViews.whiteboardLayout.getHeight(), classroomViews.whiteboardLayout, classroomViews.inputAnchor, 0, false, this);
                        }
                    }
                }
            }
        } else if (viewId == R.id.cb_choose_shut_chat) {
            // Selection is flipped first, so the new state is what gets sent.
            classroomViews.shutChatIcon.setSelected(!classroomViews.shutChatIcon.isSelected());
            CellOrderManager.getInstance().updateChatShut(classroomViews.shutChatIcon.isSelected(), this);
        } else if (viewId == R.id.page_iv_course_screenshots) {
            // A running animation is ended before the screenshot so it is not captured mid-frame.
            if (animatorSet != null) {
                animatorSet.end();
            }
            /** 异步网页截图 **/
            if (WhiteBoradConfig.getsInstance().getWebView() != null && WhiteBoradConfig.getsInstance().getWebView().getVisibility() == View.VISIBLE) {
                // A visible whiteboard web view is captured directly; otherwise the page container
                // view is saved. File names use epoch seconds.
                RoomMessageListener.saveWebViewAsync(this, WhiteBoradConfig.getsInstance().getWebView(), classroomViews.pageContainer, FileUtils.getScreenshotDir(this) + "tk-" + System.currentTimeMillis() / 1000 + ".png", this);
            } else {
                RoomMessageListener.saveViewAsync(this, classroomViews.pageContainer, FileUtils.getScreenshotDir(this) + "tk-" + System.currentTimeMillis() / 1000 + ".png", this);
            }
        } else if (viewId == R.id.llyt_time) {

        } else if (viewId == R.id.rase_hand_cl) {
            //加入举手列表弹框
            RaiseHandPopup.getInstance().showAt(this, classroomViews.raiseHandLayout);
        } else if (viewId == R.id.rase_hand_cl2) {
            //加入举手列表弹框
            RaiseHandPopup.getInstance().showAt(this, classroomViews.raiseHandLayout2);
        } else if (viewId == R.id.iv_message) {
            clearUnreadMessages();
            showChatPanel();
        } else if (viewId == R.id.txt_go_big_class) {
            showAssembleStudentsDialog();
        } else if (viewId == R.id.txt_list) {
            showAssembleAllDialog();
        } else if (viewId == R.id.txt_disband) {
            showDismissAllDialog();
        } else if (viewId == R.id.img_close_playwarm) {
            resetVideoLayout();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.tk_activity_one_to_many, null);
        setContentView(rootView);// tk_activity_one_to_many

        binding = classroomViews = new PadClassroomHolder(rootView);
        // The listener is set before anything inflates the stub, so the swap runs on first
        // inflation.
        classroomViews.playBackStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                setVideoSwapped(OneToManyActivity.this, true);
            }
        });

        ToolbarStyler.getInstance().applyTheme(classroomViews);

        addFloatView("");
        initRoomViews();
        initListeners();

    }


    @Override
    public void onDestroy() {
        // isSharing is cleared before super.onDestroy.
        isSharing = false;
        super.onDestroy();
        if (FeatureFlags.isFloatingEnabled()) {
            //取消监听
            classroomViews.floatBackground.endFloat();
        }

        if (preClassTimer != null) {
            preClassTimer.cancel();
        }
        if (pollTask != null) {
            pollTask.cancel();
        }
        if (systemMessageTimer != null) {
            systemMessageTimer.cancel();
        }
        stopService(new Intent(this, MonitorService.class));

        if (videoItems != null && videoItems.size() > 0) {
            for (VideoItem videoItem : videoItems) {
                SurfaceView surfaceView = videoItem.surfaceView;
                if (surfaceView != null) {
                    // The SurfaceView leaves the media-overlay layer before it is removed from its
                    // container.
                    surfaceView.setZOrderMediaOverlay(false);
                    videoItem.container.removeView(videoItem.surfaceView);
                    // When the video pager can take video, the seat is not slot 0 and roomLayoutMode
                    // is 0 or 1, the item view stays in studentsLayout; only its SurfaceView is
                    // detached.
                    if (VideoPagerManager.getInstance().canUseVideo() && videoItem.role != 0 && (roomLayoutMode == 1 || roomLayoutMode == 0))
                        continue;
                    classroomViews.studentsLayout.removeView(videoItem.itemView);
                }
            }

            videoItems.clear();
        }

        if (chatPanel != null) {
            chatPanel.dismiss();
        }

        // allSeats is static and outlives this activity, so it is emptied here or the next
        // instance would see stale seats.
        if (allSeats != null && allSeats.size() > 0) {
            allSeats.clear();
        }

        TimeStatusPopup.getInstance().dismissAndClear();

        if (timeListener != null) {
            timeListener.dismissIfFinishing();
        }

        RoomState.getInstance().reset();

        if (VideoPagerManager.getInstance().isEnabled()) {
            VideoPagerManager.getInstance().release();
        }

        VideoViewFactory.getInstance().clearCache();
        VersionJudgeUtil.onClearMapData();
    }


    /**
     * Shows the progress of document download and unzipping.
     */
    @Override
    public void onDownloadProgress(final int progress, final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable may run after the views are gone, so a null holder ends it.
                if (classroomViews == null)
                    return;
                if (type == 1) {// 本地化还没下载完
                    // The progress view is shown only if hidden and no media is playing, and page
                    // controls are hidden while it is up.
                    if (classroomViews.downloadProgressView.getVisibility() == View.GONE && !isPlayingMedia(OneToManyActivity.this)) {
                        classroomViews.downloadProgressView.setVisibility(View.VISIBLE);
                        callSetVideoVisibility(OneToManyActivity.this, View.GONE);
                    }
                    classroomViews.downloadProgressView.setProgress(getString(R.string.docDownload), progress);
                }
                if (type == 2) {// 转码解压
                    // For unzipping, 0..99 may show the view and 100 hides it and restores page
                    // controls; type 1 never hides it here.
                    if (progress >= 0 && progress <= 99) {
                        if ((classroomViews.downloadProgressView.getVisibility() == View.GONE && !isPlayingMedia(OneToManyActivity.this))) {
                            classroomViews.downloadProgressView.setVisibility(View.VISIBLE);
                            callSetVideoVisibility(OneToManyActivity.this, View.GONE);
                        }
                    }
                    classroomViews.downloadProgressView.setProgress(getString(R.string.doc_unzipping), progress);
                    if (progress == 100) {
                        classroomViews.downloadProgressView.setVisibility(View.GONE);
                        callSetVideoVisibility(OneToManyActivity.this, View.VISIBLE);
                    }
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to the logout dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLogoutDialog();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 声音调大
            // Both the voice-call and music streams move together, each showing the system volume
            // UI.
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 声音降低
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
        // The ratio compares current and maximum volume of the same voice-call stream.
        double volumeRatio = StudentPublishManager.computeRatio(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        // The ratio is scaled to a 0..100 progress value; a volumeRatio of 0.5 gives 50.
        int progress = (int) (volumeRatio * 100);
        if ("mp3".equals(mediaType)) {
            classroomViews.mediaSeekBar.setProgress(progress);
        } else if ("mp4".equals(mediaType)) {
            mediaShareFragment.progressBar.setProgress(progress);
        } else {
            // On this model only, the same ratio is pushed as remote volume to every publishing
            // user; each list entry must be a RoomUser or the cast throws.
            if ("Lenovo TB-J706F".equals(Build.MODEL)) {
                for (int i = 0; i < NetworkStatusPopup.getPublishingUsers().size(); i++) {
                    TKRoomManager.getInstance().setRemoteAudioVolume(volumeRatio, ((RoomUser) NetworkStatusPopup.getPublishingUsers().get(i)).peerId, 1);
                }
            }
        }
        // Volume keys still reach the superclass after the manual adjustment; only the back key is
        // consumed.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 101) {
            // Request 101 and 102 react only to a single denied result; grants and multi-result
            // arrays are ignored.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                PermissionHandler.getInstance().onCameraDenied(this);
            }
        }
        if (requestCode == 102) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                PermissionHandler.getInstance().onAudioDenied(this);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isActivityVisible = true;
        // After one second screenWidth is lowered to the parent layout width if larger; it is
        // never raised here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (screenWidth > classroomViews.tkParentLayout.getWidth()) {
                    screenWidth = classroomViews.tkParentLayout.getWidth();
                    lastWindowWidth = classroomViews.tkParentLayout.getWidth();
                }
            }
        }, 1000);

        if (TKRoomManager.getInstance().getMySelf() != null && RoomState.isJoinedRoom) {
            // Only roles 2 and 0 clear the background state, and the room-wide property is sent
            // only when cameraRequested.
            if (TKRoomManager.getInstance().getMySelf().role == 2 || TKRoomManager.getInstance().getMySelf().role == 0) {
                TKRoomManager.getInstance().setInBackGround(false);
                if (cameraRequested) {
                    TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__all", "isInBackGround", false);
                }
            }
        }
        if (cameraRequested) {
            final long nowTime = System.currentTimeMillis() / 1000;
            // Seconds since the last pause: more than 5 stops the monitor service at once,
            // otherwise after 2000 ms. Paused 3 s ago gives 2000, 6 s ago gives 0.
            int delay = (nowTime - lastPauseTime) > 5 ? 0 : 2000;
            classroomViews.joiningLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopService(new Intent(OneToManyActivity.this, MonitorService.class));
                }
            }, delay);
        }
        // These flags are reset only after the resume work above has read cameraRequested.
        cameraRequested = false;
        hasPendingPause = false;
        isActivityReady = true;

        // Room time data held while dragging is attached on resume, then the flag is cleared.
        if (isDragging) {
            timeListener.attach(playbackHideController);
            isDragging = false;
        }
        // Until the room is joined, the joining layout covers the screen.
        if (!RoomState.isJoinedRoom) {
            classroomViews.joiningLayout.setVisibility(View.VISIBLE);
            classroomViews.joiningText.setText(R.string.joining_classroom_home);
        }

        if (classroomViews.countdownCheck.isChecked()) {
            OverlayHelper.showCountdownOverlay(this, true);
        }

        // The help button is configured only when a non-empty help URL exists; its visibility
        // follows isHelpVisible.
        if (RoomConfig.getInstance().getHelpUrl() != null && !RoomConfig.getInstance().getHelpUrl().equals("")) {
            classroomViews.helpButton.setVisibility(RoomConfig.getInstance().isShowHelp() ? View.VISIBLE : View.GONE);
            classroomViews.helpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserActionTracker.reportUserAction("android_tool_001");
                    Intent intent = new Intent(OneToManyActivity.this, HelpWebViewActivity.class);
                    startActivity(intent);
                }
            });
        }
    }


    @Override
    public void onRoomDocChange(boolean change, boolean autoFlip, ShareDoc fileDoc) {
        // A null document is ignored; the list is refreshed whenever one is given, but selected
        // only when not auto-flipped.
        if (fileDoc == null) {
            return;
        }
        if (!autoFlip) {
            CourseDialogFragment.getInstance().getOrCreateAdapter(this).updateDoc(fileDoc);
        }
        CourseDialogFragment.getInstance().refreshDocList(this, WhiteBoradConfig.getsInstance().getDocList(), 0);
    }


    @Override
    public void onStart() {
        super.onStart();
        // With flag 119 on, onStart leaves audio alone.
        if (FeatureFlags.isClassmateVideoHidden())
            return;
        // Other users' audio is disabled only while isMuteAllStream is false.
        if (!isMuteAllStream) {
            TKRoomManager.getInstance().enableOtherAudio(false);
        }
    }

	private int                                    layoutState;
	private int                                    roomType;


	private Iterator<String>                       peerIdIterator              = null;



	private String                                 cachedValue                 = "";


	@Override
	public void onStop() {
		// Only a stop that is not finishing marks the room as in background, starts the monitor
		// and releases resources. The overlay check below runs on every stop.
		if (!isFinishing()) {
			TKRoomManager.getInstance().setInBackGround(true);

			// Guards the service start so later stops do not start it again while the flag stays
			// true.
			if (!cameraRequested) {
				Intent it = new Intent(OneToManyActivity.this, MonitorService.class);
				it.putExtra("ClassName", OneToManyActivity.class.getName());
				// Stored in seconds, not milliseconds.
				lastPauseTime = System.currentTimeMillis() / 1000;
				// From API 26 a background start must go through startForegroundService.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(it);
				} else {
					startService(it);
				}

				cameraRequested = true;
			}

			//后台监控
			if (TKRoomManager.getInstance().getMySelf() != null) {
				// Only roles 2 and 0 broadcast the isInBackGround property to everyone.
				if (TKRoomManager.getInstance().getMySelf().role == 2 || TKRoomManager.getInstance().getMySelf().role == 0) {
					TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__all", "isInBackGround", true);
				}
			}

			releaseResources();
		}
		if (binding.overlaySwitch.isChecked()) {
			OverlayHelper.showCountdownOverlay(this, false);
		}
		isActivityReady = false;
		autoRefresh = true;
		super.onStop();
	}


	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}


	/**
	 * 白板发过来的视口信息
	 */
	@Override
	public void onWhiteBoradAction(final String action) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					JSONObject jsonData = null;
					try {
						// On a parse failure jsonData stays null and the whole action is ignored,
						// including the forward below.
						jsonData = new JSONObject(action);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Each scale value (0, 1, 2) has its own counter: the first action with a new
					// scale moves it 0→1→2, resets the room views and zeroes the other two.
					// Repeats of the same scale find it at 2 and skip the reset. Example: scale 1,
					// then 1, then 0 gives one reset for 1 and one for 0.
					if (jsonData != null && jsonData.has("scale")) {
						scaleMode = jsonData.optInt("scale");
						if (scaleMode == 2) {
							customRatio = jsonData.optDouble("irregular");
							// Scale 2 zeroes its counter on every action, so each scale-2 action
							// re-reads "irregular" and resets the views, not just the first.
							irregularCount = 0;
						}
						if (scaleMode == 0) {
							if (layoutMode == 0) {
								layoutMode = layoutMode + 1;
							}
						} else if (scaleMode == 1) {
							if (sixteenNineCount == 0) {
								sixteenNineCount = sixteenNineCount + 1;
							}
						} else if (scaleMode == 2) {
							if (irregularCount == 0) {
								irregularCount = irregularCount + 1;
							}
						}
						if (layoutMode == 1) {
							layoutMode = layoutMode + 1;
							layoutVideos();
							sixteenNineCount = 0;
							irregularCount = 0;
						}
						if (sixteenNineCount == 1) {
							sixteenNineCount = sixteenNineCount + 1;
							layoutVideos();
							layoutMode = 0;
							irregularCount = 0;
						}
						if (irregularCount == 1) {
							irregularCount = irregularCount + 1;
							layoutVideos();
							layoutMode = 0;
							sixteenNineCount = 0;
						}
						if (getPageFlipControl(OneToManyActivity.this) != null)
							getPageFlipControl(OneToManyActivity.this).handleAction(action);
					}
				}
			}
		});
	}


	/**
	 * 白板缩放
	 */
	@Override
	public void onWhiteBoradZoom(final boolean zoomedOut, final boolean canZoomOut) {
		// This visibility change runs on the calling thread, before the posted UI work.
		if (zoomedOut) {
			binding.lockButton.setVisibility(View.GONE);
		} else {
			if (FeatureFlags.isLockButtonEnabled()) {
				binding.lockButton.setVisibility(View.VISIBLE);
			}
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				passLayoutFlag(OneToManyActivity.this, zoomedOut);
				// A role-0 user in class with cell zoom enabled hands zoom to CellOrderManager and
				// skips the local tool and layout changes. The title and side layouts still
				// toggle.
				if (RoomState.isClassBegin && TKRoomManager.getInstance().getMySelf().role == 0 && FeatureFlags.isCellZoomEnabled()) {
					CellOrderManager.getInstance().setZoomed(zoomedOut);
				} else {
					if (zoomedOut) {
						if (canZoomOut) {
							binding.drawToolsLayout.setVisibility(View.GONE);
							binding.whiteboardOriginLayout.setVisibility(View.GONE);
						}
						setFullScreen(zoomedOut);
					} else {
						if (canZoomOut) {
							// Draw tools come back for role 0, or during class for a non-role-4
							// user whose candraw property is true.
							if (((TKRoomManager.getInstance().getMySelf().role != 4 && RoomState.isClassBegin && TKRoomManager.getInstance().getMySelf().properties.containsKey("candraw") &&
									DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))) ||
									TKRoomManager.getInstance().getMySelf().role == 0))
								binding.drawToolsLayout.setVisibility(View.VISIBLE);
							binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
						}
						restoreLayout(zoomedOut);
					}
				}

				binding.titleBarLayout.setVisibility(zoomedOut ? View.GONE : View.VISIBLE);
				binding.sideView.setVisibility(zoomedOut ? View.GONE : View.VISIBLE);
			}
		});
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		updateLayoutSizes();
	}


	@Override
	public void onDocEvent(String code) {
		if (mediaShareFragment != null) {
			mediaShareFragment.handleDocEvent(code);
		}
	}


	public void resetVideoLayout() {
		binding.warmVideoLayout.setVisibility(View.GONE);
		binding.warmVideoView.stopPlayback();
		binding.warmVideoView.setVisibility(View.GONE);

		// Surfaces are restored only if a video was playing. Your own surface is always shown;
		// others only when shared or active and their user's publishState is 2 or 3.
		if (isVideoPlaying) {
			for (int i = 0; i < videoItems.size(); i++) {
				videoItems.get(i).videoLayout.setVisibility(View.VISIBLE);
				videoItems.get(i).surfaceView.setZOrderMediaOverlay(false);
				if (!videoItems.get(i).peerId.isEmpty() && videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
					videoItems.get(i).surfaceView.setVisibility(View.VISIBLE);
				} else if (videoItems.get(i).isShared || videoItems.get(i).isActive) {
					RoomUser user = TKRoomManager.getInstance().getUser(videoItems.get(i).peerId);
					if (user != null) {
						if (user.publishState >= 2 && user.publishState <= 3)
							videoItems.get(i).surfaceView.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		isVideoPlaying = false;
		WhiteBoradConfig.getsInstance().hideWalkView(false);
	}


	@Override
	public void onMessage(final int index, final String translateResult) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Guards against an index past the end of the message list.
				if (RoomState.chatMessages.size() > index) {
					RoomState.chatMessages.get(index).setVisible(true);
					RoomState.chatMessages.get(index).setDesc(translateResult);
					ListView listView = binding.chatList;
					// getChildAt counts from the first visible row. Example: index 12 with first
					// visible 10 gives child 2.
					View view = listView.getChildAt(index - listView.getFirstVisiblePosition());
					// the row may have scrolled out of view
					if (view != null) {
						HttpTextView txtChMsg = (HttpTextView) view.findViewById(R.id.txt_ch_msg);
						ImageView imgTranslation = (ImageView) view.findViewById(R.id.img_translation);
						TextView txtEngMsg = (TextView) view.findViewById(R.id.txt_eng_msg);
						View viewTranslate = view.findViewById(R.id.view);
						app.model.RoomInfo roomInfo = (app.model.RoomInfo) RoomState.chatMessages.get(index);
						String owner = TKRoomManager.getInstance().getMySelf().peerId.equals(roomInfo.getOwner().getPeerId()) ? getString(R.string.me) : roomInfo.getOwner().getNickName();
						getChatAdapter(OneToManyActivity.this).bindMessageBody(roomInfo, index, txtChMsg, txtEngMsg, imgTranslation, viewTranslate, owner);
					}
					// Scrolls only when the translated message is the last one.
					if (index == RoomState.chatMessages.size() - 1) {
						binding.chatList.setSelection(index);
					}
				}
			}
		});
	}


	@Override
	public void onPageEvent(int errorCode, String errorMessage) {
		super.onPageEvent(errorCode, errorMessage);

		if (errorCode == 1506 && !RoomState.isClassBegin) {
			autoPublishSelf();
		}
	}


	public void sendCurrentPage() {
		ShareDoc currentDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
		if (currentDoc != null) {
			JSONObject page = Packager.pageSendData(currentDoc);
			TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all", page.toString(), true, null, null);
		}
	}


	@Override
	public void onSendGiftRequested() {
		updateRoomUsers();
	}


	@Override
	public void onLayoutChanged() {
		// switchLayoutMode has already laid out the new mode.
	}


	@Override
	public void onClassBegin() {
		if (binding.promptLayout != null) {
			binding.promptLayout.setVisibility(View.GONE);
		}

		MediaStateManager.getInstance().setStopped(true);

		resetMovedVideos();

		RoomState.getInstance().reset();
		if (timeListener != null) {
			timeListener.reset();
		}

		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
		}

		//停止视频播放
		for (int i = 0; i < videoItems.size(); i++) {
			// Each item's stream view is detached, unplayed, recycled and reset before its layout
			// decision, and in that order, so the stop call still has the item's peer id.
			videoItems.get(i).videoLayout.removeView(videoItems.get(i).surfaceView);
			TKRoomManager.getInstance().unPlayVideo(videoItems.get(i).peerId);
			VideoViewFactory.getInstance().releaseRenderer(videoItems.get(i).surfaceView);
			resetVideoItem(videoItems.get(i));

			// When these conditions hold, only active or shared items lose their view here. Other
			// item views stay in studentsLayout even though the list is cleared below.
			if (VideoPagerManager.getInstance().canUseVideo() && videoItems.get(i).publishState != 0 && (roomLayoutMode == 1 || roomLayoutMode == 0 || roomLayoutMode == 5 || roomLayoutMode == 6)) {
				if (videoItems.get(i).isActive || videoItems.get(i).isShared) {
					binding.studentsLayout.removeView(videoItems.get(i).itemView);
				}
			} else {
				binding.studentsLayout.removeView(videoItems.get(i).itemView);
			}
		}

		// Cleared only after the loop, so the indexed gets above stay valid.
		videoItems.clear();

		if (mediaShareFragment != null) {
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(mediaShareFragment);
			fragmentTransaction.commitAllowingStateLoss();
			mediaShareFragment = null;
		}

		if (screenShareFragment != null) {
			// The field is replaced by the shared instance before the isAdded check, so the check
			// applies to that instance rather than the one held before.
			screenShareFragment = ScreenPresenter.getInstance();
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			if (screenShareFragment.isAdded()) {
				fragmentTransaction.remove(screenShareFragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
			screenShareFragment = null;
		}

		if (fileShareFragment != null) {
			fileShareFragment = FilePresenter.getInstance();
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			if (fileShareFragment.isAdded()) {
				fragmentTransaction.remove(fileShareFragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
			fileShareFragment = null;
		}

		binding.floatBackground.setVisibility(View.GONE);
	}


	public void moveFocusedToFront() {
		// "only" means no focused peer; otherwise displayMode holds a peerId. The match is swapped
		// to index 0 before sorting, and with no match the order is kept.
		if (displayMode.equals("only")) return;
		for (int i = 0; i < videoItems.size(); i++) {
			if (videoItems.get(i).peerId.equals(displayMode)) {
				Collections.swap(videoItems, 0, i);
				sortSeats(videoItems);
				break;
			}
		}
	}


	@Override
	public void setUserVisibleHint() {
		ScreenScale.scaleView(rootView, "OneToManyActivity  ----    onCreate");
		initToolsAndPanel(rootView);
	}


	@Override
	public void onDismiss() {
		// The toggle is unchecked at once but enabled again only after 100 ms.
		binding.memberListCheck.setChecked(false);
		binding.memberListCheck.postDelayed(new Runnable() {
			@Override
			public void run() {
				binding.memberListCheck.setEnabled(true);
			}
		}, 100);
	}


	@Override
	public void onClassEnd() {
		if (timeListener != null) {
			timeListener.reset();
		}
	}


	@Override
	public void onDismissed() {
		binding.controlCheck.setChecked(false);
		binding.controlCheck.postDelayed(new Runnable() {
			@Override
			public void run() {
				binding.controlCheck.setEnabled(true);
			}
		}, 100);

		// Nulled after cancel so later checks see no timer.
		if (PageState.timer != null) {
			PageState.timer.cancel();
			PageState.timer = null;
		}
	}


	@Override
	public void onDurationEvent(long duration) {
		if (timeListener != null) {
			// The start time is added only while the progress is still -1; otherwise the raw
			// duration is passed on.
			if (RoomInfo.startTime != null && !RoomInfo.startTime.isEmpty() && timeListener.getProgress() == -1) {
				// The start time is taken as seconds and turned into milliseconds by appending
				// "000". Example: "1234.5" becomes "1234.5000", then "1234" + "000" = 1234000, and
				// duration is added to that.
				String s = RoomInfo.startTime + "000";

				if (s.contains(".")) {
					s = s.split("[.]")[0] + "000";
				}

				// Long.parseLong throws NumberFormatException if the start time holds anything but
				// digits before the dot.
				long tEndTime = Long.parseLong(s) + duration;
				timeListener.updateProgress(tEndTime);
			} else {
				timeListener.updateProgress(duration);
			}
		}
	}


	@Override
	public void onShow() {
		CourseDialogFragment.getInstance().show(getSupportFragmentManager(), CourseDialogFragment.class.getName());
	}


	@Override
	public void onSignalEvent(String name, Object value, boolean exist, long delayTime, String peerId) {
		// A String value is kept and a Map is serialized to JSON text. Any other type, or null,
		// leaves signalValue null.
		String signalValue = null;
		if (null != value) {
			if (value instanceof String) {
				signalValue = (String) value;
			} else if (value instanceof Map) {
				Map targetMap = (Map) value;
				JSONObject object = new JSONObject(targetMap);
				signalValue = object.toString();
			}
		}

		switch (name) {
			case "videoLoop":
				handleVideoRoulette(signalValue, exist);
				break;

			case "EveryoneBanChat":
				enableAllChat(delayTime);
				break;

			case "FullScreen":
				restoreDefaultLayout();
				break;

			case "ClassBegin":
				// The toast shows only to a role-0 user when the sender is role 4 or 1. The room
				// is left in every case.
				if (!TextUtils.isEmpty(peerId) && TKRoomManager.getInstance().getMySelf().role == 0) {
					if (TKRoomManager.getInstance().getUser(peerId).role == 4) {
						ToastUtil.show(this, getString(R.string.tk_lasspatrol_del_classbegin), Toast.LENGTH_SHORT);
					} else if (TKRoomManager.getInstance().getUser(peerId).role == 1) {
						ToastUtil.show(this, getString(R.string.tk_assistant_del_classbegin), Toast.LENGTH_SHORT);
					}
				}
				RoomState.isClassBegin = false;
				leaveClassroom();
				break;

			case "OnlyAudioRoom":
				CourseDialogFragment.getInstance().getOrCreateAdapter(this).reloadDocs();
				// Cleared whatever the signal value or exist flag.
				audioOnlyRoom = false;
				actionPopup.onTeacherOverrideChanged(false);
				break;
			case "AssemblyDisband":
				if (TKRoomManager.getInstance().getMySelf().role == 2) {
					// Applies only to role 2 when a stored serial exists and differs from this
					// room's serial.
					if (!StringUtils.isEmpty(getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE).getString("serial", "")) &&
							!getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE).getString("serial", "").equals(RoomConfig.getInstance().getRoomId())) {
						assemblyState = 2;
						isActivityVisible = false;

						SharedPreferences pref = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("userName", TKRoomManager.getInstance().getMySelf().nickName);
						editor.putString("parentSerial", pref.getString("serial", ""));
						// commit writes synchronously, so the values are stored before the delayed
						// refresh runs.
						editor.commit();

						PageState.getInstance().setState(0);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								// Runs one second after the session state is set to 0.
								callRefreshLayout(OneToManyActivity.this);
							}
						}, 1000);
					}
				}
				break;
		}

	}


	private int videoWidth;

	private boolean openCamera;

	private float widthScale;

	private int videoHeight;

	private CountDownTimer secondTimer;

	private ArrayList<VideoItem> allStreamItems = new ArrayList<>();


	@Override
	public void onPublishEvent(String docUrl, String operation, long id, Object data, boolean flag, String userName) {
		// Converts the payload to JSON text for the cases below. A String is used as is and a Map
		// is serialized, so {"type":"openGraffiti"} becomes that same text. Any other type, or
		// null, leaves stringValue null.
		String stringValue = null;
		if (data != null) {
			if (data instanceof String) {
				stringValue = (String) data;
			} else if (data instanceof Map) {
				stringValue = new JSONObject((Map<?, ?>) data).toString();
			}
		}

		// operation must not be null, because a switch on a null String throws
		// NullPointerException. Every known case ends in break or return, and nothing follows the
		// switch.
		switch (operation) {
			case "AllGraffitiPermissions":
				try {
					JSONObject json = new JSONObject(stringValue);
					String type = json.optString("type").toString();
					if(type.equals("openGraffiti")){
						ToastUtil.show(OneToManyActivity.this, getString(R.string.open_the_draw), Toast.LENGTH_SHORT);
					}else if (type.equals("closeGraffiti")){
						ToastUtil.show(OneToManyActivity.this, getString(R.string.close_the_draw), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case "VideoChangeSize":
				applyScaleVideoData(stringValue);
				break;
			case "StreamFailure": // 发布流失败
				handlePublishFailure(stringValue);
				break;
			case "switchLayout":
				bottomBar2.refresh();
				// The flag is stored before applyNowLayout so that the layout code sees the new
				// board state.
				isBoardReady = flag;
				applyNowLayout(stringValue, flag);
				break;
			case "FileRename": // 文档重命名
				try {
					JSONObject jsonObject = new JSONObject(stringValue);
					long fileid = jsonObject.optLong("fileid");
					String filename = jsonObject.optString("filename");
					// Only the first list entry with a matching fileid is renamed. The current
					// file doc and the current media doc are checked separately, since they are
					// compared by fileid on their own.
					for (ShareDoc shareDoc : WhiteBoradConfig.getsInstance().getDocList()) {
						if (shareDoc.getFileid() == fileid) {
							shareDoc.setFilename(filename);
							break;
						}
					}

					// 改变当前文档标题
					if (WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid() == fileid) {
						WhiteBoradManager.getInstance().getCurrentFileDoc().setFilename(filename);
					}
					if (WhiteBoradManager.getInstance().getCurrentMediaDoc().getFileid() == fileid) {
						WhiteBoradManager.getInstance().getCurrentMediaDoc().setFilename(filename);
					}
					CourseDialogFragment.getInstance().refreshDocList(OneToManyActivity.this,
						WhiteBoradConfig.getsInstance().getDocList(), 0); // 刷新文档列表
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case "MiniBlackBoard_upload_Student":
			case "MiniBlackBoard_upload": {
				StringBuilder docUrl2=new StringBuilder();
				try {
					JSONObject object = new JSONObject(stringValue);
					String docdataname = object.getString("swfpath");
					// swfpath is split on dots and only the first two parts are used.
					// "doc/abc.pdf" gives the server prefix + "doc/abc-1.pdf", and "a.b.c" gives
					// "a-1.b". Without a dot the builder stays empty and an empty URL is still
					// passed on.
					if(docdataname.contains(".")){
						String[] names=docdataname.split("\\.");
						String docName=names[0];
						String type=names[1];
						docUrl2.append(Config.REQUEST_HEADERS).append(SharePadMgr.getInstance().getDocServerAddr()).append(docName).append("-1.").append(type);
					}
					ClassroomState.getInstance().sendDocumentUrl(docUrl2.toString(),docUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			case "ShowPage":
				// The toasts appear only for role 0 and only when another user sent the message.
				// bottomBar2.reset() below runs for every ShowPage, even when userName is empty.
				if (!TextUtils.isEmpty(userName)) {
					if (TKRoomManager.getInstance().getMySelf().role == 0 && !userName.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
						// pendingUserId holds the page seen at the previous ShowPage. If it equals
						// the current page, the toast reports a page show; otherwise it reports a
						// courseware switch. It is updated afterwards so the next message compares
						// against this one.
						if (pendingUserId.equals(bottomBar2.ownerId)) {
							if ((TKRoomManager.getInstance().getUser(userName)) != null && (TKRoomManager.getInstance().getUser(userName).role == 1)) {
								ToastUtil.showLong(OneToManyActivity.this, getString(R.string.tk_assistant_showpage));
							}
						}else { // 文档切换
							if ((TKRoomManager.getInstance().getUser(userName)) != null&& (TKRoomManager.getInstance().getUser(userName).role == 1)) {
								ToastUtil.showLong(OneToManyActivity.this, getString(R.string.tk_assistant_cut_courseware));
							}
						}

						if ((TKRoomManager.getInstance().getUser(userName)) != null&& (TKRoomManager.getInstance().getUser(userName).role == 2)) {
							ToastUtil.showLong(OneToManyActivity.this,getString(R.string.tk_student_showpage, TKRoomManager.getInstance().getUser(userName).nickName ));
						}
						pendingUserId = bottomBar2.ownerId;
					}
				}
				bottomBar2.refresh();
				break;
			case "BigRoom":
				AudioVolumeManager.getInstance().setHidden(true);
				break;
			case "ClassBegin":
				RoomState.isClassBegin = true;
				onClassDismiss(flag);
				resetVideoLayout();
				break;
			case "OnlyAudioRoom": // 音频房间  true 开启
				resetUserViews(flag);
				break;
			case "EveryoneBanChat":
				disableAllChat(id, flag);
				break;
			case "UpdateTime": // 计时器
				startClassTimer();
				// Time updates reach the recorder only while it is running and recording is
				// enabled.
				if (PlaybackManager.getInstance().isActive() && PlaybackManager.enabled) {
					PlaybackManager.getInstance().updateTime(id);
				}
				break;
			case "AssemblyDisband": // 房间解散
				// Role -1 ignores a disband, and so does a room whose parentSerial equals its own
				// serial. Only role 2 acts on it.
				if (TKRoomManager.getInstance().getMySelf().role == -1) {
					break;
				}

				if (RoomConfig.getInstance().parentSerial != null && RoomConfig.getInstance().parentSerial.equals(RoomConfig.getInstance().getRoomId())) {
					break;
				}

				if (TKRoomManager.getInstance().getMySelf().role == 2) {
					assemblyState = 1;
					isActivityVisible = false;
					// assemblyState and isActivityVisible are already set here, even when there is
					// no parent serial and the step stops early.
					if (StringUtils.isEmpty(RoomConfig.getInstance().parentSerial)) {
						break;
					}
					inputText = RoomConfig.getInstance().parentSerial;
					lastMessage = RoomConfig.getInstance().getRoomId();
					SharedPreferences config = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = config.edit();
					editor.putString("userName",
							TKRoomManager.getInstance().getMySelf().nickName);
					editor.putString("parentSerial", inputText);
					editor.putString("serial", lastMessage);
					// commit() writes synchronously, so the serials and nickname are stored before
					// the step changes and before the refresh that runs 1000 ms later.
					editor.commit();
					PageState.getInstance().setState(1);

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							callRefreshLayout(OneToManyActivity.this);
						}
					}, 1000);
				}

				break;
			case "videoLoop":
				handleVideoRoulette(stringValue, flag);
				break;
			case "allTurnPage":
				if (TKRoomManager.getInstance().getMySelf().role == 2) {
					try {
						if (new JSONObject(stringValue).optBoolean("allTurnPage")) {
							// With candraw but no totalauthority, the flip mode is 1 even though
							// canTurnPage is set true. In every other enabled branch the mode is
							// 0.
							if (TKRoomManager.getInstance().getMySelf().role == 2&&TKRoomManager.getInstance().getMySelf().properties.containsKey("candraw")&&DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))) {
								if (TKRoomManager.getInstance().getMySelf().properties.containsKey("totalauthority")&&DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("totalauthority"))) {
									PageState.canTurnPage = true;
									bottomBar2.setState(0);//打开翻页
								}else {
									PageState.canTurnPage = true;
									bottomBar2.setState(1);//关闭翻页
								}
								ToastUtil.show(OneToManyActivity.this, getString(R.string.turn_the_page), Toast.LENGTH_SHORT);
							}else {
								PageState.canTurnPage = true;
								ToastUtil.show(OneToManyActivity.this, getString(R.string.turn_the_page), Toast.LENGTH_SHORT);
								bottomBar2.setState(0);//打开翻页
							}

						} else {
							PageState.canTurnPage = false;
							ToastUtil.show(OneToManyActivity.this, getString(R.string.no_flipping), Toast.LENGTH_SHORT);
							bottomBar2.setState(1);//关闭翻页
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (TKRoomManager.getInstance().getMySelf().role == 0) {
					try {
						if (new JSONObject(stringValue).optBoolean("allTurnPage")) {// 允许全员翻页
							actionPopup.setFlipButtonState(true);
						} else {
							actionPopup.setFlipButtonState(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case "MainPeopleExchangeVideo"://交换主屏画面
				handleRoomMessage(stringValue);
				break;
			case "videoDraghandle":
				applyOtherVideoStyle(stringValue,flag);
				break;
			case "FullScreen":// 全屏
				handleFullScreenChange(id, stringValue, flag);
				break;
			case "allMute":
				// When all streams are muted locally, the mute toast is not shown. return behaves
				// like break here because nothing follows the switch.
				if(isMuteAllStream) {
					return;
				} else {
					try {
						JSONObject json = new JSONObject(stringValue);
						boolean allMute = json.getBoolean("allMute");
						if(allMute){
							ToastUtil.show(OneToManyActivity.this, getString(R.string.open_all_microphone), Toast.LENGTH_SHORT);
						}else {
							ToastUtil.show(OneToManyActivity.this, getString(R.string.close_all_microphone), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case "doubleClickVideo":
				handleDoubleScreen(stringValue);
				break;
			default:
				break;
		}
	}


	@Override
	public void onRefresh() {
		checkCameraPermission(102);
	}


	@Override
	public void onRoomReady() {
		VideoPagerManager.getInstance().setEnabled(FeatureFlags.isVideoPagerEnabled());
		VideoPagerManager.getInstance().init(this, binding.videoListPager, binding.bannerDotsLayout, allStreamItems, teacherRoleValue, assistantRoleValue, topMargin);

		// allSeats is static and shared across instances. If it holds fewer than 6 items, 12 more
		// are added, so 5 becomes 17. At 6 or more it is left unchanged.
		if(allSeats!=null&&allSeats.size()<6){
			for (int i = 0; i < 12; i++) {
				VideoItem videoItem=new VideoItem(this);
				allSeats.add(videoItem);
			}
		}
		RoomUser user=TKRoomManager.getInstance().getMySelf();
		Map<String, Object> properties = user.properties;
		if (properties != null && properties.containsKey("totalauthority") && DialogUtils.toBoolean(user.properties.get("totalauthority")))
		{
			// This is a one-shot delay. onTick does nothing and the properties are sent once after
			// 1000 ms. They go to "__all" for this user's own peerId, with publishstate 3.
			new CountDownTimer(1000,1000){
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					Map<String, Object> property = new HashMap<>();
					property.put("totalauthority", true);
					property.put("candraw", true);
					property.put("canupload", true);
					property.put("publishstate", 3);
					TKRoomManager.getInstance().changeUserProperty(user.peerId,"__all", property);
				}
			}.start();
		}

		if(TKRoomManager.getInstance().getMySelf().role==2 && FeatureFlags.isPhotoButtonEnabled()){
			binding.choosePhotoCheck.setVisibility(View.VISIBLE);
		} else {
			binding.choosePhotoCheck.setVisibility(View.GONE);
			PhotoControlPopup.getInstance().dismiss();
		}

		if(TKRoomManager.getInstance().getMySelf().role == 2) {

			SharedPreferences mSharedPreferences = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
			// A saved step above 2 restores disablechat from the stored preference. Otherwise
			// disablechat is reset to false locally and is not broadcast.
			int step = mSharedPreferences.getInt("step", 0);
			if(step > 2) {
				if(ChatPrefs.hasKey(this, "disablechatkey")){
					boolean disableChat = ChatPrefs.getBooleanPref(this, "disablechatkey", false);
					TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__allExceptAuditor",
							"disablechat", disableChat);
				}
			}else {
				TKRoomManager.getInstance().getMySelf().properties.put("disablechat", false);
				StringListStore.selfChatDisabled = false;
			}
		}

		if(TKRoomManager.getInstance().getMySelf().role == 2) {
			// The blacklist flag is stored under this user's own peerId. When it is stored, it is
			// broadcast to super users along with the nickname; when it is not, it is cleared
			// locally only.
			if(ChatPrefs.hasKey(this, TKRoomManager.getInstance().getMySelf().peerId)) {
				boolean inBlackList = ChatPrefs.getBooleanPref(this, TKRoomManager.getInstance().getMySelf().peerId, false);
				Map<String, Object> property = new HashMap<>();
				property.put("inblacklist", inBlackList);
				property.put("nickname", TKRoomManager.getInstance().getMySelf().nickName);
				TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__allSuperUsers", property);
			}
			else {
				TKRoomManager.getInstance().getMySelf().properties.put("inblacklist", false);
			}
		}
		for (RoomUser user2 : TKRoomManager.getInstance().getUsers().values()) {
			VersionJudgeUtil.mapDataChangeAdd(user2);
			// Only users with publishState 4 and role 0 or 2 get a view when the room connects.
			if (user2!=null&&user2.publishState==4&&((user2.role==0||user2.role==2))){
				onMediaEvent(user2.peerId,0);
				onDeviceEvent(user2.peerId,0);
				addUserView(user2);
			}

		}

		TKRoomManager.getInstance().setInBackGround(false);
		binding.loadingLayout.setVisibility(View.GONE);
		if (TKRoomManager.getInstance().getMySelf().role == -1)
		{
			binding.titleBarView.setVisibility(View.INVISIBLE);
			if(binding.playBackStub !=null){
				// A ViewStub can inflate only once. While backBarInflated is true, the contentView
				// from an earlier inflate is reused.
				if(!backBarInflated) {
					contentView = binding.playBackStub.inflate();
				}
				binding.auxLayout = contentView.findViewById(R.id.re_play_back);
				binding.auxLayoutTwo = contentView.findViewById(R.id.re_back_bar);
				if(videoLayoutParams != null){
					binding.auxLayoutTwo.setLayoutParams(videoLayoutParams);
				}
				binding.auxImage = contentView.findViewById(R.id.img_play_back_out);
				binding.auxText = contentView.findViewById(R.id.tv_back_name);
			}
			binding.auxImage.setOnClickListener(this);
			binding.auxText.setText(RoomConfig.getInstance().getRoomName());
			// The hide controller and the seek popup are created only once and reused on later
			// connects. The popup starts with progress -1.0.
			if(playbackHideController== null) {
				playbackHideController = new AutoHideController(this, new AutoHideController.HideListener() {
					@Override
					public void onHidden() {
						if(timeListener != null){
							timeListener.onHidden();
						}
					}
				});
			}
			if (timeListener == null) {
				timeListener = new PlaybackSeekPopup(OneToManyActivity.this, binding.auxLayout);
				timeListener.setProgress(-1.0);
			}
			// When the activity is ready, attaching is posted so that it runs after the pending
			// layout pass. Otherwise only isDragging is set and nothing is attached here.
			if(isActivityReady) {
				binding.auxText.post(new Runnable() {
					@Override
					public void run() {
						timeListener.attach(getPlaybackHideController(OneToManyActivity.this));
					}
				});
			}else {
				isDragging = true;
			}
			ClassroomState.getInstance().addListener(timeListener);

			// Returning true consumes every touch on the playback layer, so views underneath never
			// receive it. Only ACTION_UP does anything.
			binding.auxLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getActionMasked()) {
						case MotionEvent.ACTION_UP:
							if (DialogUtils.isTouchInsideView(event, binding.messageCheck)) {
								if (binding.messageCheck.isChecked()) {
									binding.messageCheck.setChecked(false);
								} else {
									binding.messageCheck.setChecked(true);
								}
							} else {
								if (!getPlaybackHideController(OneToManyActivity.this).visible) {
									// The room panel is shown first, and the seek popup is posted
									// so that it appears after the panel.
									getPlaybackHideController(OneToManyActivity.this).show(timeListener.seekBarContainer);
									binding.auxLayout.post(new Runnable() {
										@Override
										public void run() {
											timeListener.show();
										}
									});
								}
							}
							break;

						default:
							break;
					}
					return true;
				}
			});
		}
		HandUpController.getInstance().bindViews(binding.handUpIcon, binding.handUpText, binding.handUpLayout, this);
		TranslateHelper.getInstance().addListener(this);
		PhotoControlPopup.getInstance().setListener(this);
		enableControlButtons();
		showChatPanel();
		// Room types 5 and 6 fall back to 0 unless the screen is large; all other types are kept.
		// For example, type 5 on a phone becomes 0, while on a large screen it stays 5.
		roomType = RoomConfig.getInstance().getRoomType() != 5 && RoomConfig.getInstance().getRoomType() != 6 || DialogUtils.isLargeScreen(this)
				? RoomConfig.getInstance().getRoomType() : 0;
		ChatListener.getInstance().setup(this, roomType);

		layoutVideos();

		// Sizing is chosen by the raw room type for 2 but by the mapped roomType for 3. The sized
		// branch takes away topMargin plus 4 from the screen height.
		if (RoomConfig.getInstance().getRoomType() != 2 && roomType != 3) {
			VideoLayoutHelper.updateToolbarVisibility(binding);
		} else {
			VideoLayoutHelper.resizeContainer(binding,screenWidth,screenHeight - topMargin - 4);
		}

		initRoleViews(true);

		if (RoomConfig.getInstance().getRoomMode() == 1) {
			HandUpController.getInstance().show(OneToManyActivity.this);
		}

		if (FeatureFlags.isFloatingTipEnabled()) {
			if (TKRoomManager.getInstance().getMySelf().role == -1) {
				floatView.setText(getString(R.string.replay) +

						RoomConfig.getInstance().getRoomId() +getString(R.string.punished));
			} else {
				floatView.setText(

						TKRoomManager.getInstance().getMySelf().nickName + RoomConfig.getInstance().getRoomId() +

								getString(R.string.punished));
			}
			binding.floatBackground.startFloat();
		}

		// 学生默认能翻页
		if (RoomControler.isStudentCanTurnPage()) {
			actionPopup.setFlipButtonState(true);
		} else {
			actionPopup.setFlipButtonState(false);
		}

		if (TKRoomManager.getInstance().getMySelf().role != 4) {
			showNewUserGuide();
		}
		isReconnecting = true;
		startClassCountdown();

		// A room-wide mute that was active before the connect is applied again to playback.
		if(isMuteAllStream){
			setAllAudioPlayback(isMuteAllStream);
		}
	}


	public void showShareScreen(String path, Map<String, Object> attributes) {
		// The overlay is cleared only when a share is already active and the feature flag is on.
		if (isSharing && FeatureFlags.isShareOverlayEnabled()) {
			RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, false);
		}
		applyVolumeLevel(View.GONE);
		binding.fullscreenVideoLayout.findViewById(R.id.fullscreen_sf_video).setVisibility(View.GONE);

		// The presenter is set up again on every call, but the fragment is added to
		// fl_share_screen only when it is not yet added. This keeps a second call from adding it
		// twice.
		mediaShareFragment = MediaPresenter.getInstance();
		mediaShareFragment.attachLayout(videoLayoutParams2);
		mediaShareFragment.setMedia(path, attributes);
		mediaShareFragment.setMuted(audioMuted);
		mediaShareFragment.setLayout(binding.shareScreenLayout.getLayoutParams(), RoomState.isPlayback);

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		if (!mediaShareFragment.isAdded()) {
			binding.shareScreenLayout.setVisibility(View.VISIBLE);
			fragmentTransaction.replace(R.id.fl_share_screen, mediaShareFragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}


    private void noOp() {}


    /**
     * It only acts once the room is joined. Before class begins it sends state 0 on every run.
     * After that it cancels its own task and sends state 1 one time.
     */
    public class ClassStateTask extends TimerTask {
        @Override
        public void run() {
            if (RoomState.isJoinedRoom) {
                if (!RoomState.isClassBegin) {
                    OneToManyActivity.callSetStartButtonState(OneToManyActivity.this, 0);
                } else {
                    OneToManyActivity.getPollTask(OneToManyActivity.this).cancel();
                    OneToManyActivity.callSetStartButtonState(OneToManyActivity.this, 1);
                }
            }
        }
    }


    public class ClassTimeTask extends TimerTask {
        @Override
        public void run() {
            // advance the clock by one tick and recompute the elapsed class time
            PageState.elapsed = (PageState.ticks += 1L) - PageState.startTicks;
            // The clock keeps advancing before class begins; only the display refresh waits for
            // it.
            if (RoomState.isClassBegin) {
                OneToManyActivity.callUpdateClassTimer(OneToManyActivity.this);
            }
        }
    }
}
