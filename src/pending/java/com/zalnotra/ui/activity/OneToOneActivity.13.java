package com.zalnotra.ui.activity;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.manage.WhiteBoradManager;
import com.zalnotra.R;
import com.zalnotra.tools.MonitorService;
import com.zalnotra.ui.view.guide.GuideStudentOneToOne;
import com.zalnotra.ui.view.guide.GuideTeacherOneToOne;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.MessageListener;
import app.sdk.callback.StatusCallbacks;
import app.sdk.common.NumberUtils;
import app.data.RoomTimeUtils;
import app.data.StringListStore;
import app.data.UserActionTracker;
import app.classroom.popup.ChatListener;
import app.classroom.popup.NetworkStatusPopup;
import app.classroom.popup.SettingPopup;
import app.classroom.popup.TimeStatusPopup;
import app.classroom.popup.ToolsPopup;
import app.sdk.order.CellOrderManager;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.classroom.toolbar.ToolbarStyler;
import app.ui.dialog.AddCourseDialog;
import app.ui.dialog.CourseDialogFragment;
import app.sdk.ui.fragment.DocFragment;
import app.sdk.ui.fragment.VideoFragment;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.classroom.ui.GuideChatPopup;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.sdk.util.ResultDispatcher;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.OverlayHelper;
import app.classroom.popup2.PhotoControlPopup;
import app.classroom.popup2.ShareWindowHelper;

/**
 * Hosts the one-to-one room screen: routes room message codes, activity results, toolbar
 * checkboxes and clicks, and releases renderers, timers and the monitor service on destroy.
 */
