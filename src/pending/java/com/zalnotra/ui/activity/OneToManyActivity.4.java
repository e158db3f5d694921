package com.zalnotra.ui.activity;

import a.p.a.k_2;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.popup.ChatListener;
import app.classroom.popup.SpeedModePopup;
import app.model.Position;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.ShareWindowHelper;
import app.classroom.popup2.VideoSizeUtil;
import app.classroom.state.ClassClock;
import app.classroom.FeatureFlags;
import app.classroom.RoomState;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.ui.media.MediaPresenter;
import app.classroom.ui.PageFlipController;
import app.videopager.VideoPagerManager;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.util.VideoDragHelper;
import app.util.VideoViewFactory;
import com.classroomsdk.fragment.FaceShareFragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.Callback, CourseDialogFragment.CourseDialogListener, AllActionPopup.AllActionListener, MemberListPopup.DismissCallback, ChatListener.Callback, SpeedModePopup.SpeedModeListener, MessageListener, ActionListener, FragmentUserVisibleHint, RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener {

    /**
     * Static, so seat assignment is shared by every instance of this activity.
     */
    public static List<VideoItem> allSeats = new ArrayList<>();
    public PadClassroomHolder binding;
    private boolean isSmallAudioDraggable;
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    public ArrayList<VideoItem> allVideoHolders = new ArrayList<>();
    public ArrayList<VideoItem> audioViews = new ArrayList<>();
    private MediaPresenter chatFragment;
    private ChatListAdapter chatAdapter;
    private ArrayList<VideoItem> attachedStreamItems = new ArrayList<>();
    private PageFlipController bottomBar2;
    private String mediaType = "call";
    private CountDownTimer countDownTimer;
    private boolean isSharing = false;
    private boolean cameraRequested = false;
    private boolean isActivityReady = false;
    private float mScaleFactor;
    private FaceShareFragment faceShareFragment;
    private float mScaleY;
    private float heightScale;
    /**
     * Positions for users whose view is not placed yet, keyed by peerId and removed once applied.
     */
    private Map<String, Position> mPendingViewSettings = new HashMap<>();
    private boolean cameraPaused = false;
    private boolean hasPendingPause = false;
    private ArrayList<String> handUpUserIds = new ArrayList<>();
    private int lastSize;
    private ShareWindowHelper mShareHelper;
    private k_2 fragmentManager;
    private float dragStartY;
    private float dragStartX;
    private double cellWidth;
    private double cellHeight;

    private double bottomRatio;
    private String currentUserId;
    private AllActionPopup mediaController;
    /**
     * Besides layout mode, addUserView uses this field as a scratch index holder.
     */
    private int lastLayoutMode = -1;
    public boolean isCameraEnabled = true;
    public int layoutMode = 0;
    public boolean autoPlay = true;

    // Advances the class clock once per tick and refreshes the class time while class is running
    public class ClassTimerTask extends TimerTask {
        @Override
        public void run() {
            // currentTime is incremented first, so elapsed is measured from the new value. For
            // example, start 100 and current 159 give 160 and 60.
            ClassClock.elapsedTime = (ClassClock.currentTime += 1L) - ClassClock.startTime;
            if (RoomState.isClassStarted) {
                refreshClassTime(OneToManyActivity.this);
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
            // 初始化状态
            if (!RoomState.isClassStarted) {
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

            VideoDragHelper.attachPageTouch(videoItems, targetItem, binding.studentsLayout, binding.whiteboardLayout, cellWidth, cellHeight, handUpUserIds, this, topMargin, screenHeight - screenWidth * 9 / 64, binding.videoDragArea, binding.videoDragMask);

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
                updateUserPublishState(user, videoItems.size() - 1, isMuted);
            }

            // The view is hidden and its mic disabled only when the flag is on, the user is
            // someone else, the local user has role 2, and the user is not a teacher.
            if (!FeatureFlags.isStudentVideoHidden() || user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) || TKRoomManager.getInstance().getMySelf().role != 2 || user.role == 0) {
                targetItem.setMicEnabled(true);
                targetItem.rootView.setVisibility(View.VISIBLE);
            } else {
                targetItem.setMicEnabled(false);
                targetItem.rootView.setVisibility(View.GONE);
            }

            // Views that skip the pager are attached straight to studentsLayout. The others are
            // handed to VideoPagerManager after layout.
            if (!VideoPagerManager.getInstance().canUseVideoUnlimited() || targetItem.role == 0 || (retryCount != 1 && retryCount != 0 && retryCount != 5 && retryCount != 6)) {
                VideoViewFactory.getInstance().attachView(targetItem.rootView);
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
                    // && binds tighter than ||, so retryCount 6 always refreshes every page here,
                    // while retryCount 5 refreshes only when the list reaches 8 items with a
                    // teacher first, or 7 without one.
                    if (videoItems.size() == (videoItems.get(0).role == 0 ? 8 : 7) && retryCount == 5 || retryCount == 6) {
                        VideoPagerManager.getInstance().refreshAll();
                    }
                } else if (mPendingViewSettings.containsKey(targetItem.peerId) && mPendingViewSettings.get(targetItem.peerId) != null) {
                    Position config = mPendingViewSettings.get(targetItem.peerId);
                    layoutUserWindow(targetItem.peerId, config.x, config.y, config.visible);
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
                    updateUserPublishState(user, lastLayoutMode, isMuted);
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

                    if (getUserIdList(OneToManyActivity.this).size() > 0) {
                        if (getUserIdList(OneToManyActivity.this).contains(entry.peerId)) {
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
                                if (getVideoHolders(OneToManyActivity.this).size() == 1) {
                                    VideoSizeUtil.sizeToBounds(entry, aspectRatio, getLastUpdateTime(OneToManyActivity.this), getLastPollTime(OneToManyActivity.this), screenHeight - binding.toolbar.getLayoutParams().height);
                                } else {
                                    VideoSizeUtil.sizeToBounds(entry, aspectRatio, getLastUpdateTime(OneToManyActivity.this), getLastPollTime(OneToManyActivity.this), binding.whiteboardContainer.getHeight());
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
                    if (getRoomUserMap(OneToManyActivity.this).containsKey(entry.peerId) && getRoomUserMap(OneToManyActivity.this).get(entry.peerId) != null) {
                        Position pendingConfig = (Position) getRoomUserMap(OneToManyActivity.this).get(entry.peerId);
                        forwardStatusUpdate(OneToManyActivity.this, entry.peerId, pendingConfig.x, pendingConfig.y, pendingConfig.visible);
                        getRoomUserMap(OneToManyActivity.this).remove(entry.peerId);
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
                    if (retryCount != 6 && retryCount != 5) {
                        // Integer division truncates at each step. With screenWidth 2000,
                        // scaleValue 10 and levels 4/3: 1980*3/4 = 1485, /4 = 371, -20 = 351, *4/3
                        // = 468, +20 = 488.
                        int videoRowHeight = ((screenWidth - scaleValue * 2) * 3 / 4 / 4 - scaleValue * 2) * scaleWidthLevel / scaleHeightLevel + scaleValue * 2;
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
            mScaleY = (float) height / ScreenUtils.getDisplayHeight();
            heightScale = (float) width / ScreenUtils.getDisplayWidth();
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
            dragStartY = (float) (height) / (ScreenUtils.getDisplayHeight() - scaleValue * 2);
            dragStartX = (float) (width) / (ScreenUtils.getDisplayWidth() - scaleValue * 2);

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) binding.bottomLayout.getLayoutParams();
            layoutParams1.topMargin = (int) (layoutParams1.topMargin / dragStartY);
            layoutParams1.leftMargin = (int) (layoutParams1.leftMargin / dragStartX);
            binding.bottomLayout.setLayoutParams(layoutParams1);
        }

        // retryCount 5 and 6 each select their own whiteboard mode. Every other value uses the
        // default mode.
        if (retryCount != 5) {
            if (retryCount != 6) {
                updateWhiteboardLayout(false, false, false);
            } else {
                updateWhiteboardLayout(false, false, true);
            }
        } else {
            updateWhiteboardLayout(false, true, false);
        }
        updateFaceShareSize();

        if (bottomBar2 != null) {
            bottomBar2.setFullScreen(full, false);
            if (DialogUtils.isLargeScreen(this) && (retryCount == 5 || retryCount == 6)) {
                binding.backgroundView.setBackgroundResource(0);
            }
            bottomBar2.attachContainer(binding.whiteboardContainer);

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
                updateUserPublishState(user, i, isMuted);
                return;
            }
        }
    }

    private void restoreLayout(boolean withAnimation) {
        // Nothing is restored unless full screen is on, and never for retryCount 2 or 3. isSharing
        // then takes the value of withAnimation.
        if (!isSharing || 3 == retryCount || 2 == retryCount) {
            return;
        }
        isSharing = withAnimation;
        if (FeatureFlags.isBackgroundShown()) {
            binding.backgroundView.setVisibility(View.VISIBLE);
        }

        if (retryCount != 5) {
            if (retryCount != 6) {
                updateWhiteboardLayout(false, false, false);
            } else {
                updateWhiteboardLayout(false, false, true);
            }
        } else {
            updateWhiteboardLayout(false, true, false);
        }
        updateFaceShareSize();
        if (bottomBar2 != null) {
            bottomBar2.setFullScreen(withAnimation, false);
            if (DialogUtils.isLargeScreen(this) && (retryCount == 5 || retryCount == 6)) {
                binding.backgroundView.setBackgroundResource(0);
            }
            bottomBar2.attachContainer(binding.whiteboardContainer);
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

                        setZoomScale(OneToManyActivity.this, (float) width / (ScreenUtils.getDisplayWidth() - scaleValue * 2));
                        setScaleY(OneToManyActivity.this, (float) height / (ScreenUtils.getDisplayHeight() - scaleValue * 2));
                        layoutParams.topMargin = (int) (layoutParams.topMargin * getScaleY(OneToManyActivity.this));
                        layoutParams.leftMargin = (int) (layoutParams.leftMargin * getZoomScale(OneToManyActivity.this));
                        if (layoutParams2.topMargin > 0) {
                            layoutParams2.topMargin = (int) (layoutParams2.topMargin * getScaleY(OneToManyActivity.this));
                            layoutParams2.leftMargin = (int) (layoutParams2.leftMargin * getZoomScale(OneToManyActivity.this));
                        }
                        binding.videoLayout.setLayoutParams(layoutParams);
                        binding.overlayLayout.setLayoutParams(layoutParams2);

                        // setTouchY stores the width ratio and setTouchX the height ratio, so the
                        // bottom layout's top margin is divided by getTouchX.
                        setTouchY(OneToManyActivity.this, (float) width / (ScreenUtils.getDisplayWidth() - scaleValue * 2));
                        setTouchX(OneToManyActivity.this, (float) height / (ScreenUtils.getDisplayHeight() - scaleValue * 2));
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
        if (RoomState.isClassStarted) {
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
        RoomState.getInstance().syncState();
        for (int index = 0; index < RoomState.roomUsers.size(); index++) {
            RoomUser user = RoomState.roomUsers.get(index);
            // A null user ends the whole method, not just the loop. Later users, autoPublish and
            // the whiteboard full-screen message are then skipped.
            if (user == null) return;
            String peerId = user.peerId;
            handleUserVideoUpdate(peerId);
        }

        // Publishing is started here only before class begins.
        if (!RoomState.isClassStarted) {
            autoPublish();
        }

        WhiteBoradConfig.getsInstance().sendJSPageFullScreen(withAnimation);
    }

    public static float setScaleY(OneToManyActivity activity, float f) {
        return activity.mScaleY = f;
    }
}
