package com.zalnotra.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.GuideStudentOneToOne;
import com.zalnotra.ui.view.guide.GuideTeacherOneToOne;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.data.ChatPrefs;
import app.data.StringListStore;
import app.model.FileResult;
import app.classroom.popup.ChatListener;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.AutoHideController;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.ClassOverPopup;
import app.classroom.popup2.CountdownPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.popup2.TextTipPopup;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.classroom.RoomConfig;
import app.classroom.RoomInfo;
import app.classroom.RoomState;
import app.ui.dialog.CourseDialogFragment;
import com.classkit.ui.fragment.FilePresenter;
import com.classkit.ui.fragment.MediaPresenter;
import com.classkit.ui.fragment.ScreenPresenter;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.classroom.ui.GuideChatPopup;
import com.classkit.ui.widget.MessagePopupView;
import app.classroom.ui.PageFlipController;
import app.classroom.ui.ShareMediaController;
import app.floatanim.TextSprite;
import com.classkit.util.CameraHelper;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONObject;

public class OneToOneActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.InputCallback, CourseDialogFragment.CourseDialogListener, MemberListPopup.DismissCallback, MessageListener, ActionListener, FragmentUserVisibleHint, AllActionPopup.AllActionListener, ChatListener.ChatCallback, RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener, CloseListener {

    private ScreenPresenter teacherPanelX;
    private Fragment pptFragment;
    private VideoItemHolder teacherVideoHolder;
    private VideoItemHolder studentVideoHolder;
    private RelativeLayout.LayoutParams fullLayoutParams;
    private Map<String, Object> extraProperties;
    private ClassStartTask endClassCheckTask;
    private String callerName;
    public boolean cameraSwitching;
    private int layoutMode;
    private RelativeLayout.LayoutParams teacherLayoutParams;
    private RelativeLayout.LayoutParams studentLayoutParams;
    private int halfWidth;//半屏时候的宽度
    private int lastWidth;
    private int alternateHeight;
    private boolean hasPageFlip;
    public WebClassroomHolder binding;
    private AutoHideController drawController;
    private CountdownPopup audioManager2;
    private ShareMediaController bottomToolbar;
    private ClassOverPopup controlHelper;
    private PageFlipController chatPanel;
    public RelativeLayout.LayoutParams backBarLayoutParams;
    private long lastTickTime;
    private MessagePopupView messageView;
    private boolean backBarInflated;
    private AnimatorSet animatorSet;
    private int topBarHeight;
    private long backgroundTimestamp;
    private GuideChatPopup guideChatPopup;
    private MediaPresenter videoFragment;
    private GuideTeacherOneToOne guideTeacher;
    private FilePresenter audioFragment;
    private TextSprite floatView;
    private FragmentManager fragmentManager;
    private GuideStudentOneToOne guideStudent;
    private FragmentTransaction fragmentManager2;
    private RoomUser mRoomUser;
    private double scaleRatio = 0.5;
    private boolean audioOn = false;
    private boolean hasPendingAction = false;
    private boolean inBackground = false;
    private boolean cameraPausedByUser = false;
    private boolean cameraPausedForResult = false;
    private int currentPage = 0;
    public int[] alignRules = {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT};
    public int[] alignmentRules = {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM};
    private boolean errorState = false;
    private TextTipPopup mediaController = null;
    private SoundPool soundPool = null;
    private boolean allowWhiteboardSync = true;
    private String parentSerial = "";
    private int lastTopMargin = 0;
    private int sideBarWidth = 0;
    public int initialMode = 4;
    private boolean firstEnter = true;

    /**
     * 课堂计时
     */
    public class ElapsedTimerTask extends TimerTask {

        /**
         * Runs on the Timer thread, not the UI thread, so the counters keep advancing whether or
         * not class has started.
         */
        @Override
        public void run() {
            PageState.ticks++;
            // Elapsed time is counted from the tick at which class started; for example,
            // startTicks 100 and ticks 160 give elapsedTicks 60.
            PageState.elapsedTicks = PageState.ticks - PageState.startTicks;

            if (RoomState.classStarted) {
                updateTimeDisplay();
            }

        }
    }

    public class ClassStartTask extends TimerTask {

