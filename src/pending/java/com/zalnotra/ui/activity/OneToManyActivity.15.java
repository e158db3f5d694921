package com.zalnotra.ui.activity;

import a.b.j0;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.popup2.AutoHideController;
import app.classroom.ui.PageFlipController;
import app.videopager.VideoPagerManager;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.classroom.FeatureFlags;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup.ChatListener;
import app.edu.manager.ClassroomState;
import app.classroom.popup2.AllActionPopup;
import app.classroom.ui.ImageOverlay;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup.SpeedModePopup;
import app.classroom.popup2.ThumbnailGrid;
import app.classroom.popup2.VideoLayoutHelper;
import app.classroom.popup2.VideoLayoutHelper2;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.util.VideoViewFactory;
import app.data.VideoProfileHelper;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import org.tkwebrtc.RendererCommon;

/**
 * Classroom screen for the one-to-many room. It lays out the video tiles for the current layout
 * value held in retryCount, and it answers the many popup, chat, capture and room callbacks it
 * implements.
 */
public class OneToManyActivity extends TKBaseActivity implements
        View.OnClickListener, IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener, AllActionPopup.AllActionListener, CourseDialogFragment.CourseDialogListener,
        MemberListPopup.DismissCallback, SpeedModePopup.SpeedModeListener, ChatListener.ChatCallback, ChatInputListener.InputCallback,
        MessageListener, ActionListener, FragmentUserVisibleHint, RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener {

    public PadClassroomHolder binding;

    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    public ArrayList<VideoItem> allVideoHolders = new ArrayList<>();
    public ArrayList<VideoItem> audioViews = new ArrayList<>();
    private ArrayList<VideoItem> attachedStreamItems = new ArrayList<>();
    /**
     * This list is static, so it is shared by every instance and lives longer than any single
     * activity.
     */
    public static List<VideoItem> allSeats = new ArrayList<>();
    private ImageOverlay focusedVideoHolder;
    private PageFlipController pageFlipController;
    private boolean backBarInflated;
    private boolean isGuideShowing;

    private int displayMode2;

    private boolean isSharing = false;
    public int countdownTicks = -1;
    private int lastSize;
    private AutoHideController pendingRoomData;
    private CountDownTimer countDownTimer;
    private float heightScale;
    private float mScaleY;
    private float dragStartX;
    private float dragStartY;
    private double cellWidth;
    private double cellHeight;

    private String displayMode = "only";
    public boolean isFullScreen = false;
    private Map<String, Object> attributes;
    public boolean autoPlay = true;

    /**
     * This runs on the Timer's own thread, not the main thread. When polling is already active,
     * the task cancels itself before reporting state 1. Otherwise it reports state 0 and keeps
     * running.
     */
    public class PollTask extends TimerTask {
        @Override
        public void run() {
            if (FeatureFlags.isPollingEnabled()) {
                if (!RoomState.pollingActive) {
                    OneToManyActivity.updatePolling(OneToManyActivity.this, 0);
                }else{
                    OneToManyActivity.getPollTask(OneToManyActivity.this).cancel();
                    OneToManyActivity.updatePolling(OneToManyActivity.this, 1);
                }
            }
        }
    }

    /**
     * Sorts videoItems into three lists and then lays out the screen for the current retryCount.
     * All three lists are rebuilt from scratch on every call. Call this again after any change to
     * stage, publish or audio state.
     */
    public void layoutVideos() {
        if (retryCount == 2) {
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
                if (videoItems.get(i).onStage || videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    // Layout values 0, 1, 5 and 6 are the only ones where the pager takes on-stage
                    // streams. With 2 and 3 every on-stage video tile stays in allVideoHolders.
                    if ((retryCount == 0
                            || retryCount == 1
                            || retryCount == 5
                            || retryCount == 6)
                            && VideoPagerManager.getInstance().canUseVideo() && videoItems.get(i).publishState != 0) {

                        attachedStreamItems.add(videoItems.get(i));
                    }
                }

                audioViews.add(videoItems.get(i));

            } else if (videoItems.get(i).isAudioPending) {
                if (videoItems.get(i).onStage || videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                    if ((retryCount == 0
                            || retryCount == 1
                            || retryCount == 5
                            || retryCount == 6)
                            && VideoPagerManager.getInstance().canUseVideo() && videoItems.get(i).publishState != 0) {

                        attachedStreamItems.add(videoItems.get(i));
                    }
                }
                audioViews.add(videoItems.get(i));


            } else if (videoItems.get(i).onStage) {
                // An on-stage video item goes either to the pager or to allVideoHolders, never to
                // both.
                if ((retryCount == 0
                        || retryCount == 1
                        || retryCount == 5
                        || retryCount == 6) && VideoPagerManager.getInstance().canUseVideo() && videoItems.get(i).publishState != 0) {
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
            if (retryCount != 5 && retryCount != 6) {
                if (!DialogUtils.isLargeScreen(this)) {
                    // The steps use integer division. Example with windowHeight 1080,
                    // toolbarHeight 80 and videoMargin 4: (500 - 16) / 3 = 161, then 161 * 4 + 8 =
                    // 652.
                    int sideVideoWidth = ((windowHeight - toolbarHeight) / 2 - videoMargin * 2 - videoMargin * 2) / 3 * 4 + videoMargin * 2;
                    boardHeight = windowHeight - toolbarHeight - videoMargin * 6;
                    // The side strip is subtracted only when at least one on-stage tile exists in
                    // either list.
                    boardWidth = contentWidth - videoMargin * 4 - (allVideoHolders.size() <= 0 && attachedStreamItems.size() <= 0 ? 0 : sideVideoWidth);
                } else {
                    // Example with contentWidth 1920, margin 4 and a 4:3 ratio: 1912 * 3 / 4 / 4 =
                    // 358, minus 8 gives 350. Then 350 * 3 / 4 = 262, plus 16 gives 278.
                    int bottomVideoHeight = ((contentWidth - videoMargin * 2) * 3 / 4 / 4 - videoMargin * 2) * videoHeightRatio / videoWidthRatio + videoMargin * 4;
                    boardHeight = windowHeight - toolbarHeight - videoMargin * 6 - (allVideoHolders.size() <= 0 && attachedStreamItems.size() <= 0 ? 0 : bottomVideoHeight);
                    boardWidth = contentWidth - videoMargin * 4 - (allVideoHolders.size() > 0 ? (contentWidth - videoMargin * 2) / 4 : 0);
                }
            } else {
                boardHeight = windowHeight - toolbarHeight - videoMargin * 4
                        - (allVideoHolders.size() > 0 ? (int) ((windowHeight - toolbarHeight - videoMargin * 6) / 5.5) + videoMargin
                        : attachedStreamItems.size() > 0 ? videoMargin : 0);
                boardWidth = contentWidth - videoMargin * 4;
            }

            heightScale = (float) boardHeight / ScreenUtils.getScreenHeight();
            mScaleY = (float) boardWidth / ScreenUtils.getScreenWidth();

            // The board size is divided by the screen size less two margins. Example: a board 1800
            // wide on a 1920 screen with margin 4 gives 1800 / 1912 ≈ 0.94.
            dragStartX = (float) boardWidth / (ScreenUtils.getScreenWidth() - videoMargin * 2);
            dragStartY = (float) boardHeight / (ScreenUtils.getScreenHeight() - videoMargin * 2);
        }


        // This receives the total item count, not only the tiles on stage.
        VideoProfileHelper.adjustVideoProfile(placeholderVisibleCount);

        ClassroomState.getInstance().setVideoLists(audioViews, allVideoHolders);

        switch (retryCount) {
            case 0:
                updateWhiteboardLayout(true, false, false);
                updateFaceShareSize();
                playVideos();
                if (DialogUtils.isLargeScreen(this)) {
                    VideoLayoutHelper.layoutLeftStripGrid(this, noTeacherOnStage, binding, windowWidth, windowHeight, allVideoHolders, toolbarHeight, videoWidthRatio, videoHeightRatio, videoMargin);
                } else {
                    VideoLayoutHelper.layoutRightStripGrid(this, noTeacherOnStage, binding, allVideoHolders, windowWidth, windowHeight, toolbarHeight, videoWidthRatio, videoHeightRatio, videoMargin);
                }
                break;

            case 1:
                updateWhiteboardLayout(true, false, false);
                updateFaceShareSize();
                playVideos();
                if (DialogUtils.isLargeScreen(this)) {
                    VideoLayoutHelper.layoutTwoSidedGrid(this, noTeacherOnStage, binding, allVideoHolders, windowWidth, windowHeight, toolbarHeight, videoWidthRatio, videoHeightRatio, videoMargin);

                } else {
                    VideoLayoutHelper.layoutBottomStripGrid(this, noTeacherOnStage, binding, allVideoHolders, windowWidth, windowHeight, toolbarHeight, videoWidthRatio, videoHeightRatio, videoMargin);
                }
                break;

            case 6:
                if (DialogUtils.isLargeScreen(this)) {
                    updateWhiteboardLayout(true, false, true);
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
                    VideoLayoutHelper.layoutBottomCenteredGrid(this, allVideoHolders.size() == 0 ? VideoPagerManager.getInstance().isEnabled() : allOnStage, binding, allVideoHolders, windowWidth, windowHeight, toolbarHeight, videoWidthRatio, videoHeightRatio, videoMargin);

                    if (VideoPagerManager.getInstance().canUseVideo() && allVideoHolders.size() > 0) {
                        if (allVideoHolders.get(0).publishState == 0) {
                            // The first holder is not publishing, so it is pinned as a single
                            // strip cell. Example: 177 high, and with a 4:3 ratio 4 * 177 / 3 =
                            // 236 wide.
                            int _width = (int) ((windowHeight - toolbarHeight - videoMargin * 6) / 5.5);
                            int height = videoWidthRatio * _width / videoHeightRatio;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) allVideoHolders.get(0).itemView.getLayoutParams();
                            // Both old rules are removed first, so the new bottom rule is not
                            // combined with a top or centre alignment left from an earlier layout.
                            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.width = height;
                            params.height = _width;
                            params.leftMargin = videoMargin;
                            // This places the renderer's surface above other media surfaces, so
                            // the tile is not drawn under the board.
                            allVideoHolders.get(0).renderer.setZOrderMediaOverlay(true);
                            allVideoHolders.get(0).itemView.setLayoutParams(params);
                        }
                    }

                } else {
                    updateWhiteboardLayout(true, false, false);
                    updateFaceShareSize();
                    playVideos();
                    VideoLayoutHelper.layoutRightStripGrid(this, noTeacherOnStage, binding, allVideoHolders, windowWidth, windowHeight, toolbarHeight, videoWidthRatio, videoHeightRatio, videoMargin);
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
                ThumbnailGrid.getInstance().setup(binding, allVideoHolders, windowWidth, windowHeight - toolbarHeight, sidePadding, videoWidthRatio, videoHeightRatio, videoMargin);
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
                VideoLayoutHelper.layoutCompactBottomGrid(noTeacherOnStage, this, allVideoHolders,
                        windowWidth - (isSpecialDevice ? sidePadding * 2 : 0), windowHeight - (int) (contentWidth / 7 * 3 / 4 * 0.5) - binding.sideView.getHeight(), videoWidthRatio, videoHeightRatio, binding, (int) cellWidth, (int) cellHeight, displayMode, videoMargin);

                break;

            case 5:


                if (DialogUtils.isLargeScreen(this)) {

                    updateWhiteboardLayout(true, true, false);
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

                    VideoLayoutHelper.layoutTopCenteredGrid(this,
                            allVideoHolders.size() == 0 ? VideoPagerManager.getInstance().isEnabled() : allVisibleOnStage, binding, allVideoHolders, windowWidth, windowHeight, toolbarHeight, videoWidthRatio, videoHeightRatio, videoMargin);

                    if (VideoPagerManager.getInstance().canUseVideo() && allVideoHolders.size() > 0) {
                        if (allVideoHolders.get(0).publishState == 0) {
                            int _width = (int) ((windowHeight - toolbarHeight - videoMargin * 6) / 5.5);
                            int height = videoWidthRatio * _width / videoHeightRatio;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) allVideoHolders.get(0).itemView.getLayoutParams();
                            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            params.width = height;
                            params.height = _width;
                            params.leftMargin = videoMargin;
                            allVideoHolders.get(0).renderer.setZOrderMediaOverlay(true);
                            allVideoHolders.get(0).itemView.setLayoutParams(params);
                        }
                    }

                } else {
                    updateWhiteboardLayout(true, false, false);
                    updateFaceShareSize();
                    playVideos();
                    VideoLayoutHelper.layoutRightStripGrid(this, noTeacherOnStage, binding, allVideoHolders, windowWidth, windowHeight, toolbarHeight, videoWidthRatio, videoHeightRatio, videoMargin);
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

                    TKRoomManager.getInstance().playVideo(audioViews.get(i).peerId, audioViews.get(i).renderer, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);

                    VideoViewFactory.getInstance().attachView(audioViews.get(i).itemView);

                    // The check keeps a tile from being added to studentsLayout twice across
                    // repeated layout passes.
                    if (binding.studentsLayout.indexOfChild(audioViews.get(i).itemView) == -1) {
                        binding.studentsLayout.addView(audioViews.get(i).itemView);
                    }

                    if (VideoPagerManager.getInstance().canUseVideo() && audioViews.get(i).publishState != 0) {
                        VideoPagerManager.getInstance().setPlaceholderVisibility(audioViews.get(i).pageIndex, audioViews.get(i).slotIndex, 0);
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
        DialogUtils.showSimpleDialog(
                OneToManyActivity.this,
                R.string.remind,
                getString(R.string.assemble_all_students),
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onOk(Dialog dialog) {
                        // The first argument is 1 to assemble and 0 to dismiss. The last flag
                        // separates this all-students call from showAssembleStudentsDialog.
                        sendBigClassroomMessage(1, RoomConfig.getInstance().targetId, false);
                        dialog.dismiss();
                    }
                }
        );
    }

    @Override
    public void onResetRequested() {
        resetAllStreams(true);
        ToastUtil.showToast(this, getString(R.string.reset_all_ready));
    }


    public void showDismissAllDialog() {
        DialogUtils.showSimpleDialog(
                OneToManyActivity.this,
                R.string.remind,
                getString(R.string.dismiss_all_students),
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onOk(Dialog dialog) {
                        sendBigClassroomMessage(0, RoomConfig.getInstance().targetId, false);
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
        if (!TextUtils.isEmpty(RoomConfig.getInstance().getUrl()) && !RoomConfig.getInstance().isUrlLocked()) {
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
        DialogUtils.showSimpleDialog(
                OneToManyActivity.this,
                R.string.remind,
                getString(R.string.logouts),
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onOk(Dialog dialog) {

                        // The controller is detached and drawing is reset before the room is left.
                        getRoomController(OneToManyActivity.this).detach(OneToManyActivity.this);
                        setDrawAllowed(OneToManyActivity.this, true);

                        isFullScreen = false;

                        TKRoomManager.getInstance().leaveRoom();
                        dialog.dismiss();

                        // When persistRoom is set, the room manager is not destroyed and the
                        // activity stays open after leaving.
                        if (!RoomState.persistRoom) {
                            TKRoomManager.getInstance().destroy();
                            OneToManyActivity.this.finish();
                        }


                    }
                }
        );
    }


    @Override
    public void onExpand() {
        startRecord(102);
    }

    @Override
    public void onCaptured(String filePath, final int width, final int height) {
        // This is posted to the layout so the code runs on the main thread with measured sizes.
        binding.animScreenshotLayout.post(new Runnable() {
            @Override
            public void run() {
                binding.animScreenshotLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.screenshotPreIcon.getLayoutParams();
                // The preview is shown at half the captured size.
                params.width = width / 2;
                params.height = height / 2;
                binding.screenshotPreIcon.setLayoutParams(params);

                f.d.a.d_2
                        .G(OneToManyActivity.this)
                        .U(
                                new f.d.a.v.h_2()
                                        .x0(new f.d.a.r.q.c.g_2() {
                                            @Override
                                            public Bitmap c(@j0 f.d.a.r.o.a0.e_2 pool, @j0 Bitmap toTransform, int outWidth, int outHeight) {

                                                int w = toTransform.getWidth();
                                                int h = toTransform.getHeight();
                                                // ARGB_8888 with alpha keeps the corners outside the
                                                // 5 dp rounded rectangle transparent.
                                                Bitmap result = pool.e(w, h, Bitmap.Config.ARGB_8888);
                                                result.setHasAlpha(true);

                                                Canvas canvas = new Canvas(result);
                                                Paint paint = new Paint();
                                                paint.setAntiAlias(true);
                                                paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                                                canvas.drawRoundRect(new RectF(0, 0, w, h), DensityUtils.dpToPx(OneToManyActivity.this, 5.0F), DensityUtils.dpToPx(OneToManyActivity.this, 5.0F), paint);
                                                return result;
                                            }

                                            @Override
                                            public void a(@j0 MessageDigest messageDigest) {
                                            }
                                        })
                        )
                        .g(new File(filePath))
                        .q1(binding.screenshotPreIcon);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(false);
                binding.screenshotPreIcon.startAnimation(alphaAnimation);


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
        DialogUtils.showSimpleDialog(
                OneToManyActivity.this,
                R.string.remind,
                getString(R.string.assemble_students),
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onOk(Dialog dialog) {
                        sendBigClassroomMessage(1, RoomConfig.getInstance().targetId, true);
                        dialog.dismiss();
                    }
                }
        );
    }
}
