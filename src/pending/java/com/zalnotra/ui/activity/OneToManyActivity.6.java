package com.zalnotra.ui.activity;

import a.p.a.s;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.classroomsdk.common.RoomControler;
import com.classroomsdk.fragment.WBFragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.FunctionControlGuide;
import com.zalnotra.ui.view.guide.GuideTeacher;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.FeatureFlags;
import app.core.classroom.RoomInfo;
import app.classroom.RoomSettings;
import app.classroom.RoomState;
import app.data.BlacklistManager;
import app.data.ChatPrefs;
import app.data.RoomFlags;
import app.data.StringListStore;
import app.data.StudentPublishManager;
import app.core.model.ChatMessage;
import app.model.Position;
import app.classroom.popup.ChatListener;
import app.classroom.popup.SpeedModePopup;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.AutoHideController;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.ui.PageFlipController;
import app.classroom.ui.ShareMediaController;
import app.videopager.VideoPagerManager;
import app.ui.dialog.CourseDialogFragment;
import app.core.ui.presenter.FilePresenter;
import app.core.ui.presenter.MediaPresenter;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.util.VideoViewFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.InputCallback, CourseDialogFragment.CourseDialogListener, AllActionPopup.AllActionListener, MemberListPopup.DismissCallback, ChatListener.ChatCallback, SpeedModePopup.SpeedModeListener, MessageListener, ActionListener, FragmentUserVisibleHint, RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener {
    private ChatListAdapter chatAdapter;
    private WBFragment whiteboardFragment;
    private s fragmentTransaction;
    private MediaPresenter chatFragment;
    private FunctionControlGuide functionGuide;
    private GuideTeacher guideTeacher;
    private FilePresenter answerFragment;
    private float mScaleY;
    private double bottomRatio;
    private boolean isBoardReady;
    private int pageIndex;
    public PadClassroomHolder binding;
    private int lastSize;
    private ShareMediaController drawToolbar;
    private CountDownTimer countDownTimer;
    private PageFlipController bottomBar2;
    private boolean audioMuted;
    private CountDownTimer countdownTimer;
    private AutoHideController pendingRoomData;
    private boolean isGuideShowing;
    private View rootView;
    private View contentView;
    private int displayMode2;
    /**
     * One VideoItem per shown user. The loops below address them by index.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    private ArrayList<VideoItem> attachedStreamItems = new ArrayList<>();
    private boolean isSharing = false;
    private double defaultScale = 0.5;
    private boolean fileLoaded = false;
    private Map<String, Position> mPendingViewSettings = new HashMap<>();
    private ArrayList<String> handUpUserIds = new ArrayList<>();
    public int countdownTicks = -1;
    private boolean isActivityVisible = true;
    public float currentScale = 0.0F;
    public boolean isCameraEnabled = true;
    public boolean isMuteAllStream = false;
    public Handler clearTipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message hides the tip. showTipText only sends what 1.
            if (binding.tipText != null)
                binding.tipText.setVisibility(View.GONE);
        }
    };

    private void handleDoubleScreen(Object message) {
        int mode = retryCount;
        // Only retryCount values of 1 or less, 5 and 6 go on. Every other value leaves split
        // screen untouched, and no popup is dismissed.
        if (mode > 1 && mode != 5 && mode != 6) {
            return;
        }
        if (isSharing) {
            onWhiteBoradZoom(false, false);
        }
        PopupWindow window = popupWindow;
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
                    if (!videoItems.get(i).inSplitScreen && videoItems.get(i).role != 0
                            && !videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && isAudioEnabled) {
                        TKRoomManager.getInstance().playAudio(videoItems.get(i).peerId);
                    }
                    videoItems.get(i).inSplitScreen = true;
                    if (VideoPagerManager.getInstance().isEnabled() && videoItems.get(i).role != 0) {
                        VideoPagerManager.getInstance().setItemVisibility(videoItems.get(i).page, videoItems.get(i).position, View.VISIBLE);
                    }
                    if (!videoItems.get(i).onWhiteboard) {
                        RoomUser user = TKRoomManager.getInstance().getUser(videoItems.get(i).peerId);
                        // Publish state 2 or 3 gets a new video view and 1 or 3 gets audio, so
                        // state 3 gets both.
                        if (user.getPublishState() == 3 || user.getPublishState() == 2) {
                            if (videoItems.get(i).videoView != null) {
                                videoItems.get(i).videoView = null;
                            }
                            videoItems.get(i).videoView = VideoViewFactory.getInstance().createVideoView(this, videoItems.get(i).peerId,
                                    DensityUtils.dp2px(this, DialogUtils.isPad(this) ? 12.0F : 10.0F));
                            // Index 1 puts the new view above child 0 of the container.
                            videoItems.get(i).videoContainer.addView(videoItems.get(i).videoView, 1);
                            // A role 0 item on a tablet with the pager enabled keeps its z-order
                            // in modes 5 and 6. Every other new view is taken off the media
                            // overlay layer.
                            if (videoItems.get(i).role == 0 && VideoPagerManager.getInstance().isEnabled() && DialogUtils.isPad(this)) {
                                int currentMode = retryCount;
                                if (currentMode != 5 && currentMode != 6) {
                                    videoItems.get(i).videoView.setZOrderMediaOverlay(false);
                                }
                            } else {
                                videoItems.get(i).videoView.setZOrderMediaOverlay(false);
                            }
                            // Mirroring is applied only to remote users. Your own view keeps
                            // whatever the factory set.
                            if (!TKRoomManager.getInstance().getMySelf().peerId.equals(videoItems.get(i).peerId)) {
                                if (FeatureFlags.isMirrorRemoteVideo()) {
                                    videoItems.get(i).videoView.setMirror(true);
                                } else {
                                    videoItems.get(i).videoView.setMirror(false);
                                }
                            }
                            TKRoomManager.getInstance().playVideo(videoItems.get(i).peerId, videoItems.get(i).videoView,
                                    RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                        }
                        if (user.getPublishState() == 3 || user.getPublishState() == 1) {
                            TKRoomManager.getInstance().playAudio(videoItems.get(i).peerId);
                        }
                    }
                } else {
                    // Audio is stopped under the same role, self and isAudioEnabled conditions
                    // used to start it, and only when the item was in split screen.
                    if (videoItems.get(i).inSplitScreen && videoItems.get(i).role != 0
                            && !videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && isAudioEnabled) {
                        TKRoomManager.getInstance().unPlayAudio(videoItems.get(i).peerId);
                    }
                    videoItems.get(i).inSplitScreen = false;
                    videoItems.get(i).isMoved = false;
                    if (VideoPagerManager.getInstance().isEnabled() && videoItems.get(i).role != 0) {
                        VideoPagerManager.getInstance().setItemVisibility(videoItems.get(i).page, videoItems.get(i).position, View.GONE);
                        VideoPagerManager.getInstance().updateItem(videoItems.get(i), videoItems.get(i).page, videoItems.get(i).position);
                    }
                    // Items on the whiteboard keep playing. All others stop audio and video and
                    // are hidden, and this expects videoView to be set.
                    if (!videoItems.get(i).onWhiteboard) {
                        TKRoomManager.getInstance().unPlayAudio(videoItems.get(i).peerId);
                        TKRoomManager.getInstance().unPlayVideo(videoItems.get(i).peerId);
                        videoItems.get(i).itemLayout.setVisibility(View.GONE);
                        videoItems.get(i).videoView.setVisibility(View.GONE);
                    }
                }
            }
            // The layout is refreshed only when there is at least one item.
            refreshVideoLayout();
        }
    }

    public static PageFlipController getPageFlipControl(OneToManyActivity oneToManyActivity) {
        return oneToManyActivity.bottomBar2;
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

                    CheckBox box = binding.memberCheckBox;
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
                    if (retryCount == 0) {
                        if (DialogUtils.isPad(OneToManyActivity.this)) {
                            // Tablet offset with retryCount 0: screen width 1600 gives 400, plus a
                            // layout width of 60, plus 5 dp in pixels.
                            setFunctionGuide(OneToManyActivity.this, new FunctionControlGuide(OneToManyActivity.this, false, (ScreenUtils.getScreenWidth() / 4) + binding.functionControlLayout.getWidth() + ScreenUtils.dp2px(5)));
                        } else {
                            // Phone offset with retryCount 0: (screenHeight 900 - topMargin 90) *
                            // 2 / 3 = 540, plus the layout width and 5 dp.
                            setFunctionGuide(OneToManyActivity.this, new FunctionControlGuide(OneToManyActivity.this, false, ((screenHeight - topMargin) * 2 / 3) + binding.functionControlLayout.getWidth() + ScreenUtils.dp2px(5)));
                        }
                    } else {
                        // With a non-zero retryCount both device types use just the layout width
                        // plus 5 dp.
                        if (DialogUtils.isPad(OneToManyActivity.this)) {
                            setFunctionGuide(OneToManyActivity.this, new FunctionControlGuide(OneToManyActivity.this, false, binding.functionControlLayout.getWidth() + ScreenUtils.dp2px(5)));
                        } else {
                            setFunctionGuide(OneToManyActivity.this, new FunctionControlGuide(OneToManyActivity.this, false, binding.functionControlLayout.getWidth() + ScreenUtils.dp2px(5)));
                        }
                    }
                    window.addContentView(getFunctionGuide(OneToManyActivity.this), new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }, 300);
        }
    }

    private void addChatMessage(long time, boolean disableChat) {
        ChatMessage messageInfo = new ChatMessage();
        messageInfo.setMuted(true);
        messageInfo.setTimestamp(System.currentTimeMillis());
        messageInfo.setTitle(getString(R.string.chat_prompt_yes));
        messageInfo.setVisible(false);
        messageInfo.setCount(1);

        // The passed time is used only when RoomInfo.serverTime is non-empty. Otherwise the local
        // clock is used, in 24-hour HH:mm.
        String messageTime = new SimpleDateFormat("HH:mm").format(StringUtils.isEmpty(RoomInfo.serverTime) ? new Date(System.currentTimeMillis()) :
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
                StringListStore.flagSecond = true;
            } else {
                StringListStore.flagSecond = true;
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", true);
                saveStep(1);
                ChatPrefs.putBooleanPref(this, "disablechat", true);
            }
        } else {
            if (TKRoomManager.getInstance().getMySelf().role == 0) {
                if (RoomState.roomUsers != null && RoomState.roomUsers.size() > 0) {
                    // Role 0 marks disablechat on every listed user except itself, only when
                    // disableChat is false and the list is non-empty.
                    if (!disableChat) {
                        for (int i = 0; i < RoomState.roomUsers.size(); i++) {
                            if (!TextUtils.equals(RoomState.roomUsers.get(i).peerId, TKRoomManager.getInstance().getMySelf().peerId)) {
                                RoomState.roomUsers.get(i).properties.put("disablechat", true);
                            }
                        }
                    }
                }
            }
        }
        binding.chatInputLayout.setSelected(true);

    }

    public static void refreshControlState(OneToManyActivity oneToManyActivity) {
        oneToManyActivity.refreshVideoHeight();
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
            boolean isTextureRender = FeatureFlags.isFlag50Enabled();
            releaseResources();
            drawToolbar.hideControls();
            binding.toolbarLayout.setVisibility(View.GONE);
            binding.pageToolsLayout.setVisibility(View.GONE);
            setFullScreen(true);
            showHideInput(false);
            // Only role 0 users are shown full screen. chatFragment wins over answerFragment, and
            // the fragment or holder plays the video only when flag 50 is on.
            for (int i = 0; i < RoomState.fullScreenUsers.size(); i++) {
                if (RoomState.fullScreenUsers.get(i).role == 0) {
                    if (chatFragment != null) {
                        if (isTextureRender) {
                            chatFragment.playFullScreenVideo(RoomState.fullScreenUsers.get(i).peerId);
                        }

                        chatFragment.setFullScreenLayout(binding.whiteboardContainer.getLayoutParams(), true);
                        binding.functionControlLayout.setVisibility(View.GONE);
                        binding.timerText.setVisibility(View.GONE);
                    } else if (answerFragment != null) {
                        if (isTextureRender) {
                            answerFragment.playFullScreenVideo(RoomState.fullScreenUsers.get(i).peerId);
                        }
                        binding.functionControlLayout.setVisibility(View.GONE);
                        binding.timerText.setVisibility(View.GONE);
                        answerFragment.setFullScreenLayout(binding.whiteboardContainer.getLayoutParams());
                    } else {
                        if (isTextureRender) {
                            RoomViewHelper.updateFullScreenVideo(binding.fullScreenVideoLayout, RoomState.fullScreenUsers.get(i), true);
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
                    updateUserPublishState(TKRoomManager.getInstance().getUser(videoItems.get(i).peerId), i, true);
                }
            }
        } else {
            for (int i = 0; i < StudentPublishManager.refreshStudentList().size(); i++) {
                handleUserVideoUpdate(((RoomUser) StudentPublishManager.refreshStudentList().get(i)).peerId);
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
        RoomSettings.getInstance().setAllStreamMuted(on);
        CourseDialogFragment.getInstance().with(this).hideDialog();
        for (int i = 0; i < videoItems.size(); i++) {
            videoItems.get(i).videoView.setVisibility(View.INVISIBLE);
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
            if (videoItems.get(i).videoView != null) {
                // Items without a video view are skipped, but their cover is still shown when
                // present.
                videoItems.get(i).videoView.setZOrderMediaOverlay(false);
                videoItems.get(i).videoView.setVisibility(View.GONE);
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
                properties = DialogUtils.toMap(new JSONObject(jsonString));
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
                            ToastUtil.showToast(OneToManyActivity.this, R.string.udp_faild, 1);
                            break;
                        case 2:
                            ToastUtil.showToast(OneToManyActivity.this, R.string.publish_faild, 1);
                            break;
                        case 3:
                            ToastUtil.showToast(OneToManyActivity.this, R.string.member_overload, 1);
                            break;
                        case 4:
                            ToastUtil.showToastText(OneToManyActivity.this, user.nickName + getResources().getString(R.string.select_back_hint), 1);
                            break;
                        case 5:
                            ToastUtil.showToast(OneToManyActivity.this, R.string.udp_break, 1);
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
                bottomBar2.setPageFlipMode(2);
            } else if (RoomControler.isStudentCanTurnPage()) {
                bottomBar2.setPageFlipMode(0);
                RoomFlags.roomFlag = true;
            } else {
                bottomBar2.setPageFlipMode(1);
                RoomFlags.roomFlag = false;
            }
        }
    }
}
