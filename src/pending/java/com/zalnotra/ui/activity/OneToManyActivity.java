package com.zalnotra.ui.activity;

import a.p.a.k_2;
import a.p.a.s;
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
import app.core.classroom.fragment.FilePresenter;
import app.core.classroom.fragment.MediaPresenter;
import app.core.classroom.fragment.ScreenPresenter;
import app.core.classroom.view.ClassroomHolder;
import app.classroom.view.VideoItem;
import app.core.classroom.widget.AnswerPopup;
import app.classroom.popup2.AutoHideController;
import app.classroom.popup2.CountdownPopup;
import app.classroom.ui.IsolationPopup;
import app.core.classroom.widget.RollCallPopup;
import app.classroom.ui.ShareMediaController;
import app.core.classroom.widget.list.SeatListPopup;
import app.videopager.VideoPagerManager;
import app.classroom.PageState;
import app.classroom.RoomConfig;
import app.data.RoomFlags;
import app.classroom.RoomState;
import app.model.Position;
import app.core.manager.CellOrderManager;
import app.core.model.RoomData;
import app.core.popup.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.ClassOverPopup;
import app.classroom.popup2.DragViewHelper;
import app.classroom.popup2.MemberListPopup;
import app.core.popup.RoomPopup;
import app.classroom.popup2.ShareWindowHelper;
import app.core.popup.StreamPopup;
import app.classroom.popup2.TextTipPopup;
import app.core.util.CaptureHelper;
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

