package com.zalnotra.ui.activity;

import android.animation.AnimatorSet;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.zalnotra.ui.view.guide.StudentHandUpGuide;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.model.FileResult;
import app.model.Position;
import app.classroom.popup.ChatListener;
import app.classroom.popup.SpeedModePopup;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.ClassOverPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.TextTipPopup;
import app.classroom.popup2.VideoLayoutHelper;
import app.sdk.popup.VideoMoveHelper;
import app.classroom.popup2.VideoSizeUtil;
import app.classroom.RoomInfo;
import app.sdk.room.RoomSession;
import app.sdk.room.RoomSettings;
import app.sdk.room.ServerConfig;
import app.sdk.tools.TimeUtils;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.videopager.VideoPagerManager;
import app.util.DensityUtils;
import app.sdk.util.LayoutSettings;
import app.util.RoomMessageListener;
import app.sdk.util.ScreenUtils;
import app.util.VideoViewFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener, ChatInputListener.InputCallback,
        CourseDialogFragment.CourseDialogListener, AllActionPopup.AllActionListener,
        MemberListPopup.DismissCallback, ChatListener.ChatCallback, SpeedModePopup.SpeedModeListener,
        MessageListener, ActionListener, FragmentUserVisibleHint, RoomMessageListener.CaptureCallback,
        CustomerServiceHelper.OnStatusListener {
    public static List<VideoItem> allSeats = new ArrayList<>();
    private boolean isGuideShowing;
    private ClassOverPopup chatHelper;
    private StudentHandUpGuide handUpGuide;
    private Map<String, Object> attributes;
    private PollTask pollTask;
    private double cellWidth;
    private float mScaleFactor;
    private double cellHeight;
    private float mScaleY;
    private int pageIndex;
    public PadClassroomHolder classroomViews;
    private boolean isMuted2;
    private CountDownTimer countDownTimer;
    private boolean backBarInflated;
    private View contentView;
    private boolean isDragging;
    private long giftCount;
    private long lastPollTime;
    private f.d.a.r.q.g.c_2 loadedDrawable;
    private RelativeLayout.LayoutParams videoLayoutParams2;
    private AnimatorSet animatorSet;
    private int displayMode2;
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    public ArrayList<VideoItem> allVideoHolders = new ArrayList<>();
    public ArrayList<VideoItem> audioViews = new ArrayList<>();
    private boolean fileLoaded = false;
    private Map<String, Position> mPendingViewSettings = new HashMap<>();
    private Map<String, Float> volumeMap = new HashMap<>();
    private ArrayList<String> handUpUserIds = new ArrayList<>();
    private String displayMode = "only";
    private boolean isAudioOnly = false;
    private TextTipPopup pollTimer = null;
    private SoundPool soundPool = null;
    private int currentPageIndex = 0;
    private String inputText = "";
    private String lastMessage = "";
    private boolean isVideoPlaying = false;
    private int lastLayoutMode = -1;
    public boolean isCameraEnabled = true;
    public boolean isMicEnabled = true;
    public int columnCount = 1;
    public int layoutMode = 0;
    public int headerHeight = 0;
    public int currentPageIndex2 = 0;
    public double customRatio = 0.0;
    public boolean autoPlay = true;
    private String pendingUserId = "";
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

    /**
     * While the class-start check is enabled, each run sets the start button to state 0 until the
     * class begins. On the first run after that, the task cancels itself and sets state 1 once.
     * While the check is disabled, a run does nothing and the task keeps running.
     */
    public class PollTask extends TimerTask {
        @Override
        public void run() {
            if (RoomSettings.isClassStartCheckEnabled()) {
                if (!RoomSession.isClassBegin) {
                    OneToManyActivity.callSetStartButtonState(OneToManyActivity.this, 0);
                } else {
                    OneToManyActivity.getPollTask(OneToManyActivity.this).cancel();
                    OneToManyActivity.callSetStartButtonState(OneToManyActivity.this, 1);
                }
            }
        }
    }

    // Moves a user's video onto the whiteboard at the given relative position, or takes it back.
    private void moveVideoToWhiteboard(String peerId, float topRatio, float leftRatio, boolean isMoved) {
        int offset;
        if (ScreenUtils.isTablet(this)) {
            if (layoutState == 5) {
                int freeWidth;
                int margin;
                if (allVideoHolders.size() == 0) {
                    if (!VideoPagerManager.getInstance().isPagerShown()) {
                        offset = 0;
                    } else {
                        freeWidth = windowWidth - sideWidth;
                        margin = videoMargin;
                        // The offset is the width of one cell when five and a half cells and six
                        // margins share the width left beside the side panel. Example: windowWidth
                        // 2000, sideWidth 400 and videoMargin 10 give (1600 - 60) / 5.5 = 280,
                        // plus 10 = 290.
                        offset = (int) ((freeWidth - margin * 6) / 5.5) + margin;
                    }
                } else {
                    freeWidth = windowWidth - sideWidth;
                    margin = videoMargin;
                    offset = (int) ((freeWidth - margin * 6) / 5.5) + margin;
                }
            } else {
                // Example: windowHeight 1000 and videoMargin 10 give (1000 - 20) / 4 = 245.
                offset = (windowHeight - videoMargin * 2) / 4;
            }
        } else {
            int margin;
            int scaledHeight;
            if (VideoPagerManager.getInstance().isActive()) {
                if (VideoPagerManager.getInstance().getPagedItems().size() != 0) {
                    int halfWidth = (windowWidth - sideWidth) / 2;
                    margin = videoMargin;
                    // The multiply comes before the divide, so integer division loses less.
                    // Example: windowWidth 1600, sideWidth 400, margin 10 and a 3:4
                    // height-to-width ratio give (600 - 40) * 3 / 4 = 420, so the offset is 440.
                    scaledHeight = (halfWidth - margin * 4) * heightRatio / widthRatio;
                    offset = scaledHeight + margin * 2;
                } else {
                    offset = 0;
                }
            } else if (allVideoHolders.size() != 0) {
                int halfWidth = (windowWidth - sideWidth) / 2;
                margin = videoMargin;
                scaledHeight = (halfWidth - margin * 4) * heightRatio / widthRatio;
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
                                            DensityUtils.dp2px(this, ScreenUtils.isTablet(this) ? 12.0F : 10.0F));
                            item.videoLayout.addView(renderer, 1);
                            item.surfaceView.setZOrderMediaOverlay(false);
                        }
                        // Mirroring is set only for other users' video. The local user's renderer
                        // keeps its current setting.
                        if (!TKRoomManager.getInstance().getMySelf().peerId.equals(peerId)) {
                            if (RoomSettings.isVideoMirrored()) {
                                item.surfaceView.setMirror(true);
                            } else {
                                item.surfaceView.setMirror(false);
                            }
                        }
                        TKRoomManager.getInstance()
                                .playVideo(peerId, item.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                        VideoSizeUtil.getInstance().setVideoSize((int) cellWidth, (int) cellHeight, item, -1, -1);
                    }
                    if (user.getPublishState() == 3 || user.getPublishState() == 1) {
                        TKRoomManager.getInstance().playAudio(peerId);
                    }
                    videoItems.get(index).parentLayout.setVisibility(0);
                    if (VideoPagerManager.getInstance().isActive()) {
                        if (classroomViews.videoLayer.indexOfChild(item.parentLayout) == -1) {
                            classroomViews.videoLayer.addView(item.parentLayout);
                        }
                        double width = cellWidth;
                        VideoLayoutHelper.layoutVideo(this, item, (int) width, (int) cellHeight, (int) width, (int) width);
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
                if (layoutState == 5 && (allVideoHolders.size() > 0 || VideoPagerManager.getInstance().isPagerShown())) {
                    availableWidth = classroomViews.whiteboardLayout.getWidth() - videoWidth - videoMargin * 4;
                    availableHeight = classroomViews.whiteboardLayout.getHeight() - offset - videoHeight;
                    videoHeight = videoMargin * 4;
                } else if (videoItems.size() == 1 && !ScreenUtils.isTablet(this)) {
                    availableWidth = classroomViews.whiteboardLayout.getWidth() - videoWidth;
                    availableHeight = classroomViews.whiteboardLayout.getHeight();
                } else {
                    availableWidth = classroomViews.mainLayout.getWidth() - videoWidth;
                    availableHeight = classroomViews.mainLayout.getHeight();
                }
                // Example: availableHeight 800, videoHeight 200, topRatio 0.5 and margin 10 give
                // 600 * 0.5 + 20 = 320.
                float top = (availableHeight - videoHeight) * topRatio + videoMargin * 2;
                if (ScreenUtils.isTablet(this) && layoutState == 5
                        && (allVideoHolders.size() > 0 || VideoPagerManager.getInstance().isPagerShown())) {
                    // On tablets in layout state 5 with a video row present, the video is pushed
                    // down by the row offset.
                    top += (float) offset;
                }
                if (!item.isMoved && item.publishState != 0
                        && !item.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && audioPlayEnabled) {
                    TKRoomManager.getInstance().playAudio(item.peerId);
                }
                // The row offset is added to the left position only when LayoutSettings.videoSide
                // is 1.
                float leftBase = (LayoutSettings.videoSide != 1 ? 0 : offset) + availableWidth * leftRatio;
                int margin = videoMargin;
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
                VideoSizeUtil.getInstance().setVideoSize(videoWidth, videoWidth / 4 * 3, item, -1, -1);
                // The pending position for this peer is dropped because a position is being
                // applied now.
                mPendingViewSettings.remove(peerId);
                if (VideoPagerManager.getInstance().isActive()) {
                    // Video is played again when the item's pager page is not the page currently
                    // shown.
                    if (item.pagerPage != VideoPagerManager.getInstance().getCurrentPage()) {
                        TKRoomManager.getInstance()
                                .playVideo(peerId, item.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                    }
                    if (item.inVideoPager) {
                        VideoPagerManager.getInstance().setSlotVisibility(item.pagerPage, item.pagerIndex, 0);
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
                VideoMoveHelper.moveTo(item, (int) left, (int) top);
                layoutVideos();
            } else {
                if (item.isMoved && item.publishState != 0
                        && !item.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && audioPlayEnabled) {
                    TKRoomManager.getInstance().unPlayAudio(item.peerId);
                }
                item.isMoved = false;
                item.isScaled = false;
                // The item goes back to its pager slot only while it is still attached directly to
                // videoLayer.
                if (item.inVideoPager && VideoPagerManager.getInstance().isActive() && item.publishState != 0
                        && item.parentLayout.getParent() != null
                        && item.parentLayout.getParent() == classroomViews.videoLayer) {
                    VideoPagerManager.getInstance().setSlotVisibility(item.pagerPage, item.pagerIndex, 8);
                    VideoPagerManager.getInstance().returnToSlot(item, item.pagerPage, item.pagerIndex);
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
                if (!VideoPagerManager.getInstance().isActive() || item.publishState == 0) {
                    layoutVideos();
                }
            }
            break;
        }
    }

    public static void callResetUnreadBadge(OneToManyActivity activity) {
        activity.resetUnreadBadge();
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
            boolean pagerActive = VideoPagerManager.getInstance().isActive();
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
                        VideoPagerManager.getInstance().removeItem(videoItems.get(index));
                        break removeView;
                    }
                }
                classroomViews.videoLayer.removeView(videoItems.get(index).parentLayout);
                int state = layoutState;
                // In states 5 and 6, with the pager shown and exactly 8 items, the item is also
                // removed from the pager.
                if ((state == 5 || state == 6) && VideoPagerManager.getInstance().isPagerShown()
                        && videoItems.size() == 8) {
                    VideoPagerManager.getInstance().removeItem(videoItems.get(index));
                }
            }
            int isTeacher = user.role != 0 ? 0 : teacherFlag;
            releaseVideoHolder(videoItems.get(index));
            resetStreamView(videoItems.get(index));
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
                    && VideoPagerManager.getInstance().isPagerShown()) {
                int size = videoItems.size();
                RoomSession.getInstance();
                // The seat limit is 7 when the first stage user has role 0, otherwise 6. The pager
                // is rebuilt only when the remaining count equals that limit exactly.
                if (RoomSession.stageUsers.size() > 0) {
                    RoomSession.getInstance();
                    if (RoomSession.stageUsers.get(0).role == 0) {
                        seatLimit = 7;
                    }
                }
                if (size == seatLimit) {
                    VideoPagerManager.getInstance().rebuild(classroomViews.videoLayer);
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
        Long startTime = RoomInfo.getInstance().classStartTime;
        Long now = TimeUtils.currentSeconds();
        // This runs only for role 0, while the current time is before the start time and the class
        // has not begun.
        if (now < startTime && !RoomSession.isClassBegin && TKRoomManager.getInstance().getMySelf().role == 0) {
            // The remaining time sits in a one-element array so the anonymous timer can change it.
            // It starts at a whole number of seconds times 1000 and drops by 1000 each tick, so
            // the exact 300000 and 60000 checks can match. Example: a start 400 seconds away gives
            // 400000, which reaches 300000 after 100 ticks.
            long[] remaining = {(startTime - now) * 1000L};
            ClassOverPopup popup = new ClassOverPopup(this);
            countDownTimer = new CountDownTimer(remaining[0], 1000L) {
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
                        popup.show(OneToManyActivity.getRootView(OneToManyActivity.this), false, "5");
                    } else if (left[0] == 60000L) {
                        popup.show(OneToManyActivity.getRootView(OneToManyActivity.this), false, "1");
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
                    if (VideoPagerManager.getInstance().isActive() && mySelf.role != 0) {
                        int state = layoutState;
                        if (state == 1 || state == 0 || state == 5 || state == 6) {
                            if (videoItems.get(i).isMoved || videoItems.get(i).isSplitScreen) {
                                classroomViews.videoLayer.removeView(videoItems.get(i).parentLayout);
                            }
                            VideoPagerManager.getInstance().removeItem(videoItems.get(i));
                        } else {
                            classroomViews.videoLayer.removeView(videoItems.get(i).parentLayout);
                        }
                    } else {
                        classroomViews.videoLayer.removeView(videoItems.get(i).parentLayout);
                    }
                    resetStreamView(videoItems.get(i));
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
            RoomSession.getInstance().loadUsers();
            boolean autoPublish = RoomSettings.isAutoPublish();
            boolean hasPeer = true;
            if (autoPublish && mySelf.getPublishState() == 0) {
                // Publishing starts only while fewer users publish than the room's maximum video
                // count.
                if (RoomSession.publishingUsers.size() < RoomInfo.getInstance().getMaxVideoCount()) {
                    if (!RoomSession.publishWithoutLimit && mySelf.role != 0) {
                        // A non-teacher without publishWithoutLimit also needs more than one seat
                        // and at least two free video slots. Example: with a maximum of 6, at most
                        // 4 may already be publishing.
                        if (RoomInfo.getInstance().getSeatCount() > 1
                                && RoomSession.publishingUsers.size() < RoomInfo.getInstance().getMaxVideoCount() - 1) {
                            TKRoomManager.getInstance()
                                    .changeUserProperty(mySelf.peerId, "__all", "publishstate", Integer.valueOf(3));
                        }
                    } else if (RoomSession.isAudioOnlyRoom) {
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
        activity.placeDraggedView(leftMargin, topMargin);
    }

    public static PollTask getPollTask(OneToManyActivity activity) {
        return activity.pollTask;
    }

    private void loadRoomFiles() {
        try {
            f.n.a.a.z params = new f.n.a.a.z();
            TKRoomManager.getInstance().getRoomProperties();
            // A non-numeric serial throws NumberFormatException, which the catch below prints, and
            // no request is sent.
            params.j("serial", Integer.parseInt(ServerConfig.roomSerial));
            String url = "https://" + ServerConfig.serverHost + ":443/ClientAPI/getroomfile";
            HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
                @Override
                public void success(int code, JSONObject object) {
                    List<FileResult.FileItem> list = new f.h.b.f_2().n(object.toString(), FileResult.class).getFiles();
                    if (list != null && list.size() > 0) {
                        for (FileResult.FileItem file : list) {
                            // Only files of type "1" are handled.
                            if ("1".equals(file.getType())) {
                                HashMap map = new HashMap<>();
                                map.put("filename", file.getFileName());
                                map.put("fileid", file.getFileId());
                                String path = file.getPath();
                                // Character 46 is '.'. The page path puts "-1" before the last
                                // dot, so "/a/b.pdf" becomes "/a/b-1.pdf". Paths without a dot are
                                // skipped.
                                int lastIndexOf = path.lastIndexOf(46);
                                if (lastIndexOf != -1) {
                                    String pagePath = String.format("%s-%d%s", path.substring(0, lastIndexOf),
                                            Integer.valueOf(1), path.substring(lastIndexOf));
                                    String fileUrl = "http://" + WhiteBoradConfig.getsInstance().getFileServierUrl() + pagePath;
                                    OneToManyActivity.showUserTip(OneToManyActivity.this, fileUrl);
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
        return activity.attributes;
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
            if (RoomSession.studentUsers.size() > 4 && allSeats.size() <= 6) {
                createSeats(false);
            } else if (RoomSession.studentUsers.size() > 10 && allSeats.size() <= 12) {
                createSeats(false);
            } else if (RoomSession.studentUsers.size() > 16 && allSeats.size() <= 18) {
                createSeats(true);
            }
        }
    }

    public static boolean isFileLoaded(OneToManyActivity activity) {
        return activity.fileLoaded;
    }

    public static ClassOverPopup getChatHelper(OneToManyActivity activity) {
        return activity.chatHelper;
    }

    public static boolean setFileLoaded(OneToManyActivity activity, boolean fileLoaded) {
        activity.fileLoaded = fileLoaded;
        return fileLoaded;
    }

    public static ClassOverPopup setChatHelper(OneToManyActivity activity, ClassOverPopup popup) {
        activity.chatHelper = popup;
        return popup;
    }
}