public class OneToOneActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener,
        ChatInputListener.InputCallback, CourseDialogFragment.CourseDialogListener, MemberListPopup.DismissCallback, MessageListener, ActionListener, FragmentUserVisibleHint, AllActionPopup.AllActionListener, ChatListener.ChatCallback, RoomMessageListener.CaptureCallback, StatusCallbacks.OnStatusListener, CloseListener {

    private VideoItemHolder teacherVideoHolder, studentVideoHolder;
    private boolean inBackground = false;//是否在后台
    private boolean cameraPausedByUser = false;
    private boolean cameraPausedForResult = false;
    private String callMode = "call";

    private boolean allowWhiteboardSync = true;
    private boolean autoJoinEnabled = true;
    public boolean finishingToTransition = false;
    public int cameraState = 0;

    private Fragment pptFragment;

    public int dbClc = 4;

    private ClassStartTask endClassCheckTask;

    public int centerOffset;

    public double voice = 0.0;

    private boolean isFirstLayout = true;
    private View rootView;
    private float startX;
    private float offsetX;
    public RelativeLayout.LayoutParams backBarLayoutParams;

    private GuideTeacherOneToOne teacherGuide;// 老师导航
    private GuideStudentOneToOne studentGuide;// 学生导航
    private GuideChatPopup messageView;

    private AnimatorSet animatorSet;
    private long backgroundTimestamp;

    private CountDownTimer countDownTimer;
    private CountDownTimer countDownTimer2;
    public WebClassroomHolder binding;
    private ShareWindowHelper shareWindowHelper;

    private VideoFragment videoFragment;
    private DocFragment docFragment;
    private a.p.a.k_2 fragmentManager;
    private a.p.a.s fragmentManager2;

    @Override
    public void onRoomMessage(int type, String msg) {
        if (type == 10004) {
            // Codes 10004 and 10005 post their dialogs to the UI thread; 10002 and the dialog
            // codes act directly on the calling thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showNetDialog(OneToOneActivity.this,getString(R.string.udp_alert));
                }
            });
        } else if(10002 == type){
            // Order matters: views are hidden and the selected file is cleared to -1 before room
            // resources are released and the activity finishes.
            binding.joiningLayout.setVisibility(View.GONE);
            removeDocFragment();
            hideWhiteboardFragment();
            hideDocFragment();
            binding.docContainer.setVisibility(View.GONE);
            CourseDialogFragment.getInstance().getOrCreateAdapter(this).setSelectedFileId(-1L);
            releaseRoomResources();
            finish();
        } else if(type == 10005){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showNetDialog(OneToOneActivity.this,getString(R.string.fire_wall_alert));
                    // The own user's udpstate is set to 2 for "__all" only after the dialog is
                    // shown.
                    TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId,"__all","udpstate",2);

                }
            });
        } else if(type == 63){
            DialogUtils.showSimpleDialog(this, R.string.remind, getString(R.string.error_63), new DialogUtils.DialogCallback() {
                @Override
                public void onOk(Dialog dialog) {
                    // The 63, 64 and 2507 handlers are identical: reset the toolbar, restore the
                    // allowed flag, clear finishingToTransition, leave the room, then dismiss.
                    getToolbarHelper(OneToOneActivity.this).reset(OneToOneActivity.this);
                    setAllowedFlag(OneToOneActivity.this, true);
                    finishingToTransition = false;
                    TKRoomManager.getInstance().leaveRoom();
                    dialog.dismiss();
                }
            });
        } else if(type == 64){
            DialogUtils.showSimpleDialog(this, R.string.remind, getString(R.string.error_64), new DialogUtils.DialogCallback() {
                @Override
                public void onOk(Dialog dialog) {
                    getToolbarHelper(OneToOneActivity.this).reset(OneToOneActivity.this);
                    setAllowedFlag(OneToOneActivity.this, true);
                    finishingToTransition = false;
                    TKRoomManager.getInstance().leaveRoom();
                    dialog.dismiss();
                }
            });
        } else if(type == 2507){
            DialogUtils.showSimpleDialog(this, R.string.remind, getString(R.string.error_2507), new DialogUtils.DialogCallback() {
                @Override
                public void onOk(Dialog dialog) {
                    getToolbarHelper(OneToOneActivity.this).reset(OneToOneActivity.this);
                    setAllowedFlag(OneToOneActivity.this, true);
                    finishingToTransition = false;
                    TKRoomManager.getInstance().leaveRoom();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Hides the document container, clears the selected file and removes the video fragment;
     * afterwards videoFragment is null until it is fetched again.
     */
    public void removeDocFragment() {
        applyVolumeLevel(0);
        if(binding.docContainer != null){
            binding.docContainer.setVisibility(View.GONE);
        }
        videoFragment = VideoFragment.getInstance();
        fragmentManager = O();
        fragmentManager2 = fragmentManager.j();
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).setSelectedFileId(-1L);
        fragmentManager2.C(videoFragment);
        fragmentManager2.r();
        videoFragment = null;
    }


    /**
     * Request 1 is handled by request code alone; request 2 is handled by the stored
     * pendingRequestCode, not by requestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
               if(cameraPausedForResult){
                   TKRoomManager.getInstance().resumeLocalCamera();
                   // This only runs when the flag is true, so the toggle always leaves it false.
                   cameraPausedForResult   = !cameraPausedForResult;
                }
                cameraPausedByUser = false;

                if(resultCode == RESULT_OK){
                    ResultDispatcher.handlePhotoResult(null, this, requestCode,data);
                    // The add-course dialog closes only for pending request 102, and only when
                    // class has not begun or the own role is not 2.
                    if (pendingRequestCode == 102 && (!RoomState.isClassBegin || TKRoomManager.getInstance().getMySelf().role != 2)) {
                        if(AddCourseDialog.getInstance().getDialog() != null && AddCourseDialog.getInstance().getDialog().isShowing()){
                            AddCourseDialog.getInstance().getDialog().dismiss();
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if(pendingRequestCode==101){
                        RoomUser mySelf = TKRoomManager.getInstance().getMySelf();
                        boolean disablechat = false;
                        if (mySelf.properties.containsKey("disablechat")) {
                            try {
                                disablechat = DialogUtils.toBoolean(mySelf.properties.get("disablechat"));
                            } catch (ClassCastException e) {
                                // 类型不符时按未禁言处理
                            }
                        }
                        // A chat-disabled user returns here, so the input popup is left as is and
                        // the result is dropped.
                        if (disablechat) {
                            return ;
                        }
                        if (roomPopupManager != null) {
                            roomPopupManager.resetInput();
                            roomPopupManager.dismiss();
                        }
                        ResultDispatcher.handleResult(this, data, pendingRequestCode);
                    }else {
                        ResultDispatcher.handleResult(this, data, pendingRequestCode);
                        if (pendingRequestCode == 102 && (!RoomState.isClassBegin || TKRoomManager.getInstance().getMySelf().role != 2)) {
                            if (AddCourseDialog.getInstance().getDialog() != null && AddCourseDialog.getInstance().getDialog().isShowing()) {
                                AddCourseDialog.getInstance().getDialog().dismiss();
                            }
                            // The course list reopens only if the page flip button is both shown
                            // and allowed, 300 ms after the add-course dialog is dismissed.
                            if(!RoomControler.isHiddenPageFlipButton() && RoomControler.isAllowedFlipButton()){
                                this.binding.flipButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CourseDialogFragment.getInstance().show(O(), CourseDialogFragment.class.getName());
                                    }
                                }, 300);
                            }
                        }
                    }
                }
                break;
            case 100:
                if (resultCode == RESULT_OK) {
                    binding.flipButton.setChecked(true);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_file_person_media_list) {
            DensityUtils.hideKeyboard(OneToOneActivity.this);

            if(isChecked){
                UserActionTracker.reportUserAction("android_menu_002");
                // Disabled so repeated taps cannot open a second dialog; this method never
                // re-enables it.
                binding.mediaListCheckBox.setEnabled(false);
                if(binding.toolCaseCheckBox.isChecked()){
                    binding.toolCaseCheckBox.setChecked(false);
                }
                // The screen view is attached to the course dialog only when the current
                // document's file id is 0.
                if(WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid() ==0){
                    CourseDialogFragment.getInstance().attachScreenView(binding.screenView);
                }
                CourseDialogFragment.getInstance().show(O(), CourseDialogFragment.class.getName());
            }else {
                if(CourseDialogFragment.getInstance().getDialog()!= null && CourseDialogFragment.getInstance().getDialog().isShowing()){
                    CourseDialogFragment.getInstance().dismiss();
                }
            }
        } else if (id == R.id.cb_member_list) {
            UserActionTracker.reportUserAction("android_menu_001");
            DensityUtils.hideKeyboard(OneToOneActivity.this);

            if (isChecked){
                binding.memberListCheckBox.setEnabled(false);
                // The popup is 442/1024 of the screen width, e.g. 2048 px wide gives 884 px, and
                // takes the full web layout height.
                chatPopupManager.showPopup(binding.webLayout, binding.memberAnchor, ScreenUtils.getScreenWidth() * 442 / 1024, binding.webLayout.getHeight());
                if(binding.toolCaseCheckBox.isChecked()){
                    binding.toolCaseCheckBox.setChecked(false);
                }
            }else{
                chatPopupManager.dismissPopup();
            }
        } else if (id == R.id.cb_tool_case) {
            //打开工具箱
            if(isChecked){
                UserActionTracker.reportUserAction("android_menu_003");
                binding.toolCaseCheckBox.setEnabled(false);

                ToolsPopup.getInstance().showAt(buttonView, binding.toolAnchor,retryCount);
                // Unchecking in onDismiss re-enters this method with isChecked false, which calls
                // dismiss once more; the checkbox is re-enabled 100 ms after dismissal.
                ToolsPopup.getInstance().getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        binding.toolCaseCheckBox.setChecked(false);
                        binding.toolCaseCheckBox.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                binding.toolCaseCheckBox.setEnabled(true);
                            }
                        },100);
                    }
                });
            }else{
                ToolsPopup.getInstance().dismiss();
            }

            DensityUtils.hideKeyboard(OneToOneActivity.this);
        } else if (id == R.id.cb_setting) {
            if (isChecked) {
                UserActionTracker.reportUserAction("android_menu_008");
                SettingPopup.getInstance().show(OneToOneActivity.this, binding.webLayout, buttonView, binding.toolAnchor, isSpecialDevice);
            } else {
                SettingPopup.getInstance().dismiss();
            }
        } else if (id == R.id.cb_choose_photo) {
            if(isChecked){
                PhotoControlPopup.getInstance().show(this,binding.choosePhotoCheckBox,this);
            }else{
                PhotoControlPopup.getInstance().dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llyt_back || id == R.id.img_play_back_out) {
            //返回
            confirmLogout();
        } else if (id == R.id.txt_class_begin) {
            if (RoomState.isClassBegin) {
                // The timed handler is used only when the class-time limit is on and seconds still
                // remain; at zero or below the untimed handler runs.
                if (FeatureFlags.isClassTimeLimited() && RoomTimeUtils.getRemainingSeconds(PageState.classTime) > 0) {
                    handleClassButtonTimed();
                } else {
                    handleClassButton();
                }
            } else {
                if (FeatureFlags.isSignInEnabled()) {
                    PageState.getInstance().showSignInDialog(OneToOneActivity.this);
                } else {
                    PageState.getInstance().requestClassBegin();
                }

            }
        } else if (id == R.id.tv_input) {
            TKRoomManager.getInstance().getMySelf().properties.containsKey("disablechat");
            if (TKRoomManager.getInstance().getMySelf().role == 2) {
                if (StringListStore.isChatLocked) {
                    ToastUtil.showMessage(this, binding.chatEditText.getText().toString());
                } else {
                    if (isSpecialDevice) {
                        // The input popup is 90% of the whiteboard size with integer division,
                        // e.g. 1000 x 601 gives 900 x 540.
                        roomPopupManager.showInputPopup((binding.whiteboardContainer.getWidth() * 9) / 10, (binding.whiteboardContainer.getHeight() * 9) / 10, binding.whiteboardContainer, binding.chatAnchor, centerOffset, true, this);
                    } else {
                        roomPopupManager.showInputPopup((binding.whiteboardContainer.getWidth() * 9) / 10, (binding.whiteboardContainer.getHeight() * 9) / 10, binding.whiteboardContainer, binding.chatAnchor, centerOffset, false, this);
                    }
                }
            } else {
                if (isSpecialDevice) {
                    roomPopupManager.showInputPopup((binding.whiteboardContainer.getWidth() * 9) / 10, (binding.whiteboardContainer.getHeight() * 9) / 10, binding.whiteboardContainer, binding.chatAnchor, centerOffset, true, this);
                } else {
                    roomPopupManager.showInputPopup((binding.whiteboardContainer.getWidth() * 9) / 10, (binding.whiteboardContainer.getHeight() * 9) / 10, binding.whiteboardContainer, binding.chatAnchor, centerOffset, false, this);
                }
            }
        } else if (id == R.id.cb_choose_shut_chat) {
            // The selected state is flipped first, so the new value is what gets sent.
            binding.shutChatIcon.setSelected(!binding.shutChatIcon.isSelected());
            CellOrderManager.getInstance().setChatShut(binding.shutChatIcon.isSelected(), this);
        } else if (id == R.id.iv_video_change) {
            swapVideoPositions();
        } else if (id == R.id.page_iv_course_screenshots) {
            // Any running animation is ended before the capture so the captured view is in its
            // final state.
            if (animatorSet != null) {
                animatorSet.end();
            }
            if ((WhiteBoradConfig.getsInstance().getWebView() != null) && (WhiteBoradConfig.getsInstance().getWebView().getVisibility() == View.VISIBLE)) {
                // File names have one-second resolution, so two captures within the same second
                // get the same path.
                RoomMessageListener.captureWebView(this, WhiteBoradConfig.getsInstance().getWebView(), binding.screenView, FileUtils.getScreenshotDir(this) + "tk-" + System.currentTimeMillis() / 1000 + ".png",this);

            } else {
                RoomMessageListener.captureView(this, binding.screenView, FileUtils.getScreenshotDir(this) + "tk-" + System.currentTimeMillis() / 1000 + ".png", this);


            }
        } else if (id == R.id.llyt_time) {
            // 时间栏点击不做处理
        } else if (id == R.id.iv_message) {
            clearChatBadge();
            showChatPanel();
        } else if (id == R.id.flip_camera) {//切换前后摄像头
            if (TKRoomManager.getInstance().getMySelf().hasVideo) {
                // Each tap alternates the camera position, starting with
                // selectCameraPosition(false); with no video only a toast is shown.
                if (allowWhiteboardSync) {
                    allowWhiteboardSync = false;
                    TKRoomManager.getInstance().selectCameraPosition(false);
                }else{
                    allowWhiteboardSync = true;
                    TKRoomManager.getInstance().selectCameraPosition(true);
                }
            } else {
                ToastUtil.showToast(this,getString(R.string.tips_camera),Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.txt_go_big_class) {
            showAssembleDialog();
        } else if (id == R.id.txt_list) {
            confirmAssembleAll();
        } else if (id == R.id.txt_disband) {
            confirmDismissAll();
        } else if (id == R.id.img_close_playwarm) {
            restoreVideoViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.tk_activity_one_to_one, null, false);
        setContentView(rootView);
        // The binding must exist before the styler and the view setup below, since they all read
        // it.
        binding = new WebClassroomHolder(rootView);

        ToolbarStyler.getInstance().apply(binding);
        addFloatView("");
        initializeViews();
        ensureRoomView();
        setupPlaceholderViews();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first; the rest of the cleanup follows it.
        super.onDestroy();

        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        if (endClassCheckTask != null) {
            endClassCheckTask.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (FeatureFlags.isFloatWindowEnabled()){
            binding.floatBackground.endFloat();
        }
        stopService(new Intent(this, MonitorService.class));
        if (binding.localRenderer != null) {
            binding.localRenderer.release();
            // Renderers are set to null after release so a second pass does not release them
            // again.
            binding.localRenderer = null;
        }
        TimeStatusPopup.getInstance().release();
        if (teacherVideoHolder != null) {
            if (teacherVideoHolder.videoRenderer != null) {
                teacherVideoHolder.videoRenderer.release();
                teacherVideoHolder.videoRenderer = null;
            }
        }
        if (studentVideoHolder != null) {
            if (studentVideoHolder.videoRenderer != null) {
                studentVideoHolder.videoRenderer.release();
                studentVideoHolder.videoRenderer = null;
            }
        }

        if (binding.menuLayout != null) {
            binding.menuLayout.removeAllViews();
        }
        if (timeListener != null){
            timeListener.stop();
        }
        if(messageView != null){
            messageView.dismiss();
        }
        // Shared room state is reset last, after every view and timer that might read it is
        // stopped.
        RoomState.getInstance().reset();
    }

    @Override
    public void onDownloadProgress(final int progress, final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback may arrive after teardown, so the binding is checked on the UI
                // thread.
                if(binding != null){
                    // State 1 is download progress; the overlay appears only if it is hidden and
                    // mirroring is off, and the other controls are hidden with it.
                    if (state == 1) {
                        if (binding.downloadProgressView.getVisibility() == View.GONE && !isMirrorEnabled(OneToOneActivity.this)) {
                            binding.downloadProgressView.setVisibility(View.VISIBLE);
                            setControlsVisibility(OneToOneActivity.this, View.GONE);
                        }

                        binding.downloadProgressView.setProgress(getString(R.string.docDownload), progress);
                    }
                    if (state == 2) {
                        // In state 2, progress 0 to 99 may show the overlay; only 100 hides it and
                        // restores the controls, so state 1 never hides it.
                        if (progress >= 0 && progress <= 99) {
                            if (binding.downloadProgressView.getVisibility() == View.GONE && !isMirrorEnabled(OneToOneActivity.this)) {
                                binding.downloadProgressView.setVisibility(View.VISIBLE);
                                setControlsVisibility(OneToOneActivity.this, View.GONE);
                            }
                        }

                        binding.downloadProgressView.setProgress(getString(R.string.doc_unzipping), progress);

                        if (progress == 100) {
                            binding.downloadProgressView.setVisibility(View.GONE);
                            setControlsVisibility(OneToOneActivity.this, View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here and never reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmLogout();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Voice-call and music streams are moved together so both follow the same key press.
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }

        // The ratio and progress are computed for every key, not only the volume keys.
        double bilv = NumberUtils.divide(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        int progress = (int) (100 * bilv);
        if ("mp3".equals(callMode)) {
            binding.audioSeekBar.setProgress(progress);
        } else if ("mp4".equals(callMode)) {
            videoFragment.videoSeekBar.setProgress(progress);
        }else {
            // In any mode other than "mp3" or "mp4", the ratio is pushed to each publishing user
            // only on one specific device model.
            if("Lenovo TB-J706F".equals(Build.MODEL)){
                for (int i = 0;i<NetworkStatusPopup.getPublishingUsers().size();i++){
                    TKRoomManager.getInstance().setRemoteAudioVolume(bilv,((RoomUser) NetworkStatusPopup.getPublishingUsers().get(i)).peerId,1);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        autoJoinEnabled = true;
        // The width check waits 1 s for layout; both widths are clamped down to the parent layout
        // width, never raised.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(screenWidth > binding.tkParentLayout.getWidth()){
                    screenWidth = binding.tkParentLayout.getWidth();
                    lastWindowWidth = binding.tkParentLayout.getWidth();
                }
            }
        }, 1000);

        RoomUser mySelf = TKRoomManager.getInstance().getMySelf();
        if(mySelf != null && RoomState.isJoinedRoom){
            // Only roles 2 and 0 report foreground state, and the property is broadcast only if
            // the activity had gone to the background.
            if (TKRoomManager.getInstance().getMySelf().role == 2 || TKRoomManager.getInstance().getMySelf().role == 0) {
                TKRoomManager.getInstance().setInBackGround(false);
                if (inBackground) {
                    TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__all", "isInBackGround", false);
                }
            }
        }

        if (inBackground) {
            // backgroundTimestamp is compared in seconds: away more than 5 s stops the service at
            // once, otherwise after 2000 ms.
            long nowSeconds = System.currentTimeMillis() / 1000L;
            binding.joiningLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopService(new Intent(OneToOneActivity.this, MonitorService.class));
                }
            }, (nowSeconds - backgroundTimestamp) > 5 ? 0 : 2000);
        }
        // inBackground must be read above before it is cleared here.
        inBackground = false;
        cameraPausedByUser = false;
        if(!RoomState.isJoinedRoom){
            binding.joiningLayout.setVisibility(View.VISIBLE);
            binding.joiningText.setText(R.string.joining_classroom_home);
        }else{
            binding.joiningLayout.setVisibility(View.GONE);
        }

        // The overlay flip state is restored on each resume while the flip button stays checked.
        if(binding.flipButton.isChecked()){
            OverlayHelper.setFlipState(this,true);
        }
        // The sign-in check runs only for role 0, with sign-in enabled and class begun.
        if (FeatureFlags.isSignInEnabled() && RoomState.isClassBegin && TKRoomManager.getInstance().getMySelf().role == 0) {
            PageState.getInstance().checkSignIn(this);
        }

        // With an empty help URL the button's visibility and listener are left untouched;
        // otherwise the listener is set again on every resume.
        if (!TextUtils.isEmpty(RoomConfig.getInstance().getHelpUrl())) {
            binding.helpButton.setVisibility(RoomConfig.getInstance().isShowHelp() ? View.VISIBLE : View.GONE);
            binding.helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserActionTracker.reportUserAction("android_tool_001");
                    Intent intent = new Intent(OneToOneActivity.this, HelpWebViewActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onRoomDocChange(boolean isAdd, boolean isPublic, ShareDoc shareDoc) {

        // Only non-public documents update the adapter entry; the list is refreshed for every
        // change.
        if(! isPublic) {
            CourseDialogFragment.getInstance().getOrCreateAdapter(this).updateDoc(shareDoc);
        }
        CourseDialogFragment.getInstance().refreshDocList(this,WhiteBoradConfig.getsInstance().getDocList(),0);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Other audio is turned off on every start while the feature is off; nothing here turns it
        // back on.
        if (!FeatureFlags.isOtherAudioEnabled()) {
            TKRoomManager.getInstance().enableOtherAudio(false);
        }
    }


}
