package com.zalnotra.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.Config;
import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.zalnotra.R;
import com.zalnotra.tools.HttpTextView;
import com.zalnotra.tools.MonitorService;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import a.p.a.k_2;
import a.p.a.s;
import f.d.a.r.q.g.c_2;
import f.n.a.a.z;
import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.ClassSession;
import app.classroom.FeatureFlags;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.classroom.ServerConfig;
import app.classroom.order.CellOrderManager;
import app.classroom.popup.ChatListener;
import app.classroom.popup.ChatSession;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.ClassOverPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.OverlayHelper;
import app.classroom.popup2.PlaybackSeekPopup;
import app.classroom.presenter.FilePresenter;
import app.classroom.presenter.MediaPresenter;
import app.classroom.presenter.ScreenPresenter;
import app.classroom.ui.PageFlipController;
import app.classroom.view.WebClassroomHolder;
import app.model.RoomInfo;
import app.ui.dialog.CourseDialogFragment;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OneToOneActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener, ChatInputListener.Callback, CourseDialogFragment.CourseDialogListener, MemberListPopup.DismissCallback,
        MessageListener, ActionListener, FragmentUserVisibleHint, AllActionPopup.AllActionListener, ChatListener.ChatCallback, RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener, CloseListener {

    public WebClassroomHolder binding;

    private AllActionPopup controlBar;
    private boolean hasPendingAction = false;
    private PageFlipController toolbarHelper;
    private boolean inBackground = false;
    public boolean audioOnlyRoom = false;
    public boolean cameraSwitching;


    private ScreenPresenter teacherPanelX;
    private MediaPresenter videoFragment;
    private FilePresenter audioFragment;
    private ChatListAdapter chatAdapter;

    private c_2 animator;

    private ClassOverPopup controlHelper;

    private long backgroundTimestamp;

    private boolean classStarted = false;

    private k_2 fragmentManager;
    private s fragmentManager2;

    private CountDownTimer countDownTimer2;
    private View rootView;

    private ClassStartTask endClassCheckTask;

    private boolean allowWhiteboardSync = true;

    private boolean autoJoinEnabled = true;

    private int disbandReason = 0;

    private int layoutType;
    private int lastIndex;

    public int pageFlipState = 0;
    public int layoutMode2 = 0;
    public int irregularCount = 0;

    @Override
    public void onStop() {
        // Only a real backgrounding is reported; when the activity is finishing, the room is not
        // flagged and no monitor service is started.
        if (!this.isFinishing()) {
            TKRoomManager.getInstance().setInBackGround(true);
            // inBackground keeps the monitor service to one start per background stay.
            if (!inBackground) {
                // Stored in whole seconds, not milliseconds.
                backgroundTimestamp = System.currentTimeMillis() / 1000;
                Intent intent = new Intent(OneToOneActivity.this, MonitorService.class);
                intent.putExtra("ClassName", OneToOneActivity.class.getName());
                // From Android 8.0 (API 26), a service started while the app is in the background
                // must be started as a foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                inBackground = true;
            }

            // Only roles 0 and 2 broadcast their background state to every peer through "__all".
            if (TKRoomManager.getInstance().getMySelf() != null &&
                    (TKRoomManager.getInstance().getMySelf().role == 2
                            || TKRoomManager.getInstance().getMySelf().role == 0)) {
                TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__all", "isInBackGround", true);
            }
        }
        if (binding.eyeProtectionCheck.isChecked()) {
            OverlayHelper.showCountdownOverlay(OneToOneActivity.this,false);
        }

        // The next layout pass after returning is handled as a first layout again.
        isFirstLayout = true;

        super.onStop();
    }


    private boolean isFirstLayout = true;


    public int cameraState = 0;
    public int aspectWidth = 4;
    public int aspectHeight = 3;
    public double currentVolume = 0;


    @Override
    public void onWhiteBoradAction(final String action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call posts a new Runnable, so this lock is taken on that Runnable instance.
                synchronized (this) {

                    JSONObject result = null;
                    try {
                        result = new JSONObject(action);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // A payload that is not valid JSON stops here, so neither the layout nor the
                    // floating controller sees it.
                    if (result == null) return;

                    if (result.has("scale")) {
                        // currentVolume is replaced only when scale is 2; any other scale keeps
                        // the last ratio, and the initial 0 falls into the 4:3 branch.
                        cameraState = result.optInt("scale");
                        if (cameraState == 2) {
                            currentVolume = result.optDouble("irregular");
                            irregularCount = 0;
                        }
                    }


                    // 16:9 whiteboard ratio, otherwise 4:3
                    if (Math.abs(currentVolume - 16D / 9D) < 0.1) {
                        aspectWidth = 16;
                        aspectHeight = 9;
                        if (pageFlipState == 0)
                            pageFlipState += 1;
                    } else {
                        aspectWidth = 4;
                        aspectHeight = 3;
                        if (layoutMode2 == 0)
                            layoutMode2 += 1;
                    }

                    // Each counter goes 0 → 1 → 2. The layout is refreshed only on the step to 2,
                    // and the other counters are zeroed, so repeated actions in the same mode
                    // refresh once and a switch to another mode refreshes again.
                    if (pageFlipState == 1) {
                        pageFlipState += 1;
                        refreshVideoLayout(OneToOneActivity.this);
                        layoutMode2 = 0;
                    }

                    if (layoutMode2 == 1) {
                        layoutMode2 += 1;
                        refreshVideoLayout(OneToOneActivity.this);
                        pageFlipState = 0;
                    }

                    {
                        // The second pass is keyed on scale mode rather than ratio; it uses the
                        // same 0 → 1 → 2 counters, so a mode already at 2 causes no refresh.
                        if(cameraState == 0){
                            if (pageFlipState == 0) {
                                pageFlipState += 1;
                            }
                        }else if(cameraState == 1){

                            if (layoutMode2 == 0) {
                                layoutMode2 += 1;
                            }
                        }else if(cameraState == 2){
                            if (irregularCount == 0) {
                                irregularCount += 1;
                            }
                        }
                    }


                    if (pageFlipState == 1) {
                        pageFlipState += 1;
                        refreshVideoLayout(OneToOneActivity.this);
                        layoutMode2 = 0;
                        irregularCount = 0;
                    }

                    if (layoutMode2 == 1) {
                        layoutMode2 += 1;
                        refreshVideoLayout(OneToOneActivity.this);
                        pageFlipState = 0;
                        irregularCount = 0;
                    }

                    // irregularCount is zeroed whenever a scale-2 action arrives, so every such
                    // action refreshes the layout once.
                    if (irregularCount == 1) {
                        irregularCount += 1;
                        refreshVideoLayout(OneToOneActivity.this);
                        pageFlipState = 0;
                        layoutMode2 = 0;
                    }


                    if(getFloatingController(OneToOneActivity.this) != null) {
                        getFloatingController(OneToOneActivity.this).handleAction(action);
                    }
                }
            }
        });
    }

    @Override
    public void onWhiteBoradZoom(final boolean zoomIn, final boolean animate) {
        // This visibility change runs on the calling thread, before the Runnable below is posted.
        if (zoomIn) {
            binding.bottomChatLayout.setVisibility(View.GONE);
        } else if (FeatureFlags.isBottomChatEnabled()) {
            binding.bottomChatLayout.setVisibility(View.VISIBLE);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // In a live room, a role-0 user with zoom sync enabled only toggles
                // CellOrderManager; the toolbar and whiteboard views are left unchanged.
                if (RoomState.live
                        && TKRoomManager.getInstance().getMySelf().role == 0
                        && FeatureFlags.isZoomSyncEnabled()) {
                    CellOrderManager.getInstance().setEnabled(zoomIn);
                } else if (zoomIn) {
                    if (animate) {
                        binding.toolsIncludeLayout.setVisibility(View.GONE);
                        binding.whiteboardOriginLayout.setVisibility(View.GONE);
                    }
                    setRecordingState(OneToOneActivity.this, zoomIn);
                } else {
                    if (animate) {
                        // && binds tighter than ||, so role 0 gets the tools whether or not the
                        // room is live or candraw is set.
                        if (TKRoomManager.getInstance().getMySelf().role != 4
                                && RoomState.live
                                && TKRoomManager.getInstance().getMySelf().properties.contains("candraw")
                                && DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))
                                || TKRoomManager.getInstance().getMySelf().role == 0) {
                            binding.toolsIncludeLayout.setVisibility(View.VISIBLE);
                        }//ecitor 只有有玩的权限才能显示出来
                        binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
                    }
                    setShareControlVisible(OneToOneActivity.this, zoomIn);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, both gain and loss.
        applyRoomLayout();
    }

    @Override
    public void onDocEvent(String data) {
        if (videoFragment != null)
            videoFragment.handleDocEvent(data);
    }

    @Override
    public void onMessage(final int model, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // model is an index into RoomState.chatMessages; out-of-range indexes are ignored.
                if (RoomState.chatMessages.size() > model) {
                    RoomState.chatMessages.get(model).setVisible(true);
                    RoomState.chatMessages.get(model).setDesc(text);
                    ListView listView = binding.chatList;
                    // ListView children exist only for visible rows, so the list position is
                    // shifted by the first visible position.
                    int start = model - listView.getFirstVisiblePosition();
                    View view = listView.getChildAt(start);
                    // the row may be scrolled out of sight
                    if (view == null) {
                        return;
                    }
                    HttpTextView txtCh = view.findViewById(R.id.txt_ch_msg);
                    ImageView imgTranslate = view.findViewById(R.id.img_translation);
                    TextView txtEng = view.findViewById(R.id.txt_eng_msg);
                    View lineView = view.findViewById(R.id.view);
                    RoomInfo roomInfo = RoomState.chatMessages.get(model);

                    String sender;
                    if (TKRoomManager.getInstance().getMySelf().peerId.equals(roomInfo.getOwner().getPeerId()))
                        sender = getString(R.string.me);
                    else
                        sender = roomInfo.getOwner().getNickname();

                    getAudioHelper(OneToOneActivity.this).bindMessageBody(roomInfo, model, txtCh, txtEng, imgTranslate,
                            lineView, sender);
                }
            }
        });
    }

    @Override
    public void onPageEvent(int status, String error) {
        super.onPageEvent(status, error);
        // Self-publishing is triggered only by status 1506 and only while the room is not live.
        if (1506 == status) {
            if (!RoomState.live) {
                publishSelfIfNeeded();
            }
        }
    }

    @Override
    public void onUserLeft(RoomUser user) {
        // The unread count is set to the online-user count. When the message icon is hidden, that
        // list is cleared instead.
        if (!user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)
                && binding.messageIcon.getVisibility() == View.VISIBLE) {
            updateUnreadCount(RoomState.onlineUsers.size());
        } else if (binding.messageIcon.getVisibility() == View.GONE) {
            RoomState.onlineUsers.clear();
        }
        chatAdapter.notifyDataSetChanged();
    }

    public void sendBigClassroomMessage(int msgType, String serial, boolean appoint) {
        // The port is fixed at 443 and joined onto the configured host.
        String url = Config.REQUEST_HEADERS + ServerConfig.host + ":443/ClientAPI/sendBigClassroomMsg";
        z params = new z();
        try {
            params.j("msgType", msgType);
            // An appointed send targets this room's serial plus linkedSerial, and the serial
            // argument is ignored; otherwise only that serial is sent.
            if (appoint) {
                List list = new ArrayList<>();
                list.add(RoomConfig.getInstance().getSerial());
                list.add(RoomConfig.getInstance().linkedSerial);
                params.j("isAppoint", 1);
                params.s("appointSerial", list);
            } else {
                params.t("serial", serial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {
                ToastUtil.show(OneToOneActivity.this, "failure");
            }

            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    response.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRoomClosed() {
        RelativeLayout tipsLayout = binding.roomTipsLayout;
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.GONE);
        }
        ChatSession.getInstance().setRoomClosed(true);
        RoomState.getInstance().resetState();
        PlaybackSeekPopup seekPopup = timeListener;
        if (seekPopup != null) {
            seekPopup.release();
        }
        BaseAdapter adapter = chatAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Each presenter is handled only when its field is set, and the field is nulled
        // afterwards, so a second room-closed event skips this work.
        if (videoFragment != null) {
            fragmentManager = O();
            fragmentManager2 = fragmentManager.j();
            fragmentManager2.C(videoFragment);
            fragmentManager2.r();
            videoFragment = null;
        }
        if (teacherPanelX != null) {
            // The field is swapped for the shared instance before isAdded is checked.
            teacherPanelX = ScreenPresenter.getInstance();
            fragmentManager = O();
            fragmentManager2 = fragmentManager.j();
            if (teacherPanelX.isAdded()) {
                fragmentManager2.C(teacherPanelX);
                fragmentManager2.r();
            }
            teacherPanelX = null;
        }
        if (audioFragment != null) {
            audioFragment = FilePresenter.getInstance();
            fragmentManager = O();
            fragmentManager2 = fragmentManager.j();
            if (audioFragment.isAdded()) {
                fragmentManager2.C(audioFragment);
                fragmentManager2.r();
            }
            audioFragment = null;
        }
        binding.floatLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint() {
        ScreenUtils.log(rootView, "OneToOneActivity  ----    onCreate");
        initToolbars(rootView);
    }

    @Override
    public void onHide() {
        binding.mediaListCheck.setChecked(false);
        // The box is unchecked at once but re-enabled only 100 ms later.
        binding.mediaListCheck.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.mediaListCheck.setEnabled(true);
            }
        }, 100);
    }

    @Override
    public void onClassEnd() {
        if (timeListener != null)
            timeListener.reset();
    }

    @Override
    public void resetMemberCheck() {
        binding.memberListCheck.setChecked(false);
        binding.memberListCheck.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.memberListCheck.setEnabled(true);
            }
        }, 100);
    }


    @Override
    public void onDurationEvent(long progress) {
        if (timeListener != null) {
            // The server-time base is added only when server time is known and the popup progress
            // is -1; in every other case the raw progress is passed through.
            if (RoomConfig.getInstance().getServerTime() == null || RoomConfig.getInstance().getServerTime().isEmpty() || timeListener.getProgress() != -1) {
                timeListener.updateProgress(progress);
            } else {
                // Server time is in seconds and "000" makes it milliseconds. With a fraction,
                // "12.5" becomes "12.5000", and the split gives "12" + "000" = 12000.
                String time = RoomConfig.getInstance().getServerTime() + "000";
                if (time.contains(".")) {
                    time = time.split("[.]")[0] + "000";
                }
                // parseLong throws if the server time holds anything other than digits and a
                // single fraction.
                long videoProgress = Long.parseLong(time) + progress;
                timeListener.updateProgress(videoProgress);
            }
        }
    }

    @Override
    public void onShow() {
        CourseDialogFragment.getInstance().G(O(), CourseDialogFragment.class.getName());
    }


    @Override
    public void onSignalEvent(String text, Object ext, boolean inList, long ts, String fromPeerId) {
        switch (text) {
            case "FullScreen":
                handleFullScreenMessage(ext);
                break;
            case "ClassBegin":
                // The toast goes only to role 0 when the sender is known; role 4 and role 1
                // senders get different messages, and any other sender gets none.
                if (!TextUtils.isEmpty(fromPeerId) && TKRoomManager.getInstance().getMySelf().role == 0) {
                    if (TKRoomManager.getInstance().getUser(fromPeerId).role == 4) {
                        ToastUtil.show(this, getString(R.string.tk_lasspatrol_del_classbegin));
                    } else if (TKRoomManager.getInstance().getUser(fromPeerId).role == 1) {
                        ToastUtil.show(this, getString(R.string.tk_assistant_del_classbegin));
                    }
                }
                resetRoomState();
                break;
            case "OnlyAudioRoom":
                CourseDialogFragment.getInstance().getOrCreateAdapter(this).notifyChanged();
                // This signal clears the audio-only flag and the teacher override on the control
                // bar.
                audioOnlyRoom = false;
                controlBar.onTeacherOverrideChanged(false);
                break;
            case "EveryoneBanChat":
                disableChat(ts);
                break;
            case "AssemblyDisband":
                // Only role 2 reacts to a disband.
                if (TKRoomManager.getInstance().getMySelf().role == 2) {
                    // Nothing happens if no serial is stored or the stored serial is this room's
                    // own serial.
                    if (StringUtils.isEmpty(getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).getString("serial", ""))
                            || getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).getString("serial", "")
                            .equals(RoomConfig.getInstance().getSerial())) {
                        return;
                    }
                    disbandReason = 2;
                    // Disabling auto-join and setting reason 2 before leaving decide how the exit
                    // is handled.
                    autoJoinEnabled = false;
                    SharedPreferences sharedPreferences = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("userName", TKRoomManager.getInstance().getMySelf().nickName);
                    // The stored serial is kept as parentSerial with the nickname; commit writes
                    // it synchronously, before the delayed exit runs.
                    editor.putString("parentSerial", sharedPreferences.getString("serial", ""));
                    editor.commit();
                    ClassSession.getInstance().setState(0);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The exit runs 1000 ms after the signal, not immediately.
                            exitRoom(OneToOneActivity.this);
                        }
                    }, 1000);
                }
                break;
        }
    }

    public void updateMediaState(String text, Map<String, Object> result1) {
        // Any pending camera switch is considered finished once a media update arrives.
        cameraSwitching = false;
        // Unlike the zoom handler, role 0 here also needs the room to be live, because the final
        // && groups with the role-0 test.
        if (TKRoomManager.getInstance().getMySelf().role != 4
                && RoomState.live
                && TKRoomManager.getInstance().getMySelf().properties.contains("candraw")
                && DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))
                || TKRoomManager.getInstance().getMySelf().role == 0
                && RoomState.live) {
            binding.toolsIncludeLayout.setVisibility(View.VISIBLE);
        }//ecitor 只有有玩的权限才能显示出来
        binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).setSelection(-1L);
        binding.messageLayout.setVisibility(View.VISIBLE);
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            if (result1.containsKey("video")) {
                if ((boolean) result1.get("video")) {
                    binding.toolCaseCheck.setVisibility(View.VISIBLE);
                }
            }
        }
        // The media is stopped before the layout is rebuilt below.
        TKRoomManager.getInstance().unPlayMedia(text);
        if (result1.containsKey("video")) {
            // A pending layout is restored once, and the pending-video flag is cleared with it.
            if (hasPendingAction) {
                restoreLayout(false);
                RoomState.videoPending = false;
            }

            // "video" must hold a Boolean; any other type fails the cast.
            if ((boolean) result1.get("video")) {
                removeDocFragment();
                updateMainVideo();
                if (!DialogUtils.isLargeScreen(this)) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.controlLayout.getLayoutParams();
                    // Only the top and bottom margins change, both to 0, while the right margin
                    // takes scaleValue.
                    params.setMargins(params.leftMargin,
                            0,
                            scaleValue,
                            DensityUtils.dpToPx(this, 0.0F));
                    binding.controlLayout.setLayoutParams(params);

                }
                if (binding != null) {
                    if (binding.diskImage != null) {
                        binding.diskImage.clearAnimation();
                        // Stopping the animation here requires animator to have been set whenever
                        // diskImage exists.
                        animator.stop();
                        binding.diskImage.setVisibility(View.GONE);
                    }
                }

            } else {
                // For audio media the seek bar and disk layout become INVISIBLE, not GONE, so they
                // still take up space.
                binding.audioSeekLayout.setVisibility(View.INVISIBLE);
                binding.diskImage.clearAnimation();
                binding.playDiskLayout.setVisibility(View.INVISIBLE);
            }
        }
        WhiteBoradConfig.getsInstance().hideWalkView(false);
    }

}