        @Override
        public void run() {
            // Does nothing unless feature flag 47 is enabled.
            if (FeatureFlags.isFlag47Enabled()){
                if (!RoomState.classStarted) {
                    refreshClassButtonState();
                } else {
                    // Cancels the task held in endClassCheckTask, so this polling stops once class
                    // has started; the view change is posted to the UI thread because TimerTask
                    // runs on a background thread.
                    endClassCheckTask.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.classTipView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    private void loadRoomFiles() {
        try {
            RequestParams params = new RequestParams();
            TKRoomManager.getInstance().getRoomProperties();
            // Integer.parseInt throws on a non-numeric serial number; the catch below absorbs it,
            // so no request is sent.
            params.put("serial", Integer.parseInt(RoomInfo.serialnumber));
            String url = "https://" + RoomInfo.serverinfo + ":443" + "/ClientAPI/getroomfile";
            HttpHelp.getInstance()
                    .post(url, params, new ResponseCallBack() {

                        @Override
                        public void success(int num, JSONObject response) {
                            FileResult fileResult = new Gson().fromJson(response.toString(), FileResult.class);
                            List<FileResult.FileInfo> roomFiles = fileResult.getRoomFiles();
                            // A null or empty file list does nothing.
                            if (roomFiles != null && roomFiles.size() > 0) {
                                for (FileResult.FileInfo fileInfo : roomFiles) {
                                    // Only files whose warm-video flag is exactly the string "1"
                                    // are played, and each matching file triggers its own
                                    // playVideoUrl call.
                                    if ("1".equals(fileInfo.getWarmVideo())) {
                                        HashMap<String, Object> filedata = new HashMap<>();
                                        filedata.put("filename", fileInfo.getFileName());
                                        filedata.put("fileid", fileInfo.getFileId());
                                        String sp = fileInfo.getSwfPath();
                                        // Inserts "-1" before the last dot of the path, so
                                        // "/room/intro.mp4" becomes "/room/intro-1.mp4". A path
                                        // with no dot is skipped and never played.
                                        int dotPos = sp.lastIndexOf('.');
                                        if (dotPos != -1) {
                                            // Formats the number 1 with %d between the base path
                                            // and the extension, which keeps its leading dot.
                                            String fileUrl = String.format("%s-%d%s", sp.substring(0, dotPos), 1, sp.substring(dotPos));
                                            // The file server host from the whiteboard config is
                                            // used, over plain http, not the server that served
                                            // this list.
                                            fileUrl = "http://" + WhiteBoradConfig.getsInstance().getFileServierUrl() + fileUrl;
                                            playVideoUrl(fileUrl);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void failure(int num, Throwable error, JSONObject response) {
                        }
                    });
        } catch (Exception e) {
            // Also catches exceptions thrown while building the request.
            e.printStackTrace();
        }
    }


    private void hideUnpublishedVideo() {
        if (RoomConfig.getInstance().getRoomMode() == 0){
            RoomUser user = TKRoomManager.getInstance().getUser(TKRoomManager.getInstance().getMySelf().peerId);
            if (user == null) return;
            if (2 == user.role && 0 == user.getPublishState()) {
                TKRoomManager.getInstance().unPlayVideo(TKRoomManager.getInstance().getMySelf().peerId);
                studentVideoHolder.videoRenderer.setVisibility(View.GONE);
                studentVideoHolder.nameLabelLayout.setVisibility(View.GONE);
                studentVideoHolder.videoBackBgIcon.setVisibility(View.VISIBLE);
                studentVideoHolder.videoBackIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void slideVideoHolderOut(VideoItemHolder holder, int viewHeight, int duration) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.itemView.getLayoutParams();
        // Slide distance is viewHeight minus both side paddings minus 20dp; for example, 300 minus
        // 2 times 10 minus 40 gives 240 px.
        int translationX = viewHeight - holder.itemView.getPaddingLeft() * 2 - ScreenUtils.dpToPx(20);
        // A holder aligned to the left slides left and shows the handle on its right edge; any
        // other holder slides right and shows the left handle.
        if (layoutParams.getRule(RelativeLayout.ALIGN_PARENT_LEFT) == RelativeLayout.TRUE) {
            holder.rightRetractLayout.setVisibility(View.VISIBLE);
        } else {
            holder.retractLayout.setVisibility(View.VISIBLE);
        }
        if (holder.videoRenderer != null) {
            holder.videoRenderer.setZOrderMediaOverlay(false);
        }
        holder.closeIcon.setVisibility(View.INVISIBLE);
        if (layoutParams.getRule(RelativeLayout.ALIGN_PARENT_LEFT) == RelativeLayout.TRUE) {
            translationX = -translationX;
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.itemView, "translationX", translationX);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
        // highlighted marks the holder as retracted; restoreVideoHolder clears it.
        holder.highlighted = true;
    }

    private void hideDocFragment() {
        applyVolumeLevel(0);
        audioFragment = FilePresenter.newInstance();
        fragmentManager = getSupportFragmentManager();
        fragmentManager2 = fragmentManager.beginTransaction();
        if (audioFragment.isAdded()) {
            fragmentManager2.remove(audioFragment);
            fragmentManager2.commit();
        }
        // Clearing the field makes updateBackgroundHint stop sending hints to this fragment.
        audioFragment = null;
    }

    private void restoreVideoHolder(VideoItemHolder holder, long delay) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.itemView, "translationX", 0);
        // The delay argument is used as the animation duration, not as a start delay.
        objectAnimator.setDuration(delay);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The handles and close icon are reset only in layout mode 2; in other modes the
                // holder moves back but keeps its retracted controls.
                if (retryCount == 2) {
                    // If the left handle is GONE, the holder is taken to be using the right
                    // handle.
                    if (holder.retractLayout.getVisibility() != View.GONE) {
                        holder.retractLayout.setVisibility(View.INVISIBLE);
                    } else {
                        holder.rightRetractLayout.setVisibility(View.INVISIBLE);
                    }
                    holder.closeIcon.setVisibility(View.VISIBLE);
                    holder.highlighted = false;
                    if (holder.videoRenderer != null) {
                        holder.videoRenderer.setZOrderMediaOverlay(false);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Removes all four parent-alignment rules before new ones are added. RelativeLayout keeps
     * earlier rules, so an old LEFT plus a new RIGHT would stretch the view.
     */
    private void clearAlignmentRules(RelativeLayout.LayoutParams params) {
        for (int i = 0; i < alignmentRules.length; i++) {
            params.removeRule(alignmentRules[i]);
        }
    }

    private void hideWhiteboardFragment() {
        applyVolumeLevel(0);
        teacherPanelX = ScreenPresenter.newInstance();
        fragmentManager = getSupportFragmentManager();
        fragmentManager2 = fragmentManager.beginTransaction();
        if (teacherPanelX.isAdded()) {
            fragmentManager2.remove(teacherPanelX);
            fragmentManager2.commit();
        }
        teacherPanelX = null;
    }


    /**
     * 收回的视频窗口恢复原位
     */
    private void resetVideoHolders() {
        // Only acts when a page flip has been recorded and the layout mode is 2; in other modes
        // hasPageFlip stays set.
        if (!hasPageFlip) return;
        if (retryCount == 2) {
            if (hasPageFlip) {
                if (teacherVideoHolder.retractLayout.getVisibility() == android.view.View.VISIBLE
                        || teacherVideoHolder.rightRetractLayout.getVisibility() == View.VISIBLE
                        || teacherVideoHolder.closeIcon.getVisibility() == View.VISIBLE) {
                    // The teacher holder snaps back immediately, while the student holder animates
                    // over 300 ms.
                    restoreVideoHolder(teacherVideoHolder, 0);
                }
                if (studentVideoHolder.retractLayout.getVisibility() == android.view.View.VISIBLE
                        || studentVideoHolder.rightRetractLayout.getVisibility() == View.VISIBLE
                        || studentVideoHolder.closeIcon.getVisibility() == View.VISIBLE) {
                    restoreVideoHolder(studentVideoHolder, 300);
                }
            }
            hasPageFlip = false;
        }
    }

    private void saveStep(int num) {
        SharedPreferences share = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putInt("step", num);
        // commit writes synchronously on the calling thread; the value lands under "step" in the
        // "RoomNuberAndNick" preferences.
        edit.commit();
    }


    /**
     * 设置视频区域老师、学生背景显示处理
     */
    private void updateBackgroundHint(boolean publishedState, RoomUser user) {
        // The local user's own state never changes these hints.
        if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
            return;
        }
        // Role 0 gets the teacher hint with position code 0; the student branch below uses code 2.
        if (user.role == 0) {
            if (publishedState) {
                teacherVideoHolder.backgroundLayout.setVisibility(View.VISIBLE);
                teacherVideoHolder.homeText.setText(R.string.tea_background);
            } else {
                teacherVideoHolder.backgroundLayout.setVisibility(View.GONE);
            }
            // A media fragment takes precedence over a file fragment. The room-level tip is the
            // fallback only when neither exists, an action is pending, flag 50 is on and tips are
            // enabled.
            if (videoFragment != null) {
                videoFragment.setBackgroundHint(publishedState, 0);
            } else if (audioFragment != null) {
                audioFragment.setBackgroundHint(publishedState, 0);
            } else {
                if (hasPendingAction && FeatureFlags.isFlag50Enabled()) {
                    if (RoomState.tipEnabled) {
                        RoomViewHelper.updateBackgroundTip(this, binding, publishedState, 0);
                    }
                }
            }
        }

        // A student hint applies only when the student holder has a non-empty label equal to this
        // user's peerId.
        if (studentVideoHolder.itemView != null && studentVideoHolder.label != null && !studentVideoHolder.label.isEmpty()) {
            if (studentVideoHolder.label.equals(user.peerId)) {
                if (publishedState) {
                    studentVideoHolder.backgroundLayout.setVisibility(View.VISIBLE);
                    studentVideoHolder.homeText.setText(R.string.stu_background);
                } else {
                    studentVideoHolder.backgroundLayout.setVisibility(View.GONE);
                }

                if (videoFragment != null) {
                    videoFragment.setBackgroundHint(publishedState, 2);
                } else if (audioFragment != null) {
                    audioFragment.setBackgroundHint(publishedState, 2);
                } else {
                    if (hasPendingAction && FeatureFlags.isFlag50Enabled()) {
                        if (RoomState.tipEnabled) {
                            RoomViewHelper.updateBackgroundTip(this, binding, publishedState, 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新底部菜单栏
     *
     * @param viewWidth  菜单栏宽
     * @param viewHeight 菜单栏高
     */
    private void layoutBottomView(int viewWidth, int viewHeight) {
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (retryCount == 2) {
            // In mode 2 the bottom margin depends on measured sizes, so the result is only correct
            // after a layout pass; for example, a web layout of 1000, a whiteboard bottom of 900
            // and scaleValue 10 give 80.
            bottomParams.setMargins(scaleValue, 0, 0, binding.webLayout.getMeasuredHeight() - binding.whiteboardContainer.getBottom() - scaleValue * 2);
        } else if (retryCount == 0) {
            bottomParams.setMargins(scaleValue, 0, 0, scaleValue);
        } else if (retryCount == 1 && !DialogUtils.isLargeScreen(this)) {
            // currentPage holds the video column width from computeVideoSize, so the bar starts to
            // the right of that column.
            bottomParams.setMargins(scaleValue + currentPage, 0, 0, 0);
        }
        binding.bottomLayout.setLayoutParams(bottomParams);
    }


    /**
     * 全部可点击
     */
    private void enableControls() {
        binding.zoomInButton.setEnabled(true);
        binding.penButton.setEnabled(true);
        binding.eraserButton.setEnabled(true);
        binding.textButton.setEnabled(true);
        binding.undoButton.setEnabled(true);
        binding.chatSendButton.setEnabled(true);
    }

    /**
     * 老师和学生互换位置
     */
    private void swapVideoPositions2() {
        // The teacher holder showing any retract or close control decides which holder is placed
        // on the left.
        if (teacherVideoHolder.retractLayout.getVisibility() == android.view.View.VISIBLE
                || teacherVideoHolder.rightRetractLayout.getVisibility() == android.view.View.VISIBLE
                || teacherVideoHolder.closeIcon.getVisibility() == android.view.View.VISIBLE) {
            studentLayoutParams = (RelativeLayout.LayoutParams) studentVideoHolder.itemView.getLayoutParams();
            // Rules are cleared first so the new parent alignment does not combine with the
            // previous one.
            clearAlignmentRules(studentLayoutParams);
            studentLayoutParams.leftMargin = 0;
            studentLayoutParams.topMargin = 0;
            studentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            studentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            studentVideoHolder.itemView.setLayoutParams(studentLayoutParams);
            //收回老师的区域
            teacherVideoHolder.retractLayout.setVisibility(View.INVISIBLE);
            teacherVideoHolder.closeIcon.setVisibility(View.VISIBLE);
            teacherVideoHolder.rightRetractLayout.setVisibility(View.GONE);
            //收回按钮的宽跟随而动
            LinearLayout.LayoutParams retractParams = (LinearLayout.LayoutParams) teacherVideoHolder.retractLayout.getLayoutParams();
            retractParams.width = ScreenUtils.dpToPx(20);
            retractParams.rightMargin = scaleValue;
            // Handle height follows the video width; for example, a lastWidth of 720 gives 120 px.
            retractParams.height = lastWidth / 6;
            teacherVideoHolder.retractLayout.setLayoutParams(retractParams);

            LinearLayout.LayoutParams retractRightRight = (LinearLayout.LayoutParams) teacherVideoHolder.rightRetractLayout.getLayoutParams();
            retractRightRight.leftMargin = scaleValue;
            retractRightRight.width = ScreenUtils.dpToPx(20);
            retractRightRight.height = lastWidth / 6;
            teacherVideoHolder.rightRetractLayout.setLayoutParams(retractRightRight);

            teacherLayoutParams = (RelativeLayout.LayoutParams) teacherVideoHolder.itemView.getLayoutParams();
            clearAlignmentRules(teacherLayoutParams);
            teacherLayoutParams.rightMargin = 0;
            teacherLayoutParams.topMargin = 0;
            teacherLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            teacherLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            teacherVideoHolder.itemView.setLayoutParams(teacherLayoutParams);
        } else {
            //收回学生的区域
            teacherLayoutParams = (RelativeLayout.LayoutParams) teacherVideoHolder.itemView.getLayoutParams();
            clearAlignmentRules(teacherLayoutParams);
            teacherLayoutParams.leftMargin = 0;
            teacherLayoutParams.topMargin = 0;
            teacherLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            teacherLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            teacherVideoHolder.itemView.setLayoutParams(teacherLayoutParams);

            studentVideoHolder.retractLayout.setVisibility(View.INVISIBLE);
            studentVideoHolder.closeIcon.setVisibility(View.VISIBLE);
            studentVideoHolder.rightRetractLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams retractParams1 = (LinearLayout.LayoutParams) studentVideoHolder.retractLayout.getLayoutParams();
            retractParams1.width = ScreenUtils.dpToPx(20);
            retractParams1.rightMargin = scaleValue;
            // The student's left handle is sized from halfWidth, while every other handle uses
            // lastWidth.
            retractParams1.height = halfWidth / 6;
            studentVideoHolder.retractLayout.setLayoutParams(retractParams1);
            LinearLayout.LayoutParams retractRightRight1 = (LinearLayout.LayoutParams) studentVideoHolder.rightRetractLayout.getLayoutParams();
            retractRightRight1.width = ScreenUtils.dpToPx(20);
            retractRightRight1.leftMargin = scaleValue;
            retractRightRight1.height = lastWidth / 6;
            studentVideoHolder.rightRetractLayout.setLayoutParams(retractRightRight1);

            studentLayoutParams = (RelativeLayout.LayoutParams) studentVideoHolder.itemView.getLayoutParams();
            clearAlignmentRules(studentLayoutParams);
            studentLayoutParams.rightMargin = 0;
            studentLayoutParams.topMargin = 0;
            studentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            studentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            studentVideoHolder.itemView.setLayoutParams(studentLayoutParams);
        }
    }


    /**
     * 计算视频宽高
     */
    private void computeVideoSize() {
        // On this model the navigation bar height is also subtracted before halving.
        if ("MI PAD 4".equals(Build.MODEL)) {
            int nabBarHeight = DeviceUtils.getNavBarHeight(OneToOneActivity.this);
            halfWidth = (screenHeight - topMargin - scaleValue * 2 - nabBarHeight) / 2;
        } else {
            // Half of the usable height; for example, (1200 - 100 - 2 * 10) / 2 = 540.
            halfWidth = (screenHeight - topMargin - scaleValue * 2) / 2;
        }

        int width = halfWidth;//1/2的宽
        // Multiplying before dividing keeps integer precision. An assistantRoleValue of 0 throws
        // ArithmeticException.
        lastWidth= teacherRoleValue *width/assistantRoleValue;
        alternateHeight = teacherRoleValue *width/assistantRoleValue;
        // currentPage is reused by layoutBottomView as the left offset in mode 1.
        currentPage = lastWidth;
        lastTopMargin = screenWidth / 10;
        // Side bar width is the video width plus scaleValue on both sides.
        sideBarWidth = lastWidth + scaleValue * 2;
    }

    private void saveFlag(boolean disablechat) {
        // Only role 2 users are affected; for any other role the call does nothing.
        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            if (disablechat) {
                StringListStore.flagThird = true;
                // Counter and saved step move together: 3 means muted and 4 means unmuted. The
                // preference, the user property and the input hint are all updated, so they stay
                // consistent.
                StringListStore.counter = 3;
                saveStep(3);
                ChatPrefs.putBooleanPref(this, "disablechatkey", true);
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", Boolean.TRUE);
                if (roomPopupManager != null){
                    roomPopupManager.clearInput();
                    roomPopupManager.hideKeyboard();
                }
                binding.chatInputView.setText(getString(R.string.you_are_forbidden));
            } else {
                ChatPrefs.putBooleanPref(this, "disablechatkey", false);
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", Boolean.FALSE);
                binding.chatInputView.setText(getString(R.string.say_something));
                StringListStore.flagThird = false;
                StringListStore.counter = 4;
                saveStep(4);
            }
        }
    }

    /**
     * 共享回调事件
     *
     * @param stringEvent
     */
    @Override
    public void onStringIntEvent(String stringEvent, int int_value) {
        // 0 closes the shared document and 1 opens it; any other value is ignored.
        if (int_value == 0) {// 关闭文档
            hideDocFragment();
            updateMainVideo();
            TKRoomManager.getInstance().unPlayFile(stringEvent);
            binding.docLayout.setVisibility(View.GONE);
            // Role 4 never gets the whiteboard tools back.
            if (TKRoomManager.getInstance().getMySelf().role != 4) {
                binding.toolsLayout.setVisibility(View.VISIBLE);
            }
            binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
            binding.bottomBar.setVisibility(View.VISIBLE);
            WhiteBoradConfig.getsInstance().hideWalkView(false);
        } else if (int_value == 1) {// 打开文档
            audioFragment = FilePresenter.newInstance();
            audioFragment.attachLayout(fullLayoutParams);
            audioFragment.setListener(this);
            fragmentManager = getSupportFragmentManager();
            fragmentManager2 = fragmentManager.beginTransaction();
            binding.bottomBar.setVisibility(View.GONE);
            releaseResources();
            bottomToolbar.hide();
            if (pptFragment != null) {
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
                WhiteBoradConfig.getsInstance().hideWalkView(true);//文档共享时隐藏白板工具
            }
            // The file is loaded before the fragment is attached, and the fragment is only added
            // when it is not already added.
            audioFragment.loadFile(stringEvent);
            if (!audioFragment.isAdded()) {
                binding.docLayout.setVisibility(View.VISIBLE);
                fragmentManager2.add(R.id.fl_share_screen, audioFragment);
                fragmentManager2.commit();
                // The volume level changes only when the fragment is newly added.
                applyVolumeLevel(8);

            }
            // The full-screen video area is refreshed only after class has started, with tips
            // enabled and flag 50 on.
            if (RoomState.tipEnabled && RoomState.classStarted){
                if (FeatureFlags.isFlag50Enabled()){
                    RoomViewHelper.updateFullScreenVideo(binding.fullScreenContainer, null, true);
                }
            }
        }
    }


    public void requestPermission(int code) {
        // The code is kept in mRequestCode for later handling of the result.
        mRequestCode = code;
        // The camera is paused only once; the flag latches to true, so repeated calls do not pause
        // it again.
        if (!cameraPausedForResult) {
            TKRoomManager.getInstance().pauseLocalCamera();
            cameraPausedForResult = !cameraPausedForResult;
        }
        cameraPausedByUser = true;
        inBackground = true;
        int permission = CameraHelper.getState(this);
        // State 2 sends the user to settings. State 0 requests the camera permission (code 102).
        // Any other state requests storage (code 101). The codes tell the permission results
        // apart.
        if (permission == 2) {
            CameraHelper.openSettings(this);
        } else if (permission == 0) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 102);
                // Returns only while the camera request is outstanding; the other branches fall
                // through with no further work.
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
            }
        }
    }

    @Override
    public void onDone() {
        // Always takes the camera-state path with code 102.
        requestPermission(102);
    }

}
