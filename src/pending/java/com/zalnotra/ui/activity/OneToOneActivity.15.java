package com.zalnotra.ui.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.classroomsdk.Config;
import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.SharePadMgr;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.manage.WhiteBoradManager;
import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;

import f.d.a.r.q.g.c_2;
import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.data.ChatPrefs;
import app.data.StringListStore;
import app.classroom.popup.ChatListener;
import app.classroom.manage.ClassroomState;
import app.classroom.manage.PlaybackManager;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.AutoHideController;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.PlaybackSeekPopup;
import app.classroom.room.ClassStateManager;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.classroom.RoomConfig;
import app.classroom.room.RoomEventManager;
import app.classroom.RoomState;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.classroom.ui.widget.DocListNavigator;
import app.classroom.ui.PageFlipController;
import app.classroom.ui.widget.PageQueryHelper;
import app.floatanim.TextSprite;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.ToastUtil;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-to-one classroom screen. It reacts to room broadcasts, sets up live or playback controls
 * when the room is ready, and on disconnect either tears the room down or moves on to the
 * transition screen.
 */
public class OneToOneActivity extends TKBaseActivity
        implements View.OnClickListener,
        IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener,
        ChatInputListener.InputCallback,
        CourseDialogFragment.CourseDialogListener,
        MemberListPopup.DismissCallback,
        MessageListener,
        ActionListener,
        FragmentUserVisibleHint,
        AllActionPopup.AllActionListener,
        ChatListener.Callback,
        RoomMessageListener.CaptureCallback,
        CustomerServiceHelper.OnStatusListener,
        CloseListener {


    public WebClassroomHolder binding;
    private PageFlipController toolbarHelper;

    private c_2 animator;
    private TextSprite floatView;


    private int currentPage = 0;
    public int[] alignRules = {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT};
    public int[] alignmentRules = {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM};
    /**
     * True means a normal disconnect tears the room down. AssemblyDisband sets it to false to
     * route the next connection to the transition screen instead.
     */
    private boolean autoJoinEnabled = true;
    private String parentSerial = "";
    public boolean finishingToTransition = false;
    private String currentPeerId = "";
    /**
     * Passed to TransparentActivity as "statuetype". AssemblyDisband sets it to 1 for a student.
     */
    private int disbandReason = 0;
    public int aspectHeight = 3;
    private VideoItemHolder teacherVideoHolder;
    private VideoItemHolder studentVideoHolder;
    private boolean backBarInflated;
    public RelativeLayout.LayoutParams backBarLayoutParams;
    private AutoHideController drawController;
    public boolean isAudioEnabled = true;
    private PageQueryHelper dragPopupHelper;
    private float dragStartX;
    private int currentLayoutMode;
    /**
     * The page owner seen at the last ShowPage. It decides which assistant toast is shown.
     */
    private String lastPageOwnerId = "";
    private DocListNavigator documentPopup;
    private long lastTickTime;

    @Override
    public void onPublishEvent(String streamType, String action, long eventTime, Object payload, boolean isPlayback, String userId) {
        String jsonString = null;
        if (payload != null) {
            if (payload instanceof String) {
                jsonString = (String) payload;
            } else if (payload instanceof Map) {
                jsonString = new JSONObject((Map<?, ?>) payload).toString();
            }
        }
        switch (action) {
            case "EveryoneBanChat":
                enableChat(eventTime, isPlayback);
                break;
            case "ClassBegin":
            {
                stopAllPlayback(isPlayback);
                restoreVideoViews();
                break;
            }
            case "UpdateTime":
                startClassTimer();
                // Playback time moves only when the manager is active and playback is enabled.
                if (PlaybackManager.getInstance().isActive()) {
                    if (PlaybackManager.enabled) {
                        PlaybackManager.getInstance().updateTime(eventTime);
                    }
                }
                break;
            case "FileRename":
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    long fileId = obj.optLong("fileid");
                    String newName = obj.optString("filename");
                    ArrayList<ShareDoc> sharedocs = WhiteBoradConfig.getsInstance().getDocList();
                    // Only the first document with a matching file id is renamed. The current file
                    // and media documents are checked separately, because they are held by the
                    // manager.
                    for (ShareDoc sharedoc2 : sharedocs) {
                        if (sharedoc2.getFileid() == fileId) {
                            sharedoc2.setFilename(newName);
                            break;
                        }
                    }
                    if (WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid() == fileId) {
                        WhiteBoradManager.getInstance().getCurrentFileDoc().setFilename(newName);
                    }
                    if (WhiteBoradManager.getInstance().getCurrentMediaDoc().getFileid() == fileId) {
                        WhiteBoradManager.getInstance().getCurrentMediaDoc().setFilename(newName);
                    }
                    CourseDialogFragment.getInstance().refreshDocList(this, WhiteBoradConfig.getsInstance().getDocList(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "StreamFailure":
                showPublishFailure(jsonString);
                break;
            case "switchLayout": {
                // The toolbar is refreshed before the new layout is applied.
                toolbarHelper.refresh();
                applyLayoutChange(jsonString);
                break;
            }
            case "ShowPage":
                if (!TextUtils.isEmpty(userId)) {
                    // Toasts appear only for a role-0 user, and only when someone else changed the
                    // page. The toolbar refresh below always runs.
                    if (TKRoomManager.getInstance().getMySelf().role == 0) {
                        if (!userId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                            // lastPageOwnerId still holds the previous owner here; it is updated
                            // only after the toasts. Same owner means a page turn, a different
                            // owner means a courseware switch.
                            if (lastPageOwnerId.equals(toolbarHelper.ownerId)) {
                                if (TKRoomManager.getInstance().getUser(userId) != null) {
                                    if (TKRoomManager.getInstance().getUser(userId).role == 1) {
                                        ToastUtil.showToast(this, getString(R.string.tk_assistant_showpage));
                                    }
                                }
                            } else {
                                if (TKRoomManager.getInstance().getUser(userId) != null) {
                                    if (TKRoomManager.getInstance().getUser(userId).role == 1) {
                                        ToastUtil.showToast(this, getString(R.string.tk_assistant_cut_courseware));
                                    }
                                }
                            }


                            if (TKRoomManager.getInstance().getUser(userId) != null) {
                                if (TKRoomManager.getInstance().getUser(userId).role == 2) {
                                    ToastUtil.showToast(this, getString(R.string.tk_student_showpage, TKRoomManager.getInstance().getUser(userId).nickName));
                                }
                            }
                            lastPageOwnerId = toolbarHelper.ownerId;
                        }
                    }
                }
                toolbarHelper.refresh();
                break;
            case "MiniBlackBoard_upload":
            case "MiniBlackBoard_upload_Student":
                StringBuilder url = new StringBuilder();
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String swf_name = jsonObject.getString("swfpath");
                    if (swf_name.contains(".")) {
                        // Inserts "-1" before the extension, so "doc/page.png" becomes
                        // "doc/page-1.png", prefixed with the request headers and the document
                        // server address. A path without a dot leaves the URL empty, and that
                        // empty string is still passed on.
                        swf_name = swf_name.split("\\.")[0] + "-1" + "." + swf_name.split("\\.")[1];
                        url.append(Config.REQUEST_HEADERS).append(SharePadMgr.getInstance().getDocServerAddr()).append(swf_name);
                    }
                    ClassroomState.getInstance().sendDocumentUrl(url.toString(), streamType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "FullScreen":
                handleFullScreenMessage(eventTime, jsonString, isPlayback);
                break;
            case "OnlyAudioRoom":
                switchToPlayback(isPlayback);
                break;
            case "AssemblyDisband":
                // A role of -1 is the playback viewer set up in onRoomReady; a disband notice does
                // nothing there.
                if (TKRoomManager.getInstance().getMySelf().role == -1) {
                    return;
                }
                // A room whose parent serial is its own serial is the parent room itself, so a
                // disband notice there is ignored.
                if (RoomConfig.getInstance().parentSerial != null && RoomConfig.getInstance().parentSerial.equals(RoomConfig.getInstance().getSerial())) {
                    return;
                }
                if (TKRoomManager.getInstance().getMySelf().role == 2) {
                    disbandReason = 1;
                    // Cleared before the empty-parent check, so even when there is no parent room
                    // the next onRoomConnected opens TransparentActivity instead of tearing the
                    // room down.
                    autoJoinEnabled = false;
                    if (StringUtils.isEmpty(RoomConfig.getInstance().parentSerial)) {
                        return;
                    }
                    parentSerial = RoomConfig.getInstance().parentSerial;
                    currentPeerId = RoomConfig.getInstance().getSerial();

                    // 保存自己的nickname、parentSerial和房间号
                    SharedPreferences mPerferences = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mPerferences.edit();
                    mEditor.putString("userName", TKRoomManager.getInstance().getMySelf().nickName);
                    mEditor.putString("parentSerial", parentSerial);
                    mEditor.putString("serial", currentPeerId);
                    // commit() writes synchronously, so the nickname and serials are on disk
                    // before the delayed disband handler runs a second later.
                    mEditor.commit();

                    ClassStateManager.getInstance().setState(1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onAssemblyDisbanded(OneToOneActivity.this);
                        }
                    }, 1000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

        requestPermission(102);
    }

    @Override
    public void onRoomReady() {
        RoomState.reset();
        TKRoomManager.getInstance().setInBackGround(false);
        binding.loadingLayout.setVisibility(View.GONE);
        if (TKRoomManager.getInstance().getMySelf().role == -1) {
            // 隐藏标题栏
            binding.titleBarLayout2.setVisibility(View.INVISIBLE);
            // backBarInflated makes the stub inflate only once, because a ViewStub cannot be
            // inflated twice. The click listener and room name below are set on every call.
            if (binding.playBackStub != null && !backBarInflated) {
                View auxView = binding.playBackStub.inflate();
                backBarInflated = true;

                binding.auxLayout = auxView.findViewById(R.id.re_play_back);
                binding.auxLayoutTwo = auxView.findViewById(R.id.re_back_bar);
                if (backBarLayoutParams != null) {
                    binding.auxLayoutTwo.setLayoutParams(backBarLayoutParams);
                }
                binding.auxImage = auxView.findViewById(R.id.img_play_back_out);
                binding.auxText = auxView.findViewById(R.id.tv_back_name);
            }
            binding.auxImage.setOnClickListener(this);
            binding.auxText.setText(RoomConfig.getInstance().getRoomName());

            if (drawController == null) {
                drawController = new AutoHideController(this, new AutoHideController.HideListener() {
                    @Override
                    public void onHidden() {
                        if (playbackPopup != null) {
                            playbackPopup.hide();
                        }
                    }
                });
            }
            if (playbackPopup == null) {
                playbackPopup = new PlaybackSeekPopup(this, binding.auxLayout);
                // A progress of -1.0 is the starting value before any playback time arrives.
                playbackPopup.setProgress(-1.0);
            }
            // Attaching is posted so it runs after the bar has been laid out.
            binding.auxText.post(new Runnable() {
                @Override
                public void run() {
                    playbackPopup.attach(getRoomController(OneToOneActivity.this));
                }
            });
            ClassroomState.getInstance().addListener(playbackPopup);

            // Every touch is consumed. On ACTION_UP outside the message button, a hidden room
            // controller is shown first, and the seek popup is posted to show after it.
            binding.auxLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (!DialogUtils.isTouchInsideView(event, binding.messageCheck)) {
                            if (!getRoomController(OneToOneActivity.this).visible) {
                                getRoomController(OneToOneActivity.this).show(playbackPopup.seekBarContainer);
                                binding.auxLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        playbackPopup.show();
                                    }
                                });
                            }
                        }
                    }
                    return true;
                }
            });

        }

        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            SharedPreferences mPerferences = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
            int step = mPerferences.getInt("step", 0);
            // After more than two steps, a saved chat ban is re-applied to the server, but only if
            // one was ever stored. Otherwise the local "disable" flag and flagSecond are cleared.
            if (step > 2) {

                if (ChatPrefs.hasKey(this, "disablechatkey")) {
                    boolean disablechat = ChatPrefs.getBooleanPref(this, "disablechatkey", false);
                    TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__allExceptAuditor", "disablechat", disablechat);
                }


            } else {
                TKRoomManager.getInstance().getMySelf().properties.put("disable", false);
                StringListStore.flagSecond = false;
            }
        }

        computeVideoSize();
        PageState.getInstance().bindHandUp(binding.handUpIcon, binding.handUpText, binding.handUpLayout, this);
        RoomEventManager.getInstance().addListener(this);
        RoomEventManager.getInstance().addCallback(this);

        enableControls();

        showChatPanel();

        int type = RoomConfig.getInstance().getRoomType();
        // Room types 0 to 3 each map to their own chat layout; any other value falls back to the
        // one-to-one layout.
        if (type == 0) {//一对一
            ChatListener.getInstance().setLayoutMode(0, "oneToOne");
        } else if (type == 1) {
            ChatListener.getInstance().setLayoutMode(1, "oneToOneLeft");
        } else if (type == 2) {
            ChatListener.getInstance().setLayoutMode(2, "oneToOneDoubleDivision");
        } else if (type == 3) {
            ChatListener.getInstance().setLayoutMode(3, "oneToOneDoubleVideo");
        } else {
            ChatListener.getInstance().setLayoutMode(0, "oneToOne");
        }
        updateRoleControls(true);
        if (FeatureFlags.isPunishEnabled()) {
            if (TKRoomManager.getInstance().getMySelf().role == -1) {
                floatView.setText(getString(R.string.replay) + RoomConfig.getInstance().getSerial() + getString(R.string.punished));
            } else {
                floatView.setText(TKRoomManager.getInstance().getMySelf().nickName + RoomConfig.getInstance().getSerial() + getString(R.string.punished));
            }

            binding.floatBackground.startFloat();
        }
        if (RoomConfig.getInstance().getDisplayMode() == 1) {
            PageState.getInstance().addListener(this);
        }
        showGuideIfNeeded(binding.timeContentLayout.getWidth());
        initPlaceholder();
        // Set at the end of room setup and cleared again at the end of onRoomConnected.
        isReconnecting = true;
        startPreClassCountdown();
    }

    private void initPlaceholder() {

    }

    @Override
    public void onLayoutChanged() {

        // addView appends the view as the last child, so it is drawn on top. The narrower of the
        // two video views is moved to the end, over the wider one.
        if (retryCount == 2) {
            int teacherW = teacherVideoHolder.itemView.getMeasuredWidth();
            int studentW = studentVideoHolder.itemView.getMeasuredWidth();
            if (teacherW > studentW) {
                binding.menuLayout.removeView(studentVideoHolder.itemView);
                binding.menuLayout.addView(studentVideoHolder.itemView);
            } else {
                binding.menuLayout.removeView(teacherVideoHolder.itemView);
                binding.menuLayout.addView(teacherVideoHolder.itemView);
            }
        }
    }

    @Override
    public void onRoomConnected() {
        removeDocFragment();
        hideWhiteboardFragment();
        hideDocFragment();

        CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectById(-1L);

        if (animator != null) {
            animator.stop();
        }

        if (binding.diskImage != null) {
            binding.diskImage.clearAnimation();
        }

        // autoJoinEnabled is only false after a student received AssemblyDisband. In that case the
        // room is left for the transition screen instead of being torn down, and the flag is
        // restored for the next connection.
        if (autoJoinEnabled) {
            // Once a transition has started, later calls skip the teardown so the activities
            // opened for it are not finished.
            if (!finishingToTransition) {
                // The room is destroyed and the class state reset before our own streams are
                // stopped and resources released; the classroom activities are finished last.
                TKRoomManager.getInstance().destroy();
                ClassStateManager.getInstance().setLayoutState(0);
                ClassStateManager.getInstance().setState(0);
                TKRoomManager.getInstance().unPlayVideo(TKRoomManager.getInstance().getMySelf().peerId);
                TKRoomManager.getInstance().unPlayAudio(TKRoomManager.getInstance().getMySelf().peerId);
                releaseResources();

                FinishActivityManager.getInstance().finishActivitiesByClass(OneToManyActivity.class);
                FinishActivityManager.getInstance().finishActivitiesByClass(OneToOneActivity.class);
                FinishActivityManager.getInstance().finishActivitiesByClass(TransparentActivity.class);
                FinishActivityManager.getInstance().finishActivitiesByClass(LargeClassRoomActivity.class);
            }
        } else {
            finishingToTransition = true;
            autoJoinEnabled = true;
            final Intent intent = new Intent(this, TransparentActivity.class);
            intent.putExtra("transition", "explode");
            intent.putExtra("statuetype", disbandReason);
            startActivity(intent);
        }
        isReconnecting = false;
    }

    @Override
    public void onFlipPermissionChanged(boolean enabled) {


    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onResetRequested() {

    }

    @Override
    public void onSendGiftRequested() {

    }

    public class ClassStartTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer thread, so the view change is posted to the UI thread.
            // Once class has begun, the ready-check task is cancelled.
            if (FeatureFlags.isClassStartCheckEnabled()) {
                if (RoomState.classBegun == false) {
                    onPreClassTick(OneToOneActivity.this);
                } else {
                    getReadyCheckTask(OneToOneActivity.this).cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.classBeginText.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    public class ElapsedTimerTask extends TimerTask {

        @Override
        public void run() {
            // Ticks count even before class begins; elapsed is taken from startTick. For example,
            // tickCount 130 and startTick 100 give 30. onTickElapsed runs only after class has
            // begun.
            PageState.tickCount += 1;
            PageState.elapsedSeconds = PageState.tickCount - PageState.startTick;
            if (RoomState.classBegun) {
                onTickElapsed(OneToOneActivity.this);
            }
        }
    }

}
