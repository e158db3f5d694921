package com.zalnotra.ui.activity;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;
import androidx.annotation.NonNull;
import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.manage.WhiteBoradManager;
import com.classroomsdk.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.tools.MonitorService;
import com.zalnotra.ui.view.guide.FunctionControlGuide;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.callback.ActionListener;
import app.callback.MessageListener;
import app.core.callback.StatusManager;
import app.core.order.CellOrderManager;
import app.core.popup.ChatHelper;
import app.classroom.popup.NetworkStatusPopup;
import app.classroom.popup.SettingPopup;
import app.core.popup.SpeedModeHelper;
import app.classroom.popup.TimeStatusPopup;
import app.classroom.popup.ToolsPopup;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.core.room.PermissionHandler;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.classroom.toolbar.ToolbarStyler;
import app.data.BlacklistManager;
import app.data.ChatPrefs;
import app.data.RoomTimeUtils;
import app.data.StringListStore;
import app.data.StudentPublishManager;
import app.data.UserActionTracker;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.core.ui.media.MediaPresenter;
import app.core.ui.popup.AllActionPopup;
import app.classroom.ui.GuideChatPopup;
import app.classroom.ui.IsolationPopup;
import app.videopager.VideoPagerManager;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.util.VideoViewFactory;
import app.core.widget.ActionPanel;
import app.core.widget.ChatInputPopup;
import app.core.widget.CountdownOverlay;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.PhotoControlPopup;
import app.classroom.popup2.RaiseHandPopup;
import app.core.widget.RoomTimeInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputPopup.ChatInputCallback, CourseDialogFragment.CourseDialogListener, ActionPanel.AllActionListener, MemberListPopup.DismissCallback, ChatHelper.ChatCallback, SpeedModeHelper.SpeedModeListener, MessageListener, ActionListener, FragmentUserVisibleHint, RoomMessageListener.CaptureCallback, StatusManager.OnStatusListener {

    private View rootView;
    public PadClassroomHolder classroomViews;

    public static List<VideoItem> allSeats = new ArrayList<>();

    private long lastPauseTime;

    private f.d.a.r.q.g.c_2 imageLoader;
    private boolean cameraRequested = false;
    private MediaPresenter chatFragment;
    private boolean isActivityReady = false; // the activity is ready after onResume
    private boolean hasPendingPause = false;
    private FunctionControlGuide functionControlGuide;

    private boolean isBoardReady;

    private GuideChatPopup chatPanel;
    private AllActionPopup controlPopup;
    private IsolationPopup callbackHelper;

    private String mediaType = "call";
    private boolean isSharing = false;

    private boolean isFirstLoad = true;

    private AnimatorSet animatorSet;

    private String inputText = "";
    private boolean isVideoPlaying = false;

    private PollTask pollTask;
    private String savedText;
    private CountDownTimer countdownTimer;
    private boolean isPendingRefresh;
    private CountDownTimer countDownTimer;
    private RoomTimeInfo pendingRoomData;
    private boolean isGuideShown;
    private String currentDocName;
    private boolean isDragging;
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    private String displayMode = "only";
    private boolean isActivityVisible = true;
    private String lastInputText = "";
    private boolean isLayoutChanged = false;

    public class PollTask extends TimerTask {
        @Override
        public void run() {
            if (FeatureFlags.isFlag47Enabled()) {
                if (RoomState.classStarted) {
                    // Once the class has started the task cancels itself and reports 1 a single
                    // time; until then every run reports 0. Nothing is reported while flag 47 is
                    // off.
                    getPollTask(OneToManyActivity.this).cancel();
                    handlePollResult(OneToManyActivity.this, 1);
                } else {
                    handlePollResult(OneToManyActivity.this, 0);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_file_person_media_list) {
            if (isChecked) {
                UserActionTracker.reportUserAction("android_menu_002");
                // Opening the document list unchecks the tool case box so both panels are not open
                // together.
                if (classroomViews.toolCaseBox.isChecked()) {
                    classroomViews.toolCaseBox.setChecked(false);
                }
                // The page container is captured as the dialog background only when the current
                // document has file id 0.
                if (WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid() == 0) {
                    CourseDialogFragment.getInstance().captureBackground(classroomViews.pageContainer);
                }
                CourseDialogFragment.getInstance().show(getSupportFragmentManager(), CourseDialogFragment.class.getName());
            } else {
                CourseDialogFragment.getInstance().hide();
            }
        } else if (id == R.id.cb_member_list) {
            UserActionTracker.reportUserAction("android_menu_001");
            RaiseHandPopup.getInstance().dismiss();
            updateHandIndex(false);
            if (isChecked) {
                // The tool case box is unchecked before the member list is shown, matching the
                // document list branch.
                if (classroomViews.toolCaseBox.isChecked()) {
                    classroomViews.toolCaseBox.setChecked(false);
                }
                classroomViews.memberButton.setEnabled(false);
                PageState.getInstance().attachMemberListener(this);
                if (chatPopupManager != null) {
                    chatPopupManager = new MemberListPopup(this, RoomState.roomUsers, true);
                    chatPopupManager.setCallback(this);
                }
                // Popup width is 442/1024 of the screen width; a 2048 px screen gives 884 px, and
                // the height matches the parent layout.
                chatPopupManager.showPopup(classroomViews.parentLayout, classroomViews.memberButton, ScreenUtils.getScreenWidth() * 442 / 1024, classroomViews.parentLayout.getHeight());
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
                classroomViews.toolCaseBox.setEnabled(false);
                ToolsPopup.getInstance().showAt(buttonView, classroomViews.toolAnchor, retryCount);
                ToolsPopup.getInstance().getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        classroomViews.toolCaseBox.setChecked(false);
                        classroomViews.toolCaseBox.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                classroomViews.toolCaseBox.setEnabled(true);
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
                if (RoomState.classStarted) {
                    // The control popup and its listeners are built once and reused on later
                    // checks.
                    if (controlPopup == null) {
                        controlPopup = new AllActionPopup(this);
                        controlPopup.setCallback(new AllActionPopup.AllActionCallback() {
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
                    controlPopup.showAt(classroomViews.controlCheck);
                } else {
                    classroomViews.controlCheck.setChecked(false);
                    classroomViews.controlCheck.setEnabled(true);
                    ToastUtil.showToast(this, getResources().getString(R.string.control_can_not_use));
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
                PhotoControlPopup.getInstance().show(this, classroomViews.photoBox, this);
            } else {
                PhotoControlPopup.getInstance().dismiss();
            }
        } else if (id == R.id.cb_speed_mode) {
            // Role 2 gets the isolation popup; any other role toggles isMuted directly and swaps
            // the button background.
            if (TKRoomManager.getInstance().getMySelf().role == 2) {
                if (isChecked) {
                    classroomViews.speedButton.setBackgroundResource(R.drawable.tk_button_speed_defult);
                    if (callbackHelper == null) {
                        callbackHelper = new IsolationPopup(this);
                        callbackHelper.setListener(new IsolationPopup.IsolationListener() {
                            @Override
                            public void onVideoIsolationChanged(boolean isIsolated) {
                                isMuted = isIsolated;
                                setFirstGuideVisible(OneToManyActivity.this, isIsolated);
                            }

                            @Override
                            public void onAudioIsolationChanged(boolean isIsolated) {
                                isMuteAllStream = isIsolated;
                                showGuideFromActivity(OneToManyActivity.this, isIsolated);
                            }
                        });
                    }
                    callbackHelper.showNearAnchor(classroomViews.speedButton);
                } else {
                    if (callbackHelper != null) {
                        callbackHelper.dismiss();
                    }
                }
            } else {
                isMuted = isChecked;
                int resId = isMuted ? R.drawable.tk_button_speed_selected : R.drawable.tk_button_speed_defult;
                classroomViews.speedButton.setBackgroundResource(resId);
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
            if (RoomState.classStarted) {
                // A started class shows the class-end dialog only when flag 182 is on and time
                // remains before the room end time; otherwise the dismiss dialog.
                if (FeatureFlags.isFlag182Enabled() && RoomTimeUtils.getRemainingTime(PageState.roomEndTime) > 0) {
                    showClassEndDialog();
                } else {
                    showDismissClassDialog();
                }
            } else {
                if (FeatureFlags.isFlag71Enabled()) {
                    PageState.getInstance().startPlayback(this);
                } else {
                    PageState.getInstance().stopPlayback();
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
                ToastUtil.showToastWithDuration(this, this.getString(R.string.tips_camera), Toast.LENGTH_SHORT);
            }
        } else if (viewId == R.id.tv_input) {
            // Both property values are unboxed from Boolean casts, so a present key must hold a
            // Boolean; a null or other type throws here.
            if (TKRoomManager.getInstance().getMySelf().properties.containsKey("disablechat") && (boolean) TKRoomManager.getInstance().getMySelf().properties.get("disablechat") ||
                    TKRoomManager.getInstance().getMySelf().properties.containsKey("inblacklist") && (boolean) TKRoomManager.getInstance().getMySelf().properties.get("inblacklist")) {
                ToastUtil.showToastOnce(this, classroomViews.chatInputView.getText().toString());
            } else {
                if (TKRoomManager.getInstance().getMySelf().role == 2) {
                    if (StringListStore.flagSecond || BlacklistManager.selfBlacklisted) {
                        ToastUtil.showToast(this, classroomViews.chatInputView.getText().toString());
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
                RoomMessageListener.saveWebViewAsync(this, WhiteBoradConfig.getsInstance().getWebView(), classroomViews.pageContainer, FileUtils.getSaveDirectory(this) + "tk-" + System.currentTimeMillis() / 1000 + ".png", this);
            } else {
                RoomMessageListener.saveViewAsync(this, classroomViews.pageContainer, FileUtils.getSaveDirectory(this) + "tk-" + System.currentTimeMillis() / 1000 + ".png", this);
            }
        } else if (viewId == R.id.llyt_time) {

        } else if (viewId == R.id.rase_hand_cl) {
            //加入举手列表弹框
            RaiseHandPopup.getInstance().showAt(this, classroomViews.raiseHandLayout);
        } else if (viewId == R.id.rase_hand_cl2) {
            //加入举手列表弹框
            RaiseHandPopup.getInstance().showAt(this, classroomViews.raiseHandLayout2);
        } else if (viewId == R.id.iv_message) {
            resetUnreadBadge();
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

        classroomViews = new PadClassroomHolder(rootView);
        // The listener is set before anything inflates the stub, so the swap runs on first
        // inflation.
        classroomViews.classroomStub.setOnInflateListener(new ViewStub.OnInflateListener() {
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

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (pollTask != null) {
            pollTask.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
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
                    // When the video pager can take video, the seat is not slot 0 and retryCount
                    // is 0 or 1, the item view stays in studentsLayout; only its SurfaceView is
                    // detached.
                    if (VideoPagerManager.getInstance().canUseVideo() && videoItem.slot != 0 && (retryCount == 1 || retryCount == 0))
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
                        setPageControlsVisibility(OneToManyActivity.this, View.GONE);
                    }
                    classroomViews.downloadProgressView.setProgress(getString(R.string.docDownload), progress);
                }
                if (type == 2) {// 转码解压
                    // For unzipping, 0..99 may show the view and 100 hides it and restores page
                    // controls; type 1 never hides it here.
                    if (progress >= 0 && progress <= 99) {
                        if ((classroomViews.downloadProgressView.getVisibility() == View.GONE && !isPlayingMedia(OneToManyActivity.this))) {
                            classroomViews.downloadProgressView.setVisibility(View.VISIBLE);
                            setPageControlsVisibility(OneToManyActivity.this, View.GONE);
                        }
                    }
                    classroomViews.downloadProgressView.setProgress(getString(R.string.doc_unzipping), progress);
                    if (progress == 100) {
                        classroomViews.downloadProgressView.setVisibility(View.GONE);
                        setPageControlsVisibility(OneToManyActivity.this, View.VISIBLE);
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
        // Stream 0 is AudioManager.STREAM_VOICE_CALL, so the ratio compares current and maximum
        // volume of the same voice-call stream.
        double scalar = StudentPublishManager.computeRatio(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audioManager.getStreamVolume(0));
        // The ratio is scaled to a 0..100 progress value; a scalar of 0.5 gives 50.
        int progress = (int) (scalar * 100);
        if ("mp3".equals(mediaType)) {
            classroomViews.audioProgress.setProgress(progress);
        } else if ("mp4".equals(mediaType)) {
            chatFragment.progressBar.setProgress(progress);
        } else {
            // On this model only, the same ratio is pushed as remote volume to every publishing
            // user; each list entry must be a RoomUser or the cast throws.
            if ("Lenovo TB-J706F".equals(Build.MODEL)) {
                for (int i = 0; i < NetworkStatusPopup.getPublishingUsers().size(); i++) {
                    TKRoomManager.getInstance().setRemoteAudioVolume(scalar, ((RoomUser) NetworkStatusPopup.getPublishingUsers().get(i)).peerId, 1);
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

        if (TKRoomManager.getInstance().getMySelf() != null && RoomState.joined) {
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
            timeListener.attach(pendingRoomData);
            isDragging = false;
        }
        // Until the room is joined, the joining layout covers the screen.
        if (!RoomState.joined) {
            classroomViews.joiningLayout.setVisibility(View.VISIBLE);
            classroomViews.joiningText.setText(R.string.joining_classroom_home);
        }

        if (classroomViews.countdownCheck.isChecked()) {
            CountdownOverlay.show(this, true);
        }

        // The help button is configured only when a non-empty help URL exists; its visibility
        // follows isHelpVisible.
        if (RoomConfig.getInstance().getHelpUrl() != null && !RoomConfig.getInstance().getHelpUrl().equals("")) {
            classroomViews.helpButton.setVisibility(RoomConfig.getInstance().isHelpVisible() ? View.VISIBLE : View.GONE);
            classroomViews.helpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserActionTracker.reportUserAction("android_tool_001");
                    Intent intent = new Intent(OneToManyActivity.this, HelpWebViewActivity.class);
                    startActivity(intent);
                }
            });
        }

        // A role-0 user in a started class under flag 71 re-attaches the page session on each
        // resume.
        if (FeatureFlags.isFlag71Enabled() && RoomState.classStarted && TKRoomManager.getInstance().getMySelf().role == 0) {
            PageState.getInstance().attachSession(this);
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
            CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectDoc(fileDoc);
        }
        CourseDialogFragment.getInstance().refreshDocList(this, WhiteBoradConfig.getsInstance().getDocList(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // With flag 119 on, onStart leaves audio alone.
        if (FeatureFlags.isFlag119Enabled())
            return;
        // Other users' audio is disabled only while isMuteAllStream is false.
        if (!isMuteAllStream) {
            TKRoomManager.getInstance().enableOtherAudio(false);
        }
    }
}
