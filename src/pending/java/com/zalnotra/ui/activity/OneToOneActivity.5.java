package com.zalnotra.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WBSession;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.chat.ChatPopup;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.AutoHideController;
import app.classroom.popup2.ClassOverPopup;
import app.classroom.popup2.CountdownPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.ShareWindowHelper;
import app.classroom.popup.ToolsPopup;
import app.classroom.FeatureFlags;
import app.classroom.RoomState;
import app.classroom.ui.controller.ChatPanelController;
import app.classroom.ui.ShareMediaController;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.ui.presenter.FilePresenter;
import app.classroom.ui.presenter.MediaPresenter;
import app.classroom.ui.presenter.ScreenPresenter;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;

/**
 * 一对一教室页面
 */
public class OneToOneActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ToolsPopup.ToolsListener, CourseDialogFragment.CourseDialogListener, MemberListPopup.DismissCallback, MessageListener, ActionListener, FragmentUserVisibleHint, AllActionPopup.AllActionListener, ChatPopup.ChatListener, RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener, CloseListener {
    private ScreenPresenter screenPresenter;
    private Fragment pptFragment;
    /**
     * 教师用户
     */
    private VideoItemHolder teacherVideoHolder;
    /**
     * 学生用户
     */
    private VideoItemHolder studentVideoHolder;
    private float dragStartX;
    private String callerName;
    private float dragStartY;
    private float dragOffsetX;
    private float dragScale;
    public boolean cameraSwitching;
    private Animation fadeAnimation;
    private AllActionPopup allActionPopup;
    private CountdownPopup countdownPopup;
    private ChatListAdapter chatAdapter;
    private int layoutMode;
    private int fileViewMode;
    public int centerOffset; // 水平居中时的偏移
    private int chatPanelWidth;
    private RelativeLayout.LayoutParams studentLayoutParams;
    private boolean hasPageFlip;
    public WebClassroomHolder binding;
    private ClassOverPopup classOverPopup;
    private AutoHideController autoHideController;
    private ShareMediaController bottomToolbar;
    private ShareWindowHelper shareWindowHelper;
    private ChatPanelController chatPanel;
    private View rootView;
    private MediaPresenter mediaPresenter;
    private FilePresenter filePresenter;
    private a.p.a.s fragmentManager2;
    private double scaleRatio = 0.5;
    private boolean audioOn = false;
    /**
     * True while the full-screen whiteboard layout is applied. applyFullScreenLayout and
     * restoreLayout both read it to decide whether to run.
     */
    private boolean hasPendingAction = false;
    private boolean cameraPausedByUser = false;
    private boolean cameraPausedForResult = false;
    private String callMode = "call";
    public boolean audioOnlyRoom = false;
    private int disbandReason = 0;
    private float dragStartX2 = 0.0F;
    private float dragHeight = 0.0F;
    public int layoutMode2 = 0;

    /**
     * 共享区域宽高比：0 为 4:3，1 为 16:9，2 按 currentVolume 的比例
     */
    public int cameraState = 0;
    /**
     * The width/height ratio used when cameraState is 2.
     */
    public double currentVolume = 0.0;

    public boolean autoPlayEnabled = true;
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
            if (DialogUtils.isLargeScreen(this) && (retryCount == 0 || retryCount == 1)) {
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
                    getMainUserView(OneToOneActivity.this).nameLayout.setVisibility(View.GONE);
                    getMainUserView(OneToOneActivity.this).stateIcon.setVisibility(View.GONE);
                    getMainUserView(OneToOneActivity.this).volumeView.setVisibility(View.INVISIBLE);
                    getPrimaryVideo(OneToOneActivity.this).itemView.setLayoutParams(getSubUserParams(OneToOneActivity.this));
                    getPrimaryVideo(OneToOneActivity.this).nameLayout.setVisibility(View.GONE);
                    getPrimaryVideo(OneToOneActivity.this).stateIcon.setVisibility(View.GONE);
                    getPrimaryVideo(OneToOneActivity.this).volumeView.setVisibility(View.GONE);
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
                    applyLayoutSize(OneToOneActivity.this, screenWidth / 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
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
        if (!RoomState.isPlayback && !RoomState.isLive && !RoomState.isHideToolbar)
            binding.toolsLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(binding.noticeText.getText().toString()))
            binding.noticeText.setVisibility(View.VISIBLE);
        if (DialogUtils.isLargeScreen(this) && (retryCount == 0 || retryCount == 1)) {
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
            updateUserView(fromUser, teacherVideoHolder);
        } else if (fromUser.role == 2) {
            updateUserView(fromUser, studentVideoHolder);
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
                // Fit the shared area to the aspect ratio picked by cameraState inside the
                // full-screen area. Multiplying before dividing keeps precision: with height 1080,
                // 4:3 gives 1440. If lastWindowWidth is 1280, the width is capped to 1280 and the
                // height becomes 960. The cap is lastWindowWidth, not the toolbar-reduced
                // wbParams.width.
                if (cameraState == 0) {
                    currentWidth = currentHeight * 4 / 3;
                    if (currentWidth > lastWindowWidth) {
                        currentWidth = lastWindowWidth;
                        currentHeight = currentWidth * 3 / 4;
                    }
                } else if (cameraState == 1) {
                    currentWidth = currentHeight * 16 / 9;
                    if (currentWidth > lastWindowWidth) {
                        currentWidth = lastWindowWidth;
                        currentHeight = currentWidth * 9 / 16;
                    }
                } else if (cameraState == 2) {
                    currentWidth = lastWindowWidth;
                    if (currentVolume * currentHeight > currentWidth) {
                        currentHeight = (int) (currentWidth / currentVolume);
                    } else {
                        currentWidth = (int) (currentVolume * currentHeight);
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
                if (cameraState == 0) {
                    currentWidth = currentHeight * 4 / 3;
                    if (currentWidth > shareWidth) {
                        currentWidth = shareWidth;
                        currentHeight = currentWidth * 3 / 4;
                    }
                } else if (cameraState == 1) {
                    currentWidth = currentHeight * 16 / 9;
                    if (currentWidth > shareWidth) {
                        currentWidth = shareWidth;
                        currentHeight = currentWidth * 9 / 16;
                    }
                } else if (cameraState == 2) {
                    currentWidth = shareWidth;
                    if (currentVolume * currentHeight > currentWidth) {
                        currentHeight = (int) (currentWidth / currentVolume);
                    } else {
                        currentWidth = (int) (currentVolume * currentHeight);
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
                            - ScreenUtils.getCutoutWidth()) / 2;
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


}
