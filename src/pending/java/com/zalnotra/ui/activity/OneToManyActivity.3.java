package com.zalnotra.ui.activity;

import android.os.Build;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.presenter.FilePresenter;
import app.classroom.presenter.ScreenPresenter;
import app.classroom.ui.PageFlipController;
import app.classroom.ui.ShareMediaController;
import app.floatanim.TextSprite;
import app.videopager.VideoPagerManager;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.data.ChatPrefs;
import app.data.LayoutHelper;
import app.data.RaiseHandChecker;
import app.data.StringListStore;
import app.model.Position;
import app.classroom.popup.ChatListener;
import app.classroom.popup.SpeedModePopup;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.RoomViewHelper;
import app.room.ClassroomCleaner;
import app.classroom.FeatureFlags;
import app.classroom.RoomState;
import app.classroom.toolbar.ToolbarStyler;
import app.util.DensityUtils;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.VideoViewFactory;
import com.classroomsdk.fragment.WBFragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WBSession;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.FunctionControlGuide;
import com.zalnotra.ui.view.guide.GuideTeacher;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener, ChatInputListener.InputCallback,
        CourseDialogFragment.CourseDialogListener, AllActionPopup.AllActionListener,
        MemberListPopup.DismissCallback, ChatListener.ChatCallback, SpeedModePopup.ModeCallback,
        MessageListener, ActionListener, FragmentUserVisibleHint, RoomMessageListener.CaptureCallback,
        CustomerServiceHelper.OnStatusListener {

    private WBFragment whiteboardFragment;
    private FunctionControlGuide functionControlGuide;
    private FunctionControlGuide functionGuide;
    private String currentUserId;
    private TextSprite bigVideoView;
    private ScreenPresenter bottomBar;
    private GuideTeacher guideTeacher;
    private FilePresenter answerFragment;
    private PollTask pollTask;
    private float heightScale;
    private double cellWidth;

    public class PollTask extends TimerTask {

        @Override
        public void run() {
            // While class has not begun, every run reports 0. Once class begins, the task cancels
            // itself, so the report of 1 happens on at most one run.
            if (FeatureFlags.isFlag47Enabled()) {
                if (!RoomState.isClassBegin) {
                    onPollTick(OneToManyActivity.this, 0);
                } else {
                    getPollTask(OneToManyActivity.this).cancel();
                    onPollTick(OneToManyActivity.this, 1);
                }
            }
        }
    }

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
                mediaController.onShowLayout();
            } else {
                mediaController.onHideLayout();
            }
        } else {
            mediaController.onLayoutDismiss();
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
            if (FeatureFlags.isFlag50Enabled() && RoomState.isTeacherFullScreen) {
                for (int i = 0; i < RoomState.roomUsers.size(); i++) {
                    RoomUser roomUser = RoomState.roomUsers.get(i);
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
        if (binding.fullscreenVideoView != null) {
            binding.fullscreenVideoView.setLayoutParams(videoLayoutParams2);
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
        if ((retryCount == 1 || retryCount == 0) && DialogUtils.isLargeScreen(this)) {
            layoutParams1.height = screenHeight - videoLayoutParams.height - lastWindowWidth / 4 * assistantRoleValue / teacherRoleValue;
        } else {
            layoutParams1.height = screenHeight - videoLayoutParams.height;
        }

        // 兼容小米平板4
        if ("MI PAD 4".equals(Build.MODEL)) {

            layoutParams1.height -= DeviceUtils.getStatusBarHeight(this);
        }

        if (retryCount == 1 && !DialogUtils.isLargeScreen(this)) {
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

    private float mScaleY;
    public float offsetX = 0;
    public float offsetY = 0;

    private float mScaleFactor;
    private int pageIndex;
    public PadClassroomHolder binding;
    private double cellHeight;
    private double bottomRatio;
    private ShareMediaController drawToolbar;
    private float dragStartY;

    private CountDownTimer countdownTimer;
    private PageFlipController bottomBar2;
    public RelativeLayout.LayoutParams videoLayoutParams;
    private RelativeLayout.LayoutParams videoLayoutParams2;
    private View contentView;
    private ArrayList<VideoItem> videoItems = new ArrayList<>();

    private boolean isSharing = false;
    private boolean fileLoaded = false;
    private JSONObject otherVideoStyleJson = null;
    private Iterator<String> keyIterator = null;

    private Map<String, Position> mPendingViewSettings = new HashMap<>();
    private Map<String, Float> volumeMap = new HashMap<String, Float>();
    private boolean cameraPaused = false;
    private boolean hasPendingPause = false;

    /**
     * A value of -1 means the count is inactive; see updateHandIndex.
     */
    public int countdownTicks = -1;

    private AllActionPopup mediaController;
    private String displayMode = "only";
    private boolean isActivityVisible = true;

    private String inputText = "";
    private String lastMessage = "";

    private int assemblyState = 0;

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
        RoomState.unreadMessages.clear();
        if (binding.unreadMessageText != null) {
            binding.unreadMessageText.setVisibility(View.GONE);
            binding.unreadMessageText.setText("");
        }
    }

    private void showSystemMessage(String message) {
        // The previous timer is cancelled first so its onFinish cannot hide this new message
        // before its own three seconds are up.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            binding.systemMessageFlipper.setVisibility(View.GONE);
            countdownTimer = null;
        }
        binding.systemMessageFlipper.setVisibility(View.VISIBLE);
        binding.systemMessageFlipper.stopFlipping();
        binding.systemMessageFlipper.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.tk_system_msg_item, null);
        ((TextView) view.findViewById(R.id.txt_ch_msg)).setText(message);
        binding.systemMessageFlipper.addView(view);
        binding.systemMessageFlipper.startFlipping();
        // hide the message again after three seconds
        countdownTimer = new CountDownTimer(3000L, 1500L) {
            @Override
            public void onFinish() {
                binding.systemMessageFlipper.setVisibility(View.GONE);
            }

            // onTick fires right after start and again about 1.5 s later, so the single message
            // stops flipping almost at once.
            @Override
            public void onTick(long millisUntilFinished) {
                binding.systemMessageFlipper.stopFlipping();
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
        // coordinates. Any retryCount other than 0, 1, 5 or 6 skips both the check and the shift,
        // so the raw margins are applied.
        if (retryCount == 0) {
            if (leftMargin < scaleValue || topMargin < 0
                    || leftMargin > binding.whiteboardContainer.getMeasuredWidth() - offsetX
                    || topMargin > binding.whiteboardContainer.getMeasuredHeight() - offsetY) {
                return;
            }
            topMargin -= scaleValue;
            leftMargin -= scaleValue;
        } else if (retryCount == 1) {
            if (leftMargin < scaleValue + sideWidth || topMargin < 0
                    || leftMargin > binding.whiteboardContainer.getMeasuredWidth() - offsetX + sideWidth
                    || topMargin > binding.whiteboardContainer.getMeasuredHeight() - offsetY) {
                return;
            }
            leftMargin = leftMargin - sideWidth - scaleValue;
            topMargin -= scaleValue;
        } else if (retryCount == 5) {
            if (leftMargin < containerOffset || topMargin < itemHeight
                    || leftMargin > binding.whiteboardContainer.getMeasuredWidth() - offsetX - scaleValue + containerOffset
                    || topMargin > binding.whiteboardContainer.getMeasuredHeight() - offsetY + itemHeight) {
                return;
            }
            topMargin = topMargin - itemHeight - scaleValue * 2;
            leftMargin -= scaleValue;
        } else if (retryCount == 6) {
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
        drawToolbar.updatePosition(binding.mediaControlLayout.getLeft());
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
            if (FeatureFlags.isFlag119Enabled() && !user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && TKRoomManager.getInstance().getMySelf().role == 2 && user.role != 0) {
                videoItem.setAudioEnabled(false);
                videoItem.rootView.setVisibility(View.GONE);
            }

            // layoutVideos runs before the item is handed to the pager. When the item is the local
            // user's, every page is refreshed.
            if (VideoPagerManager.getInstance().canUseVideo() && videoItem.role != 0
                    && (retryCount == 1 || retryCount == 0 || retryCount == 5 || retryCount == 6)) {
                layoutVideos();

                VideoPagerManager.getInstance().addVideo(videoItem);
                if (videoItem.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    VideoPagerManager.getInstance().refreshAll();
                }
            } else {
                VideoViewFactory.getInstance().prepareView(videoItem.rootView);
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
        // columnCount outside 0 to 2 leaves it at 0 x 0.
        switch (columnCount) {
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
                StringListStore.flagSecond = true;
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

                StringListStore.flagSecond = false;
                StringListStore.counter = 4;
                saveStep(StringListStore.counter);
            }
        }
    }

    private void updateHandIndex(boolean isRaiseHand) {
        if (isRaiseHand && !chatPopupManager.isEnabled()) {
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
        ClassroomCleaner.cleanup(this);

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
        bottomBar2.init();

        // The page bar is shown only when flag 43 is on and the local user has role 0.
        if (!FeatureFlags.isFlag43Enabled() || (TKRoomManager.getInstance().getMySelf().role != 0)) {
            if (bottomBar2 != null) {
                bottomBar2.setVisible(false);
            }
        }

        // The draw toolbar stays hidden before class begins and always for role 4.
        if (!RoomState.isClassBegin || TKRoomManager.getInstance().getMySelf().role == 4) {
            drawToolbar.setVisible(false);
        }


    }

    private void updateTeacherLayout(boolean useSecondary) {
        // This only runs for role 0 with a raised hand and the chat popup disabled. Both badges
        // are hidden first, then exactly one is shown: raiseHandLayout when useSecondary is true,
        // raiseHandLayout2 otherwise.
        if (TKRoomManager.getInstance().getMySelf().role == 0 && RaiseHandChecker.hasAnyRaisedHand()) {
            if (!chatPopupManager.isEnabled()) {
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

    private int lastLayoutMode = -1;

    public static void passLayoutFlag(OneToManyActivity activity, boolean b) {
        activity.adjustVideoMargin(b);
    }

    public int columnCount = 1;// 0: 4:3, 1: 16:9, 2: custom
    public double customRatio = 0;

    public boolean autoPlay = true;
    public boolean chatEnabled = false;

    public static FunctionControlGuide setSecondControlGuide(OneToManyActivity activity, FunctionControlGuide guide) {
        activity.functionGuide = guide;
        return guide;
    }

    public static FunctionControlGuide setFirstControlGuide(OneToManyActivity activity, FunctionControlGuide guide) {
        activity.functionControlGuide = guide;
        return guide;
    }

}