public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.SendListener, CourseDialogFragment.CourseDialogListener, AllActionPopup.AllActionListener, MemberListPopup.DismissCallback, ChatListener.ChatEventListener, SpeedModePopup.SpeedModeListener, MessageListener, ActionListener, FragmentUserVisibleHint, CaptureHelper.CaptureCallback, CustomerServiceHelper.OnStatusListener {

    // 定时检查状态，结束后取消任务
    public class PollTask extends TimerTask {
        @Override
        public void run() {
            // Nothing runs while polling is disabled. Each run passes 0 until the room is
            // finished; on the first run after that, the task cancels itself and passes 1.
            // Cancelling first means no later run happens, while the current run still finishes
            // its update.
            if (RoomFlags.isPollingEnabled()) {
                if (!RoomState.isFinished) {
                    OneToManyActivity.updatePollState(OneToManyActivity.this, 0);
                } else {
                    OneToManyActivity.getPollTask(OneToManyActivity.this).cancel();
                    OneToManyActivity.updatePollState(OneToManyActivity.this, 1);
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
    private RoomPopup roomPopup;
    private RoomData roomData;
    private boolean isGuideShowing;
    private ClassOverPopup classOverPopup;
    private WBFragment whiteboardFragment;
    private StudentHandUpGuide handUpGuide;
    private k_2 fragmentManager;
    private boolean cameraPaused;
    private s fragmentTransaction;
    private MediaPresenter mediaFragment;
    private FunctionControlGuide functionGuide;
    private Map<String, Object> extraParams;
    private IsolationPopup isolationPopup;
    private String currentUserId;
    private FunctionControlGuide functionControlGuide;
    private String activeUserId;
    private SeatListPopup seatListPopup;
    private ScreenPresenter bottomBar;
    private GuideTeacher guideTeacher;
    private FilePresenter answerFragment;
    private PollTask pollTask;
    private float dragStartX;
    private float dragStartY;
    private double cellWidth;
    private float mScaleFactor;
    private double cellHeight;
    private float mScaleY;
    private double bottomRatio;
    private boolean isDragging;
    private AllActionPopup controlPopup;
    private float pressX;
    private ShareWindowHelper shareWindowHelper;
    private float pressY;
    private int layoutStyle;
    public ClassroomHolder binding;
    private int clickCount;
    private AnswerPopup answerPopup;
    private CountDownTimer countDownTimer;
    private AutoHideController autoHideController;
    private boolean isRecording;
    private CountDownTimer countdownTimer2;
    private StreamPopup streamPopup;
    private boolean isSwitchScreen;
    private View contentView;
    private RollCallPopup rollCallPopup;
    private FaceShareFragment faceShareFragment;
    private ShareMediaController shareMediaController;
    private String lastUserId;
    public RelativeLayout.LayoutParams videoLayoutParams;
    private CountdownPopup countdownPopup;
    private boolean fileLoaded;
    private View rootView;
    private boolean isHandUpGuideShown;
    private long lastPollTime;
    private long lastClickTime;
    private f.d.a.r.q.g.c_2 imageResource;
    private RelativeLayout.LayoutParams videoLayoutParams2;
    private AnimatorSet animatorSet;
    private int pageIndex;
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    public ArrayList<VideoItem> allVideoHolders = new ArrayList<>();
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
    private Map<String, Float> volumeMap = new HashMap<>();
    private boolean cameraRequested = false;
    private boolean hasPendingPause = false;
    private ArrayList<String> handUpUserIds = new ArrayList<>();
    private boolean isActivityVisible = true;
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
    private int lastLayoutMode = -1;
    public boolean isCameraEnabled = true;
    public boolean isMicEnabled = true;
    public int columnCount = 1;
    public int headerHeight = 0;
    public int currentPageIndex = 0;
    public int footerHeight = 0;
    public double heightScale = 0.0;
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

    public static RoomPopup getRoomPopup(OneToManyActivity activity) {
        return activity.roomPopup;
    }

    private void showDocFragment() {
        this.applyVolumeLevel(0);
        this.answerFragment = FilePresenter.create();
        this.fragmentManager = this.O();
        this.fragmentTransaction = this.fragmentManager.j();
        if (this.answerFragment.isAdded()) {
            this.fragmentTransaction.C(this.answerFragment);
            this.fragmentTransaction.r();
        }
        // The field is null after this call whether or not the fragment was removed.
        this.answerFragment = null;
    }

    /**
     * The static setters return the value they store, so a caller can assign and use it in one
     * expression.
     */
    public static double setDefaultScale(OneToManyActivity activity, double scale) {
        activity.defaultScale = scale;
        return scale;
    }

    public static RoomPopup setRoomPopup(OneToManyActivity activity, RoomPopup popup) {
        activity.roomPopup = popup;
        return popup;
    }

    private void showFileFragment() {
        this.applyVolumeLevel(0);
        this.bottomBar = ScreenPresenter.create();
        this.fragmentManager = this.O();
        this.fragmentTransaction = this.fragmentManager.j();
        if (this.bottomBar.isAdded()) {
            this.fragmentTransaction.C(this.bottomBar);
            this.fragmentTransaction.r();
        }
        // The field is null after this call whether or not the fragment was removed.
        this.bottomBar = null;
    }

    public static String getCurrentUserId(OneToManyActivity activity) {
        return activity.currentUserId;
    }

    public static StreamPopup getStreamPopup(OneToManyActivity activity) {
        return activity.streamPopup;
    }

    public static ArrayList getHandUpUserIds(OneToManyActivity activity) {
        return activity.handUpUserIds;
    }

    public static void callPlayVideoUrl(OneToManyActivity activity, String url) {
        activity.playVideoUrl(url);
    }

    // 将slot为0的视频窗口移到首位
    private void sortVideoHolders() {
        // Lists with 0 or 1 items are left alone. If several items have slot 0, each one found is
        // swapped to the front in turn, so the last one in list order ends up first. For example,
        // slots [3, 0a, 5, 0b] become [0b, 3, 5, 0a].
        if (videoItems.size() > 1)
            for (int i = 0; i < videoItems.size(); i++) {
                if (videoItems.get(i).slot == 0 && i != 0) {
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
        RoomState.getInstance().resetUsers();

        // Only users with role 2 are collected. They are keyed by peerId, so a repeated peerId
        // keeps the last entry. If none are found, nothing is shown.
        for (RoomUser users : RoomState.roomUsers) {
            if (users.role == 2) {
                listAll.put(users.peerId, users);
            }
        }

        if (listAll.size() != 0) {
            if (RoomConfig.getInstance().getActiveStreams().size() > 0) {
                // The window is half the whiteboard's width and 80% of its height, using integer
                // division. For example, a width of 1005 gives 100 * 5 = 500.
                shareWindowHelper.showWindow(binding.whiteboardLayout.getWidth() / 10 * 5, binding.whiteboardLayout.getHeight() / 10 * 8, binding.whiteboardLayout,
                        listAll, false, 0);
            } else {
                PageState.getInstance().showUsers(listAll, null, this);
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
        if (VideoPagerManager.getInstance().canUseVideo() && !videoHolder.pendingAdd && videoHolder.slot != 0 && (displayMode2 == 0 || displayMode2 == 1)) {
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
        return activity.pendingViewSettings;
    }

    private void initListeners() {
        TranslateHelper.getInstance().addListener(this);
        CourseDialogFragment.getInstance().setListener(this);


        binding.exitButton.setOnClickListener(this);
        binding.micButton.setOnClickListener(this);
        binding.cameraButton.setOnClickListener(this);
        binding.shareButton.setOnClickListener(this);
        binding.chatButton.setOnClickListener(this);
        binding.pageUpButton.setOnClickListener(this);
        binding.sideButton.setOnClickListener(this);
        binding.settingsButton.setOnClickListener(this);
        binding.handUpButton.setOnClickListener(this);
        binding.rewardButton.setOnClickListener(this);
        binding.micSwitch.setOnCheckedChangeListener(this);
        binding.cameraSwitch.setOnCheckedChangeListener(this);
        binding.drawSwitch.setOnCheckedChangeListener(this);
        binding.flipSwitch.setOnCheckedChangeListener(this);
        binding.audioSwitch.setOnCheckedChangeListener(this);
        binding.videoSwitch.setOnCheckedChangeListener(this);
        binding.muteSwitch.setOnCheckedChangeListener(this);
        binding.speakSwitch.setOnCheckedChangeListener(this);


        binding.handUpButton.setOnClickListener(this);


        binding.leftArrow.setOnClickListener(this);

        binding.pageNextButton.setOnClickListener(this);
        binding.pagePrevButton.setOnClickListener(this);

        binding.zoomButton.setOnClickListener(this);


        binding.downloadProgressView.setJumpOverClieck(new DownloadProgressView.JumpOverClieck() {
            @Override
            public void jumpover() {
                // The order is: mark the media as playing, post to the SDK, hide the progress
                // view, then set the doc state to 0.
                setPlayingMedia(OneToManyActivity.this, true);
                ProLoadingDoc.getInstance().postTksdk();
                binding.downloadProgressView.setVisibility(View.GONE);
                changeDocState(OneToManyActivity.this, 0);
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
                        moveToolsLayout(OneToManyActivity.this, screenX, (int) (screenY - scaleValue - topMargin));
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
        activity.layoutUserWindow(peerId, x, y, visible);
    }
}
