package com.zalnotra.ui.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.ActivityTracker;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.classroom.RoomState;
import app.classroom.popup.ChatListener;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.ClassOverPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.PhotoControlPopup;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.toolbar.ToolbarStyler;
import app.classroom.ui.PageFlipController;
import app.classroom.ui.ShareMediaController;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.ui.dialog.CourseDialogFragment;
import app.ui.fragment.AudioFragment;
import app.ui.fragment.ScreenFragment;
import app.ui.fragment.VideoFragment;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import f.d.a.r.q.g.c_2;
import java.util.Map;
import java.util.TimerTask;
import org.tkwebrtc.RendererCommon;

/**
 * Holds exactly two video holders, teacher and student. They are stacked in one column placed left
 * or right according to retryCount.
 */
public class OneToOneActivity extends TKBaseActivity
        implements
        View.OnClickListener,
        IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener,
        ChatInputListener.InputCallback, CourseDialogFragment.CourseDialogListener,
        MemberListPopup.DismissCallback,
        MessageListener, ActionListener,
        FragmentUserVisibleHint,
        AllActionPopup.AllActionListener,
        ChatListener.ChatCallback,
        RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener, CloseListener {

    private ScreenFragment screenFragment;
    private Fragment pptFragment;
    private VideoItemHolder teacherVideoHolder;
    private VideoItemHolder studentVideoHolder;
    private RelativeLayout.LayoutParams fullLayoutParams;
    private c_2 gifDrawable;
    private Map<String, Object> roomProperties;
    private ClassStartTask classStartTask;
    private float dragStartX;
    private String roomSerial;
    private float dragStartY;
    private float dragOffsetX;
    private CountDownTimer countDownTimer;
    private CountDownTimer delayCountDownTimer;
    public boolean cameraSwitching;
    private int layoutWidth;
    private int layoutHeight;
    private RelativeLayout.LayoutParams teacherLayoutParams;
    private RelativeLayout.LayoutParams studentLayoutParams;
    private int halfWidth;
    private int lastWidth;
    private int videoWidth;
    public WebClassroomHolder binding;
    private ShareMediaController drawController;
    private ClassOverPopup classOverPopup;
    private PageFlipController chatPanel;
    private VideoFragment videoFragment;
    private AudioFragment audioFragment;
    private double scaleRatio = 0.5;

    private boolean audioOn = false;
    private boolean inBackground = false;
    private boolean hasPendingAction = false;
    private boolean layoutReady = false;
    private boolean videoSwapped = false;
    private int maxItemWidth = 0;

    /* 对其方式*/
    public int[] alignRules = {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT};
    private int switchCount = 0;
    private int panelLeft = 0;
    private int panelTop = 0;
    private int panelOffset = 0;
    private float dragWidth = 0.0F;
    private float dragHeight = 0.0F;

    public boolean autoPlayEnabled = true;


    public class ClassStartTask extends TimerTask {
        @Override
        public void run() {

            // When the class check is off, the task does nothing: no begin check and no waiting
            // view.
            if (!FeatureFlags.isClassCheckEnabled()) {
                return;
            }

            // 上课流程
            if (!RoomState.roomStarted) {
                checkClassBegin(OneToOneActivity.this);
            } else {
                // Once the room has started, the ready-check task is cancelled so the check stops
                // repeating. The view change is posted to the UI thread because a TimerTask runs
                // on the timer's own thread.
                getReadyCheckTask(OneToOneActivity.this).cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.waitingView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }


    public class ElapsedTimerTask extends TimerTask {
        @Override
        public void run() {
            // Each tick adds one to elapsedMillis before subtracting startMillis, so with
            // startMillis 100 and elapsedMillis 104 the tick stores 105 and elapsedSeconds becomes
            // 5. The counter advances once per run, whether or not the room has started.
            PageState.elapsedSeconds = ++PageState.elapsedMillis - PageState.startMillis;

            if (RoomState.roomStarted) {
                onTickElapsed(OneToOneActivity.this);
            }
        }
    }


    /**
     * 缩放 的视图比较大,需要手动缩小..
     */
    private void resizeUserView(VideoItemHolder userView, int surfaceWidth, int surfaceHeight) {

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) userView.handUpIcon
                .getLayoutParams();
        if (surfaceWidth > maxItemWidth) {
            // Icon size is 0.08571428571428572 of the width, capped at maxItemWidth. A width of
            // 1000 gives (int) 85.71 = 85. While maxItemWidth is 0, any positive width takes this
            // branch and gives 0.
            lp1.height = (int) (maxItemWidth * 0.08571428571428572);
        } else {
            lp1.height = (int) (surfaceWidth * 0.08571428571428572);
        }
        lp1.width = lp1.height;
        userView.handUpIcon.setLayoutParams(lp1);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) userView.giftIcon
                .getLayoutParams();
        lp2.width = lp2.height = lp1.height;
        userView.giftIcon.setLayoutParams(lp2);

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) userView.giftNumText
                .getLayoutParams();
        // Integer division runs before the multiply: 85 / 10 * 9 = 8 * 9 = 72, not 76.
        lp3.height = lp1.height / 10 * 9;
        // The left padding clears the gift icon plus a quarter of its height, and the right
        // padding is a third of it. With 85 that is 85 + 21 = 106 on the left and 28 on the right.
        userView.giftNumText.setPadding(lp2.width + lp2.height / 4, 0, lp2.height / 3, 0);
        userView.giftNumText.setLayoutParams(lp3);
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
            showEmptyVideo(user.role, holder);
        } else {
            holder.bottomBar.setVisibility(View.VISIBLE);
            holder.nameLayout.setVisibility(View.VISIBLE);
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
            if (RoomState.audioOnlyMode) {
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
                            if (FeatureFlags.isMirrorEnabled()) {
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
        TextView badge = binding.unreadBadge;
        if (badge != null) {
            // In the background the count text still updates, but the badge is not made visible.
            if (!inBackground) {
                badge.setVisibility(View.VISIBLE);
            }
            if (count > 99) {
                binding.unreadBadge.setText("99+");
            } else {
                binding.unreadBadge.setText("" + count);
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
                    RoomViewHelper.updateFullScreenVideo(binding.fullScreenContainer, TKRoomManager.getInstance().getUser(teacherVideoHolder.label), true);
                }
            } else {
                if (!TextUtils.isEmpty(studentVideoHolder.label)) {
                    RoomViewHelper.updateFullScreenVideo(binding.fullScreenContainer, TKRoomManager.getInstance().getUser(studentVideoHolder.label), true);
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
            RoomViewHelper.updateFullScreenVideo(binding.fullScreenContainer, null, false);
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

    public static void resetLayout(OneToOneActivity arg0) {
        arg0.computeVideoSize();
    }

    /**
     * 注销此页面......
     */
    private void releaseResources() {
        // The room observer is detached before the renderers are released.
        TKRoomManager.getInstance()
                .registerRoomObserver(null);
        teacherVideoHolder.videoRenderer.release();
        studentVideoHolder.videoRenderer.release();
        ActivityTracker.unregister(this);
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
                if (getVideoHeight(OneToOneActivity.this) > getPanelY(OneToOneActivity.this) || getVideoHeight(OneToOneActivity.this) < getMinVideoHeight(OneToOneActivity.this)) {
                    return;
                }
                updateMenuHeight(OneToOneActivity.this, getVideoHeight(OneToOneActivity.this)); // 动态设置高度
                // Only retryCount 0 (videos on the right) and 1 (videos on the left) relayout. Any
                // other value only keeps the stored height and menu height.
                if (retryCount == 0) {
                    relayoutVideoRight(OneToOneActivity.this);
                } else if (retryCount == 1) {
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

        if (binding.unreadBadge != null) {
            binding.unreadBadge.setVisibility(View.GONE);
            binding.unreadBadge.setText("");
        }
    }

    /**
     * 设置 可拖动的半径
     */
    private void moveDraggableWindow(int x, int y) {
        // Moves that leave the whiteboard area are dropped, not clamped. In mode 0, x must stay
        // within [0, width - dragWidth] and y within [0, height - dragHeight].
        if (retryCount == 0) {
            if (x < 0 || y < 0
                    || x > binding.whiteboardContainer.getMeasuredWidth() - dragWidth
                    || y > binding.whiteboardContainer.getMeasuredHeight() - dragHeight)
                return;
        } else if (retryCount == 1) {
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


        RelativeLayout.LayoutParams lay0 = (RelativeLayout.LayoutParams) teacherVideoHolder.itemView.getLayoutParams();
        teacherLayoutParams = lay0;
        lay0.height = halfWidth;
        lay0.width = lastWidth;

        clearAlignmentRules(lay0);

        RelativeLayout.LayoutParams lay1 = (RelativeLayout.LayoutParams) studentVideoHolder.itemView.getLayoutParams();
        studentLayoutParams = lay1;
        lay1.height = halfWidth;
        lay1.width = lastWidth;
        clearAlignmentRules(lay1);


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

    public static void callUpdateCollapseState(OneToOneActivity arg0, boolean state) {
        arg0.updateCollapseState(state);
    }

    /**
     * A video fragment takes priority over an audio fragment. With neither present, the user goes
     * to the full-screen container.
     */
    private void bindUserToPlayer(RoomUser roomUser) {
        if (videoFragment != null) {
            binding.draggableWindow.setVisibility(View.GONE);
            binding.whiteboardOriginLayout.setVisibility(View.GONE);
            videoFragment.bindPeer(roomUser.peerId);
        } else if (audioFragment != null) {
            binding.draggableWindow.setVisibility(View.GONE);
            binding.whiteboardOriginLayout.setVisibility(View.GONE);
            audioFragment.bindPeer(roomUser.peerId);
        } else {
            RoomViewHelper.updateFullScreenVideo(binding.fullScreenContainer, roomUser, true);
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


        RelativeLayout.LayoutParams lay0 = (RelativeLayout.LayoutParams) teacherVideoHolder.itemView.getLayoutParams();
        teacherLayoutParams = lay0;
        lay0.height = halfWidth;
        lay0.width = lastWidth;

        clearAlignmentRules(lay0);

        RelativeLayout.LayoutParams lay1 = (RelativeLayout.LayoutParams) studentVideoHolder.itemView.getLayoutParams();
        studentLayoutParams = lay1;
        lay1.height = halfWidth;
        lay1.width = lastWidth;
        clearAlignmentRules(lay1);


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
            drawController = new ShareMediaController(this,binding,toolbar,pptFragment);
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
            drawController.setEnabled(false);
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
        switch (retryCount) {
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
                if (retryCount != 3) {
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

}
